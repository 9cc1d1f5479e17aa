package com.elberio.englishmyanmardictionary.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZawgyiConverter {

    public static final ZawgyiConverter INSTANCE = new ZawgyiConverter();

    private final c.a.c.g detector;
    private final c.a.c.f zawgyiToUnicode;
    private final c.a.c.e unicodeToZawgyi;

    private ZawgyiConverter() {
        detector = new c.a.c.g();
        zawgyiToUnicode = new c.a.c.f("Z2U");
        unicodeToZawgyi = new c.a.c.e("U2Z");
    }

    /**
     * True if at least one character falls in the Myanmar block or the Myanmar Extended-A block;
     * find() needs a single match, not the whole string.
     */
    public boolean containsMyanmar(String text) {
        Pattern regex = Pattern.compile("[\u1000-\u109F\uAA60-\uAA7F]+");
        Matcher matcher = regex.matcher(text);
        return matcher.find();
    }

    public boolean isUnicode(String text) {
        // True only when the detector score is strictly below 0.001.
        return detector.a(text) < 0.001;
    }

    public String toZawgyi(String text) {
        return unicodeToZawgyi.b(text);
    }

    public String toUnicode(String text) {
        return zawgyiToUnicode.b(text);
    }
}
