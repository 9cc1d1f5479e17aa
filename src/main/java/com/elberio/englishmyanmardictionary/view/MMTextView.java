/*
 * Text view that, outside layout editor edit mode, sets its typeface from AppUtils.getZawgyiFont()
 * in both XML-inflation constructors; text is shown as given, with no conversion.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.elberio.englishmyanmardictionary.utils.AppUtils;

public class MMTextView extends AppCompatTextView {
    public MMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont(){
        if (!isInEditMode()) {
            setTypeface(AppUtils.getZawgyiFont());
        }
    }
}
