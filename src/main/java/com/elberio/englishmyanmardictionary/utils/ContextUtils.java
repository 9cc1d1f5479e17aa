package com.elberio.englishmyanmardictionary.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.elberio.englishmyanmardictionary.MainApp;

import java.util.Locale;

public class ContextUtils {

    /**
     * Returns a context whose resources use the app language the user picked: English when
     * MainApp.isEnglish is set, Myanmar otherwise.
     */
    public static Context wrap(Context context) {
        // Works on a copy, so the passed context keeps its configuration; only the returned
        // context gets the new locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(MainApp.isEnglish ? "en" : "my"));
        return context.createConfigurationContext(config);
    }
}
