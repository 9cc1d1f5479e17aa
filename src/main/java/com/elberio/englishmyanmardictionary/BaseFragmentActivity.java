/*
 * Wraps the activity's context through ContextUtils before attachment and keeps one SpeechHelper
 * for the activity's lifetime, created in onCreate and shut down in onDestroy. The speech methods
 * forward pitch, rate and text to that helper and do nothing while it is null. The two event hooks
 * are empty, for subclasses to override.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elberio.englishmyanmardictionary.utils.ContextUtils;
import com.elberio.englishmyanmardictionary.view.SpeechHelper;

public class BaseFragmentActivity extends FragmentActivity {

    private SpeechHelper speechHelper = null;

    public void onEventLogged(String eventName, String params) {

    }

    public void onScreenName(String screenName) {

    }

    /**
     * Calls before onCreate or after onDestroy do nothing.
     */
    public void setSpeechPitch(float pitch) {
        if (speechHelper != null) {
            speechHelper.setPitch(pitch);
        }
    }

    /**
     * Ignored while no helper exists.
     */
    public void setSpeechRate(float rate) {
        if (speechHelper != null) {
            speechHelper.setSpeechRate(rate);
        }
    }

    /**
     * Ignored while no helper exists.
     */
    public void speak(String text) {
        if (speechHelper != null) {
            speechHelper.speak(text);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every resource read later comes through the wrapped
        // context.
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps an existing helper rather than creating a second one.
        if (speechHelper == null) {
            speechHelper = new SpeechHelper(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speechHelper != null) {
            speechHelper.shutdown();
            // Clearing the reference after shutdown turns later speech calls into no-ops instead
            // of reaching a shut-down helper.
            speechHelper = null;
        }
    }
}
