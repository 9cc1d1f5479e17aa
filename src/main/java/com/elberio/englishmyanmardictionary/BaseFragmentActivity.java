package com.elberio.englishmyanmardictionary;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elberio.englishmyanmardictionary.utils.ContextUtils;
import com.elberio.englishmyanmardictionary.view.SpeechHelper;

/**
 * Base activity that owns one speech helper for its lifetime and wraps the base context.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private SpeechHelper helperView = null;

    public void onEventLogged(String eventName, String params) {

    }

    public void onScreenName(String screenName) {

    }

    /**
     * The progress value is used as speech pitch; calls before onCreate or after onDestroy do
     * nothing.
     */
    public void setProgress(float progress) {
        if (helperView != null) {
            helperView.setPitch(progress);
        }
    }

    /**
     * The level value is used as speech rate; ignored while no helper exists.
     */
    public void setLevel(float level) {
        if (helperView != null) {
            helperView.setSpeechRate(level);
        }
    }

    /**
     * Speaks the message rather than showing it; ignored while no helper exists.
     */
    public void showMessage(String message) {
        if (helperView != null) {
            helperView.speak(message);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here makes the wrapped context apply to every resource lookup of this activity.
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guard keeps a single helper even if onCreate runs again on the same instance.
        if (helperView == null) {
            helperView = new SpeechHelper(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is shut down and cleared so later speech calls become no-ops.
        if (helperView != null) {
            helperView.shutdown();
            helperView = null;
        }
    }
}
