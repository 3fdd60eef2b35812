/*
 * A settings screen that colours and decorates its own views from named resources, then opens the
 * language, password, email and phone screens from its click handlers. The language and phone
 * screens are started for a result. When the language screen returns, onActivityResult sends the
 * current profile with the newly active language to the server. When the phone screen returns, it
 * asks the server for the profile again, on a background thread. The locale is applied in
 * attachBaseContext, before onCreate, so the inflated layout already uses the chosen language.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.SetProfileRequest;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.auth.ChangeEmailActivity;
import dalrotro.xtaxer.ui.auth.ChangePasswordActivity;
import dalrotro.xtaxer.ui.auth.ChangePhoneActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class SettingsActivity extends Activity {

    private final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two
     * values only need to differ from each other.
     */
    private static final int RQ_CODE_LANG = 4;
    private static final int RQ_CODE_PHONE = 5;

    /**
     * Each lookup by name may return null, and then the layout's own drawable or colour stays in
     * place. Non-null colour strings go through Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse. Must run after setContentView, or
     * findViewById returns null.
     */
    private void loadUI() {
        Drawable btnBackIcon = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (btnBackIcon != null)
            ((ImageView) findViewById(R.id.btn_back)).setImageDrawable(btnBackIcon);

        Drawable btnLaungageIcon = ResourceManager.loadDrawable("ic_language");
        if (btnLaungageIcon != null)
            ((ImageView) findViewById(R.id.ic_language)).setImageDrawable(btnLaungageIcon);

        Drawable btnChangeSecurityIcon = ResourceManager.loadDrawable("ic_change_password");
        if (btnChangeSecurityIcon != null)
            ((ImageView) findViewById(R.id.ic_change_password)).setImageDrawable(btnChangeSecurityIcon);

        Drawable btnLaungageNextIcon = ResourceManager.loadDrawable("ic_arrow_next");
        if (btnLaungageNextIcon != null)
            ((ImageView) findViewById(R.id.ic_language_arrow)).setImageDrawable(btnLaungageNextIcon);

        Drawable btnChangeSecurityNextIcon = ResourceManager.loadDrawable("ic_arrow_next");
        if (btnChangeSecurityNextIcon != null)
            ((ImageView) findViewById(R.id.ic_change_password_arrow)).setImageDrawable(btnChangeSecurityNextIcon);

        String colorPrimary = ResourceManager.getColor("color_primary");
        if (colorPrimary != null) {
            // Window.setStatusBarColor exists only from API 21, so older devices colour just the
            // top bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.parseColor(colorPrimary));
            }
            findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(colorPrimary));
        }

        String colorAccentLight = ResourceManager.getColor("color_accent_light");
        if (colorAccentLight != null)
            ((TextView) findViewById(R.id.txt_title)).setTextColor(Color.parseColor(colorAccentLight));

        String colorAccent = ResourceManager.getColor("color_accent");
        if (colorAccent != null)
            ((TextView) findViewById(R.id.txt_language)).setTextColor(Color.parseColor(colorAccent));
        if (colorAccent != null)
            ((TextView) findViewById(R.id.txt_change_password)).setTextColor(Color.parseColor(colorAccent));
        if (colorAccent != null)
            ((TextView) findViewById(R.id.txt_change_email)).setTextColor(Color.parseColor(colorAccent));
        if (colorAccent != null)
            ((TextView) findViewById(R.id.txt_change_phone)).setTextColor(Color.parseColor(colorAccent));

        String colorNeutralLight = ResourceManager.getColor("color_neutral_light");
        if (colorNeutralLight != null)
            findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(colorNeutralLight));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is set throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);

        // Theming needs the views that setContentView has just inflated.
        loadUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    public void click_btnBack(View v) {
        Log.d(TAG, "click_btnBack()");
        finish();
    }

    public void click_btnLanguage(View v) {
        Log.d(TAG, "click_btnLanguage()");
        // The event is logged before the language screen opens, so it counts taps even when no
        // language ends up chosen.
        sendGoogleAnalyticsEvent("set_lang_change");
        startActivityForResult(new Intent(this, LanguageSelectionActivity.class), RQ_CODE_LANG);
    }

    public void click_btnChangePassword(View v) {
        Log.d(TAG, "click_btnChangePassword()");
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void click_btnChangeEmail(View v) {
        Log.d(TAG, "click_btnChangeEmail()");
        startActivity(new Intent(this, ChangeEmailActivity.class));
    }

    public void click_btnChangePhone(View v) {
        Log.d(TAG, "click_btnChangePhone()");
        startActivityForResult(new Intent(this, ChangePhoneActivity.class), RQ_CODE_PHONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are never read, so each branch runs however the child screen closed,
        // including after back. Request codes other than these two are ignored.
        switch (requestCode) {
            case RQ_CODE_LANG:
                // update profile for language
                SetProfileRequest request = new SetProfileRequest();
                // The other profile fields are copied from CTProfile so they travel in the same
                // request as the new language.
                request.Name = CTProfile.Name;
                request.Surname = CTProfile.Surname;
                request.FacebookToken = CTProfile.FacebookToken;
                request.Avatar = CTProfile.Avatar;
                // The language comes from the locale LocaleManager reports for this activity's
                // resources, not from the result Intent. For a fr-CA locale, getLanguage gives
                // "fr".
                request.Language = LocaleManager.getLocale(getResources()).getLanguage();
                new ChangeProfileTask().execute(request);
                break;

            case RQ_CODE_PHONE:
                requestProfile();
                break;
        }

    }

    /**
     * Static, so it keeps no reference to the activity. doInBackground already runs off the main
     * thread, yet it starts a new thread for the call and returns at once. The task therefore
     * completes before the request does, and nothing reads the outcome.
     */
    private static class ChangeProfileTask extends AsyncTask<SetProfileRequest, Void, Void> {
        @Override
        protected Void doInBackground(final SetProfileRequest... params) {
            // Only the first argument is used; executing with no arguments would throw
            // ArrayIndexOutOfBoundsException here.
            final SetProfileRequest request = params[0];
            Runnable changeProfileRunnable = new Runnable() {
                @Override
                public void run() {
                    RestCommandMaker.changeProfile(request);
                }
            };

            new Thread(changeProfileRunnable).start();
            return null;
        }
    }

    /**
     * Logs the event name, then forwards it to the application's logFirebaseEvent; the cast
     * assumes the app's Application class is DranoDorApplication.
     */
    private void sendGoogleAnalyticsEvent(String event) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        DranoDorApplication application = (DranoDorApplication) getApplication();
        application.logFirebaseEvent(this, event);
    }

    /**
     * Runs the profile request on a new thread so the main thread never waits on the network; this
     * method neither waits for nor reads the response.
     */
    private void requestProfile() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                RestCommandMaker.requestProfile();
            }
        };
        new Thread(task).start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super receives it makes every resource this activity
        // loads, including its layout and strings, use LocaleManager's locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }
}
