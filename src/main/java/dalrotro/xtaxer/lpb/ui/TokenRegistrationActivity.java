/*
 * Opens the configured token-registration page in a WebView and waits for the page to call back
 * through a JavaScript bridge named "Android". On tokenResult the decoded DataType is returned to
 * the caller as a serializable extra under EXTRA_DT and the activity finishes at once. On error or
 * unparseable JSON it shows or logs the problem and finishes with RESULT_CANCELED after
 * TIMEOUT_ERR.
 */
package dalrotro.xtaxer.lpb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.dranodor.core.lpb.structures.DataType;
import com.dranodor.core.lpb.structures.LpbError;
import com.dranodor.core.payment.LpbConfig;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;

public class TokenRegistrationActivity extends Activity {
    /**
     * Key the caller reads the returned DataType from; putSerializable requires DataType to
     * implement Serializable.
     */
    public static final String EXTRA_DT = "$datatype";
    private final String TAG = TokenRegistrationActivity.class.getSimpleName();
    private WebView web;
    /**
     * Read at construction; throws ClassCastException if the bank config is not an LpbConfig.
     */
    private final String URL_TOKEN_REG = ((LpbConfig) CTProfile.BankPaymentConfig).UrlToken;

    /**
     * Created on the main thread, so finishRunnable runs there although bridge calls arrive on a
     * WebView thread.
     */
    private final Handler handler = new Handler();
    private static final long TIMEOUT_ERR = 5000L;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(
                LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the payment layout, which supplies the WebView with id web.
        setContentView(R.layout.lpb_payment);
        web = findViewById(R.id.web);
        configureWebView();
    }

    private void configureWebView() {
        // Clears earlier page state so registration starts fresh.
        web.clearCache(true);
        web.clearHistory();
        web.clearFormData();
        web.clearSslPreferences();
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());

        web.setWebViewClient(new WebViewClient() {
            // This overload exists only from API N; older devices call the String overload below,
            // which loads the link in this WebView.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Added before loadUrl so the registration page can call Android.tokenResult and
        // Android.error.
        web.addJavascriptInterface(new WebViewInterface(), "Android");
        web.loadUrl(URL_TOKEN_REG);
    }

    private class WebViewInterface {
        @JavascriptInterface
        public void tokenResult(String DataTypeBase64) {
            Log.d(TAG, "web result = "+DataTypeBase64);
            // Base64 text decoded to bytes, then read in the default charset.
            String DataTypeJson = new String(Base64.decode(DataTypeBase64.getBytes(), Base64.DEFAULT));
            Log.d(TAG, "web result decoded = "+DataTypeJson);

            try {
                DataType dataType = new Gson().fromJson(DataTypeJson, DataType.class);
                // getCard() must be non-null here; only name and number go to the log.
                String strCard = "name = "+dataType.getCard().getName()+"\n"+
                        "number = "+dataType.getCard().getNumber();
                Log.d(TAG, "data received:\n"+strCard);

                // передаем полученую dataType в активность вызвавшую это форму
                Bundle bundle = new Bundle();
                Intent dtIntent = new Intent();
                bundle.putSerializable(EXTRA_DT, dataType);
                dtIntent.putExtras(bundle);

                // Success finishes immediately, unlike the failure paths, which wait TIMEOUT_ERR.
                setResult(Activity.RESULT_OK, dtIntent);
                finish();
            }
            catch (JsonSyntaxException e) {
                Log.e(TAG, "cannor parse "+"token reg response");
                setResult(RESULT_CANCELED);
                handler.postDelayed(finishRunnable, TIMEOUT_ERR);
            }
        }

        @JavascriptInterface
        public void error(String ErrorBase64) {
            Log.e(TAG, "web interface error = "+ErrorBase64);
            String ErrorJson = new String(Base64.decode(ErrorBase64.getBytes(), Base64.DEFAULT));
            Log.e(TAG, "web interface error decoded = "+ErrorJson);

            // Parsed error is logged and shown as a long toast before the cancelled result.
            LpbError error = new Gson().fromJson(ErrorJson, LpbError.class);
            Log.e(TAG, "error = "+error.toString());
            Toast.makeText(TokenRegistrationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            handler.postDelayed(finishRunnable, TIMEOUT_ERR);
        }
    }

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
}
