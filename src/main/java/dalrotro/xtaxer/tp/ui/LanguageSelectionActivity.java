/*
 * Lets the user pick the app language from the locales LangUtil provides, with the current one
 * shown as checked. Choosing a different language asks for confirmation, then sends a profile
 * update with the new language code on a background task. Once that task ends, switchLocale saves
 * the locale, restarts the app at WelcomeScreen in a fresh task and exits the process. Theming
 * colours come from ResourceManager and are applied only where a value exists, and
 * attachBaseContext wraps the context through LocaleManager so this screen's resources follow the
 * app locale.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.SetProfileRequest;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.LangUtil;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Utils;

import java.util.List;
import java.util.Locale;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.WelcomeScreen;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class LanguageSelectionActivity extends Activity implements AdapterView.OnItemClickListener {

    private final String TAG = LanguageSelectionActivity.class.getSimpleName();

    private ListView listLang;

    /**
     * The activity and LocaleAdapter index the same list, so a clicked position maps straight to
     * its Locale.
     */
    private final List<Locale> locales = LangUtil.getAppLocale();

    /**
     * Each themed view is changed only when ResourceManager returns a value; otherwise the
     * layout's own drawable and colours stay.
     */
    private void loadUI() {
        Drawable dr;
        dr = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (dr != null)
            ((ImageView) findViewById(R.id.btn_back)).setImageDrawable(dr);

        String colorStr = ResourceManager.getColor("color_primary");
        if (colorStr != null)
            findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(colorStr));

        colorStr = ResourceManager.getColor("color_accent_light");
        if (colorStr != null)
            ((TextView) findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(colorStr));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lang_selection);
        loadUI();

        LocaleAdapter mAdapter = new LocaleAdapter(this, locales);
        listLang = (ListView) findViewById(R.id.list_languages);
        listLang.setAdapter(mAdapter);
        listLang.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Locale newLocale = locales.get(position);
        // if new locale selected
        if (!LocaleManager.getLocale(getResources()).getLanguage().equalsIgnoreCase(newLocale.getLanguage())) {
            AlertDialog.Builder builder;
            // The NeutralDialog style is used only when the app is themed with a primary colour.
            if (ResourceManager.getColor("color_primary") != null) {
                builder = new AlertDialog.Builder(this, R.style.NeutralDialog);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setMessage(R.string.msg_switch_language_confirm)
                    .setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_info))
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            sendProfileChange(newLocale);
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            Dialog alert = builder.create();
            alert.setCancelable(true);
            alert.show();
        }
    }

    /**
     * Copies the current profile fields, so the request changes only the language. Once the
     * request has finished, the app restarts in the new language.
     */
    private void sendProfileChange(final Locale newLocale) {
        SetProfileRequest profInfo = new SetProfileRequest();
        profInfo.Name = CTProfile.Name;
        profInfo.Surname = CTProfile.Surname;
        profInfo.FacebookToken = CTProfile.FacebookToken;
        profInfo.Avatar = CTProfile.Avatar;
        profInfo.Language = newLocale.getLanguage();

        // switchLocale ends the process with System.exit, ending any work still running in it
        new ChangeProfileTask() {
            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after doInBackground returns, which it does with null in
                // every case, so the locale switch happens whether or not the request succeeded.
                switchLocale(newLocale);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profInfo);
    }

    /**
     * doInBackground waits for the request's thread, so the task finishes when the request does.
     * It runs on the thread pool, as the request itself goes out on the serial executor.
     */
    private static class ChangeProfileTask extends AsyncTask<SetProfileRequest, Void, Void> {

        @Override
        protected Void doInBackground(SetProfileRequest... params) {
            // sendProfileChange always passes exactly one request.
            final SetProfileRequest request = params[0];
            Runnable runnable = new Runnable() {
                public void run() {
                    RestCommandMaker.changeProfile(request);
                }
            };
            Thread mThread = new Thread(runnable);
            mThread.start();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * setNewLocale runs first, then the result, the analytics event and the WelcomeScreen launch
     * in a new cleared task; System.exit comes last, because nothing after it in this process
     * runs.
     */
    private void switchLocale(Locale locale) {
        LocaleManager.setNewLocale(this, locale.getLanguage());
        setResult(RESULT_OK);
        sendGoogleAnalyticsEvent(String.format("lang_set_%s", locale.getLanguage()));
        startActivity(new Intent(this, WelcomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        System.exit(0);
    }

    /**
     * An inner class so getView can reach the activity's getResources and getWindow.
     */
    private class LocaleAdapter extends ArrayAdapter<Locale> {

        private List<Locale> locales = null;

        public LocaleAdapter(Context context, List<Locale> objects) {
            super(context, R.layout.language_item, objects);
            locales = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.language_item, parent, false);
            }

            CheckedTextView checkTextView = (CheckedTextView) convertView.findViewById(R.id.txt_language);
            Locale locale = locales.get(position);
            // Each language is named in itself, e.g. a Spanish locale shows "español", capitalised
            // to "Español".
            checkTextView.setText(Utils.capitalizeFirst(locale.getDisplayLanguage(locale)));
            // Rows are reused, so the check mark is cleared first and set again only for the
            // current language.
            checkTextView.setChecked(false);
            String colorStr = ResourceManager.getColor("color_accent");
            if (colorStr != null) {
                checkTextView.setTextColor(Color.parseColor(colorStr));
                // setStatusBarColor needs API 21; it is set again each time a row is bound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    getWindow().setStatusBarColor(Color.parseColor(colorStr));
            }

            ImageView checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            checkImage.setSelected(false);
            if (LocaleManager.getLocale(getResources()).getLanguage().equalsIgnoreCase(locale.getLanguage())) {
                checkTextView.setChecked(true);
                checkImage.setSelected(true);
            }

            return convertView;
        }
    }

    /**
     * Takes a View, as a layout onClick handler must; finishing without setResult leaves the
     * result as RESULT_CANCELED.
     */
    public void click_btnBack(View view) {
        Log.d(TAG, "click_btnBack()");
        finish();
    }

    /**
     * Assumes the app's Application is a DranoDorApplication; the cast fails otherwise.
     */
    private void sendGoogleAnalyticsEvent(String event) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        ((DranoDorApplication) getApplication()).logFirebaseEvent(this, event);
    }

    /**
     * getResources, which onItemClick and LocaleAdapter use to find the current language, comes
     * from the context LocaleManager.setLocale returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
        Log.d(TAG, "attachBaseContext");
    }


}
