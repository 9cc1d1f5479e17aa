/*
 * Text view that, in either XML-inflation constructor, replaces the typeface with
 * AppUtils.getBsansFont() right after super() has applied the XML attributes, so this font wins
 * over any typeface set in the layout.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.elberio.englishmyanmardictionary.utils.AppUtils;

public class EngTextView extends AppCompatTextView {
    public EngTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EngTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont(){
        setTypeface(AppUtils.getBsansFont());
    }
}
