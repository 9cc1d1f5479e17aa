/*
 * Wraps the app's default SharedPreferences in one lazily created instance whose typed getters and
 * setters hide the stored keys and formats. The first getInstance call binds the store. If no
 * speech pitch is stored yet, it also seeds pitch and rate with 10. Quiz settings are stored as
 * strings and parsed on read, speech settings as whole tenths returned as floats, and the app
 * language as "E" or "M".
 */
package com.elberio.englishmyanmardictionary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elberio.englishmyanmardictionary.MainApp;

public class AppPreferences {

    /**
     * Static, but only the constructor sets it, so it is null until getInstance has run once.
     */
    private static SharedPreferences prefs;
    private static AppPreferences instance;

    public String defaultVoiceLanguage = "US";

    /**
     * Only the context passed on the first call is used; contexts passed later are ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the pitch key is checked, so a stored pitch with no stored rate leaves the rate to
        // its getter's default of 10.
        if (!prefs.contains("SpeechPitch")) {
            // commit writes synchronously, so both defaults are saved before the constructor
            // returns.
            prefs.edit().putInt("SpeechRate", 10).putInt("SpeechPitch", 10).commit();
        }
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public String getKeyboardType() {
        return prefs.getString("KeyboardType1", "");
    }

    public int getQuizQuestionCount() {
        // Throws NumberFormatException if the stored text is not a whole number.
        return Integer.parseInt(prefs.getString("QuizQuestionCount", "20"));
    }

    public int getQuizLevel() {
        String level = prefs.getString("QuizLevel", "2");
        return Integer.parseInt(level);
    }

    public float getSpeechPitch() {
        int pitch = prefs.getInt("SpeechPitch", 10);
        // Stored in tenths: 15 gives 1.5f, and the default 10 gives 1.0f.
        return pitch / 10f;
    }

    public float getSpeechRate() {
        int rate = prefs.getInt("SpeechRate", 10);
        return rate / 10f;
    }

    public boolean isNeverTTS() {
        return prefs.getBoolean("NeverTTS", false);
    }

    public String getVoiceLanguage() {
        // The fallback is read from the public field on each call, so changing that field changes
        // the default.
        return prefs.getString("VoiceLanguage", defaultVoiceLanguage);
    }

    public boolean isEnglishLanguage() {
        // Any value other than "E", including the default "M", counts as not English.
        return prefs.getString("AppLanguage", "M").equals("E");
    }

    public boolean isAppLanguageChosen() {
        return prefs.getBoolean("IS_A_APP_LANG", false);
    }

    public boolean isClipboardServiceAutoStart() {
        return prefs.getBoolean("IsAutoStartClipboardService", true);
    }

    public boolean isQuizSoundEnabled() {
        return prefs.getBoolean("IsEnabledQuizSound", true);
    }

    public void setEnglishLanguage(boolean isEnglish) {
        // Also sets the in-memory flag, so the change takes effect without reading the preference
        // again.
        MainApp.isEnglish = isEnglish;
        prefs.edit().putString("AppLanguage", isEnglish ? "E" : "M").apply();
    }

    public void markAppLanguageChosen() {
        prefs.edit().putBoolean("IS_A_APP_LANG", true).apply();
    }

    public void setKeyboardType(boolean isUnicode) {
        // A Unicode font is stored as "U" and any other choice as "Z"; the getter returns "" if
        // nothing has been saved yet.
        prefs.edit().putString("KeyboardType1", isUnicode ? "U" : "Z").apply();
    }

    public void updateLastCheck() {
        // Stored as whole seconds since the epoch, not milliseconds.
        prefs.edit().putLong("LastCheck", System.currentTimeMillis() / 1000).commit();
    }

    public void markNeverTTS() {
        prefs.edit().putBoolean("NeverTTS", true).commit();
    }
}
