/*
 * Button whose two XML-inflation constructors both finish by setting the typeface from
 * AppUtils.getBsansFont(); there is no edit-mode check, so that helper is also called in the
 * layout editor preview.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elberio.englishmyanmardictionary.utils.AppUtils;

public class EngButton extends AppCompatButton {
    public EngButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EngButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont(){
        setTypeface(AppUtils.getBsansFont());
    }
}
