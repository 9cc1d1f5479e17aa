/*
 * Launch screen that, on first run, asks for the app language and otherwise goes straight on to
 * the main screen. The choice is stored in AppPreferences and marked as made, so the chooser shows
 * only until a language has been picked once. Both paths end in openMainActivity, which waits
 * briefly, initializes the database helper, starts MainActivity and finishes this activity.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.elberio.englishmyanmardictionary.provider.DictionaryDatabaseHelper;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;

/**
 * Application start screen
 */
public class SplashActivity extends AppCompatActivity {


    private void openMainActivity() {
        // The runnable runs after 300 ms on the thread that created the Handler, which is the main
        // thread because onCreate and the radio listener both call this method there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // initialize the database helper before opening the main screen
                DictionaryDatabaseHelper.getInstance(MainApp.getAppContext());
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing removes the splash from the back stack, so pressing Back on the main
                // screen does not return here.
                finish();
            }
        }, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Before Jelly Bean the window's fullscreen flag hides the status bar; from Jelly Bean on,
        // the decor view's system UI flag does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash);

        // The language chooser is inflated without a parent and added into viewContainer only on
        // first run.
        if (!AppPreferences.getInstance(this).isAppLanguageChosen()) {
            final View view = LayoutInflater.from(this).inflate(R.layout.view_language,null);
            final View loadingView = view.findViewById(R.id.viewLoading);
            final View languageView = view.findViewById(R.id.viewLanguage);
            RadioGroup rgLanguage = (RadioGroup) languageView.findViewById(R.id.rgLanguage);
            rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any checked button other than rbEnglish stores false for English; the choice
                    // is saved and marked as made before the loading view is shown and the main
                    // screen is opened.
                    AppPreferences.getInstance(SplashActivity.this).setEnglishLanguage(checkedId == R.id.rbEnglish);
                    AppPreferences.getInstance(SplashActivity.this).markAppLanguageChosen();
                    languageView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    openMainActivity();
                }
            });
            FrameLayout flContainer = (FrameLayout) findViewById(R.id.viewContainer);
            flContainer.addView(view);
        } else {
            openMainActivity();
        }
    }
}
