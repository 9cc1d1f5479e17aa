/*
 * Button that, outside layout editor edit mode, takes the AppUtils.getZawgyiFont() typeface in
 * both constructors and keeps whatever background and text colour its XML or theme gives.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elberio.englishmyanmardictionary.utils.AppUtils;

public class MMButtonNoBg extends AppCompatButton {
    public MMButtonNoBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MMButtonNoBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont(){
        if (!isInEditMode()) {
            setTypeface(AppUtils.getZawgyiFont());
        }
    }
}
