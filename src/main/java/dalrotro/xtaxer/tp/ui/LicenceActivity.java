/*
 * Shows the licence page in a WebView, loaded with the current language and company id as query
 * parameters. In normal mode the user must tick the agree box before Continue returns RESULT_OK;
 * without it, an error dialog opens and the screen stays. Back always returns RESULT_CANCELED.
 * Passing EXTRA_READ_ONLY as true hides the agree controls and Continue, so the page can only be
 * read and left with Back.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.ErrorDialogActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class LicenceActivity extends Activity {

    private final String TAG = LicenceActivity.class.getSimpleName();

    /**
     * Read as a boolean; missing extras or a missing key leave readOnly false.
     */
    public static final String EXTRA_READ_ONLY = "$readonly";

    private WebView web;
    private CheckBox checkAgree;
    private boolean readOnly = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    /**
     * The primary colour tints the status bar (API 21 and up), the top bar and Continue's
     * background; accent light colours the title and Continue's text.
     */
    private void loadUI() {
        Drawable dr;
        dr = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (dr != null)
            ((ImageView) findViewById(R.id.btn_back)).setImageDrawable(dr);

        String colorStr = ResourceManager.getColor("color_primary");
        if (colorStr != null) {
            if (Build.VERSION.SDK_INT >= 21)
                getWindow().setStatusBarColor(Color.parseColor(colorStr));
            findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(colorStr));
            ((Button) findViewById(R.id.btn_continue)).setBackgroundColor(Color.parseColor(colorStr));
        }

        colorStr = ResourceManager.getColor("color_accent_light");
        if (colorStr != null)
            ((TextView) findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(colorStr));

        // colorStr still holds the accent light value here, so title and button text share one
        // colour.
        if (colorStr != null)
            ((Button) findViewById(R.id.btn_continue)).setTextColor(Color.parseColor(colorStr));

        colorStr = ResourceManager.getColor("color_accent");
        if (colorStr != null)
            ((TextView) findViewById(R.id.txt_licence_agree)).setTextColor(Color.parseColor(colorStr));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_agreement);
        loadUI();
        Bundle extra = getIntent().getExtras();
        if (extra != null)
            readOnly = extra.getBoolean(EXTRA_READ_ONLY, false);
        web = (WebView) findViewById(R.id.web);
        checkAgree = (CheckBox) findViewById(R.id.check_agree);
        // In read-only mode Continue is gone, so Back is the only way out and the caller always
        // gets RESULT_CANCELED.
        if (readOnly) {
            findViewById(R.id.layout_controls).setVisibility(View.GONE);
            findViewById(R.id.btn_continue).setVisibility(View.GONE);
        }
        configureWebView();
    }

    private void configureWebView() {
        // Cache, history, form data and SSL choices are cleared first so the page is not served
        // from earlier visits.
        web.clearCache(true);
        web.clearHistory();
        web.clearFormData();
        web.clearSslPreferences();
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            // Older WebViews call this variant; loading the link here keeps navigation inside this
            // WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            // From API 24 this variant is called instead; returning false lets the WebView load
            // the link itself, with the same effect.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        // E.g. language "en" and company id 7 give LICENSE_URL + "?LANG=en&COMP=7".
        String url = XConfiguration.LICENSE_URL + "?LANG=" + LocaleManager.getLocale(getResources()).getLanguage() + "&COMP=" + XConfiguration.appCompId;
        web.loadUrl(url);
    }

    public void click_btnBack(View view) {
        Log.d(TAG, "click_btnBack()");
        setResult(RESULT_CANCELED);
        finish();
    }

    public void click_btnContinue(View view) {
        Log.d(TAG, "click_btnContinue()");
        if (checkAgree.isChecked()) {
            setResult(RESULT_OK);
            finish();
        } else
            showErrorDialog(getString(R.string.msg_not_checked_agreement));
    }

    /**
     * ErrorDialogActivity gets the message under the "$info" extra key; this activity stays open
     * beneath it.
     */
    private void showErrorDialog(String text) {
        Intent intent = new Intent(this, ErrorDialogActivity.class);
        Bundle extras = new Bundle();
        extras.putString("$info", text);
        intent.putExtras(extras);
        startActivity(intent);
    }

}
