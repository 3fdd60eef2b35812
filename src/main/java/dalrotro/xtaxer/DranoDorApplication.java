/*
 * Application subclass that sets process-wide state at startup: the package data directory in
 * AppPaths, a debuggable flag taken from the manifest flags, a forced font scale of 1, and
 * Facebook SDK initialization. It wraps the base context with LocaleManager's locale and reapplies
 * that locale after configuration changes. It also sends Firebase Analytics events for activities,
 * renaming them in debuggable builds so test traffic is kept apart.
 */
package dalrotro.xtaxer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import dalrotro.xtaxer.utils.LocaleManager;

public class DranoDorApplication extends Application {

  private final String TAG = DranoDorApplication.class.getSimpleName();
  private boolean isDebuggable = false;

  protected boolean isDebuggable() {
    return isDebuggable;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    try {

      String dataDir =
          getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.dataDir;
      AppPaths.setAppDataDir(dataDir);
      Log.i(TAG, "app data dir = " + AppPaths.getAppDataDir());
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Cannot get DRANODOR package info!");
    }
    // A nonzero result of flags & FLAG_DEBUGGABLE means the manifest marks the app debuggable; the
    // same value is stored both globally and in the instance field used by logFirebaseEvent.
    XConfiguration.IS_DEBUGGABLE = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    Log.w(TAG, "set DEBUG flag to " + XConfiguration.IS_DEBUGGABLE);
    isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

    // Runs after the debuggable flag is set, on the base context's current configuration.
    adjustFontScale(getBaseContext().getResources().getConfiguration());

    FacebookSdk.sdkInitialize(getApplicationContext());
  }

  public void adjustFontScale(Configuration configuration){
    Log.d(TAG, "adjusting font scale");
    // Any scale other than exactly 1, smaller as well as larger, is reset to 1.
    if (configuration.fontScale != 1) {
      Log.w(TAG, "fontScale=" + configuration.fontScale);
      Log.w(TAG, "font too big. scale down...");

      configuration.fontScale = 1;
      DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
      WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
      // The metrics object is refreshed from the default display before scaledDensity is
      // overwritten.
      wm.getDefaultDisplay().getMetrics(metrics);
      // With fontScale now 1, scaledDensity equals density: for example, density 2.0 gives
      // scaledDensity 2.0 whatever the user's text size setting, so sp sizes render like dp.
      metrics.scaledDensity = configuration.fontScale * metrics.density;
      getBaseContext().createConfigurationContext(configuration);

    } else {
      Log.d(TAG, "font scale adjustment not required scale = " + configuration.fontScale);
    }
    Log.d(TAG, "font scale after adjustment = " + getBaseContext().getResources().getConfiguration().fontScale);
  }

  /////////////////////// Firebase Analytics //////////////////////////////////////

  public void logFirebaseEvent(Activity source, final String event){
    // Passes null params, so the event carries no parameters.
    logFirebaseEvent(source, event, null);
  }

  /**
   * Gets the Firebase instance from the given activity. Debuggable builds log the event under a
   * "test_" prefix: "login" becomes "test_login".
   */
  public void logFirebaseEvent(Activity source, final String event, Bundle params){
    FirebaseAnalytics firebaseAnalytics  = FirebaseAnalytics.getInstance(source);
    if (!isDebuggable) {
      firebaseAnalytics.logEvent(event, params);
    } else {
      firebaseAnalytics.logEvent(String.format("test_%s", event), params);
    }
  }


  /////////////////////// Locale overrides /////////////////////////////////////////
  @Override
  protected void attachBaseContext(Context base) {
    // The locale-wrapped context becomes the application's base, so its resources use
    // LocaleManager's locale.
    super.attachBaseContext(LocaleManager.setLocale(base));

    try {
      // attachBaseContext runs before onCreate, so this sets AppPaths earlier than onCreate does,
      // and onCreate sets it again.
      String dataDir =
          getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.dataDir;
      AppPaths.setAppDataDir(dataDir);
      Log.i(TAG, "app data dir = " + AppPaths.getAppDataDir());
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Cannot get DRANODOR package info!");
    }

    Log.d(TAG, "attachBaseContext");
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies LocaleManager's locale to the application after the system configuration changes.
    LocaleManager.setLocale(this);
    // Configuration.getLocales exists from API 24 (N); older devices only have the single locale
    // field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Log.d(TAG, "onConfigurationChanged: " + newConfig.getLocales().get(0).getLanguage());
    }
    else {
      Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
    }
  }

}
