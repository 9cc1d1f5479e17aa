/*
 * Runs at application start: keeps the application context in a static field, initializes the
 * Mobile Ads SDK with a test-device configuration, loads the language preference and decides
 * whether Myanmar text is treated as Unicode. The results live in public static fields that the
 * rest of the app reads. The font decision is saved in preferences, so the measurement runs only
 * while no keyboard type is stored.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;

import java.util.Arrays;

public class MainApp extends MultiDexApplication {
    /**
     * True when Myanmar text is treated as Unicode; detectFontType sets it during onCreate.
     */
    public static boolean isUnicodeFont;
    public static boolean isEnglish;
    public static String sharedText = "";
    public static String key;

    /**
     * Assigned at the start of onCreate and null before then.
     */
    private static Context appContext;

    /**
     * Reuses the stored keyboard type when one exists, where "U" means Unicode and any other value
     * means not Unicode. Otherwise it measures text widths, saves the outcome, and assumes
     * non-Unicode if the measurement throws.
     */
    private void detectFontType() {
        // A flag for font preference/detection check
        String kbdLayout = AppPreferences.getInstance(appContext).getKeyboardType();
        if (kbdLayout.isEmpty()) {
            try {
                TextView probe = new TextView(this, null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                probe.setLayoutParams(params);

                probe.setText("\u1000");
                probe.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int singleWidth = probe.getMeasuredWidth();

                // a stacked consonant renders as wide as a single one only with a Unicode font
                probe.setText("\u1000\u1039\u1000");
                probe.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int stackedWidth = probe.getMeasuredWidth();

                // Example: if both strings measure 40 pixels the stack was drawn as one glyph, so
                // Unicode is assumed; 40 against 80 means the characters were drawn side by side.
                isUnicodeFont = (singleWidth == stackedWidth);
            } catch (Exception e) {
                isUnicodeFont = false;
            }
            AppPreferences.getInstance(appContext).setKeyboardType(isUnicodeFont);
        } else {
            isUnicodeFont = kbdLayout.equals("U");
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before detectFontType, which reads preferences through it.
        appContext = getApplicationContext();

        MobileAds.initialize(getApplicationContext());
        final String testDevice = "YOUR_TEST_DEVICE_ID";
        RequestConfiguration config = new RequestConfiguration.Builder().setTestDeviceIds(
                Arrays.asList(testDevice)
        ).build();
        MobileAds.setRequestConfiguration(config);

        // Init lang preference
        isEnglish = AppPreferences.getInstance(appContext).isEnglishLanguage();
        detectFontType();
    }

}
