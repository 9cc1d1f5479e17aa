/*
 * Text view whose font and text handling follow the static MainApp.isUnicodeFont flag: when it is
 * set, the view uses getPyidaungBoldFont() and shows strings unchanged; otherwise it uses
 * getZawgyiFont() and passes each string through ZawgyiConverter.INSTANCE.toZawgyi first.
 * setTextCached converts on the BackgroundExecutor and posts the result back to the view's thread;
 * setMMText is the same call without a cache, and setMMTextSync converts on the calling thread.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.elberio.englishmyanmardictionary.MainApp;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.utils.BackgroundExecutor;
import com.elberio.englishmyanmardictionary.utils.ZawgyiConverter;

import java.util.Map;

public class MMUniTextView extends AppCompatTextView {
    public MMUniTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MMUniTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont(){
        if (!isInEditMode()) {
            setTypeface(MainApp.isUnicodeFont ? AppUtils.getPyidaungBoldFont() : AppUtils.getZawgyiFont());
        }
    }

    /**
     * In the converting branch the text appears later, not when this returns; the converted string
     * is stored in cache under id before it is posted, and a null cache skips storing.
     */
    public void setTextCached(final String text, final long id, @Nullable final Map<Long, String> cache) {
        if (MainApp.isUnicodeFont) {
            setText(text);
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final String s = ZawgyiConverter.INSTANCE.toZawgyi(text);
                    if (cache != null) cache.put(id, s);

                    post(new Runnable() {
                        @Override
                        public void run() {
                            setText(s);
                        }
                    });
                }
            });
        }
    }

    public void setMMText(final String text) {
        setTextCached(text, -1, null);
    }

    /**
     * Blocks the caller for the conversion but has the text set before returning.
     */
    public void setMMTextSync(String text) {
        setText(!MainApp.isUnicodeFont ? ZawgyiConverter.INSTANCE.toZawgyi(text) : text);
    }
}
