/*
 * Applies a chosen UI language to a Context. The language code is kept in the default
 * SharedPreferences under "language_key", falling back to the device's default language. setLocale
 * reapplies the stored code, while setNewLocale first saves a new one. Both return a new
 * configuration Context, which callers must use in place of the one passed in. Applying a language
 * also forces the font scale to 1.0.
 */
package dalrotro.xtaxer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class LocaleManager {

    private static final String TAG = "LocaleManager";
    private static final String LANGUAGE_KEY = "language_key";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    public static String getLanguage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Because updateResources calls Locale.setDefault, once any language has been applied this
        // fallback yields that last-applied language rather than the device one.
        return prefs.getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    @SuppressLint("ApplySharedPref")
    private static void persistLanguage(Context context, String language) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the choice is stored before updateResources builds the
        // new Context. The lint check against commit is suppressed for that reason.
        prefs.edit().putString(LANGUAGE_KEY, language).commit();
    }

    //for language switch
    private static Context updateResources(Context context, String language) {
        Log.d(TAG, "updateResources = " + language);
        Locale locale = new Locale(language);
        // This changes the process-wide default Locale, which also affects formatting that uses
        // Locale.getDefault elsewhere.
        Locale.setDefault(locale);
        android.content.res.Resources res = context.getResources();

        // Working on a copy leaves the original Resources configuration untouched. Only the
        // returned Context carries the changes.
        Configuration config = new Configuration(res.getConfiguration());
        Log.d(TAG, "context config font scale = " + res.getConfiguration().fontScale);
        Log.d(TAG, "new config font scale = " + config.fontScale);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The user's system font size is overridden by a scale of 1.0. scaledDensity is reset to
        // equal density (for example 2.0 and 2.0), and this happens on the original Resources'
        // DisplayMetrics object.
        if (config.fontScale != 1.0F) {
            Log.d(TAG, "font scale adjustment required!");
            config.fontScale = 1.0F;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
        }

        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }


    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // On API 24 and later the first entry of the LocaleList is the primary locale. Older
        // versions only have the single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

}
