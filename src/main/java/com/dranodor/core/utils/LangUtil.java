/*
 * Builds the app's locale list: a new mutable list on each call, with Latvian first, then Russian,
 * English, Estonian and Lithuanian.
 */
package com.dranodor.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LangUtil {
    public LangUtil() {
    }

    public static List<Locale> getAppLocale() {
        List<Locale> locales = new ArrayList(4);
        locales.add(new Locale("lv", "LV"));
        locales.add(new Locale("ru", "RU"));
        locales.add(Locale.ENGLISH);
        locales.add(new Locale("et", "EE"));
        locales.add(new Locale("lt", "LT"));
        return locales;
    }
}
