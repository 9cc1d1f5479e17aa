/*
 * Edit text whose typeface is picked once at construction, outside edit mode, from the static
 * MainApp.isUnicodeFont flag: getPyidaungBoldFont() when true, getZawgyiFont() otherwise; a later
 * change to the flag does not reach existing instances.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.elberio.englishmyanmardictionary.MainApp;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

public class MMEditText extends AppCompatEditText {
    public MMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont(){
        if (!isInEditMode()) {
            setTypeface(MainApp.isUnicodeFont ? AppUtils.getPyidaungBoldFont() : AppUtils.getZawgyiFont());
        }
    }
}
