/*
 * Button styled in either constructor: outside layout editor edit mode it takes the
 * AppUtils.getZawgyiFont() typeface, and in every case it gets the button_bg drawable background
 * and white text.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

public class MMButton extends AppCompatButton {
    public MMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MMButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont(){
        if (!isInEditMode()) {
            setTypeface(AppUtils.getZawgyiFont());
        }
        // Set after super() has applied the XML attributes, so this background and colour override
        // any given in the layout.
        setBackgroundResource(R.drawable.button_bg);
        setTextColor(Color.WHITE);
    }
}
