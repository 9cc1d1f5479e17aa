/*
 * Detects Myanmar text and converts it between the Unicode and Zawgyi encodings, using the
 * myanmartools detector and transliterators held by one eagerly created shared instance.
 */
package com.elberio.englishmyanmardictionary.utils;

import com.google.myanmartools.TransliterateU2Z;
import com.google.myanmartools.TransliterateZ2U;
import com.google.myanmartools.ZawgyiDetector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZawgyiConverter {

    public static final ZawgyiConverter INSTANCE = new ZawgyiConverter();

    private final ZawgyiDetector detector;
    private final TransliterateZ2U zawgyiToUnicode;
    private final TransliterateU2Z unicodeToZawgyi;

    private ZawgyiConverter() {
        detector = new ZawgyiDetector();
        zawgyiToUnicode = new TransliterateZ2U("Z2U");
        unicodeToZawgyi = new TransliterateU2Z("U2Z");
    }

    public boolean containsMyanmar(String text) {
        // Covers the Myanmar block and the Myanmar Extended-A block; a single such character
        // anywhere in the text is enough.
        Pattern regex = Pattern.compile("[\u1000-\u109F\uAA60-\uAA7F]+");
        Matcher matcher = regex.matcher(text);
        return matcher.find();
    }

    public boolean isUnicode(String text) {
        // Text counts as Unicode only when the detector's Zawgyi probability is below 0.001, so
        // text the detector is unsure about counts as Zawgyi.
        return detector.getZawgyiProbability(text) < 0.001;
    }

    public String toZawgyi(String text) {
        return unicodeToZawgyi.convert(text);
    }

    public String toUnicode(String text) {
        return zawgyiToUnicode.convert(text);
    }
}
