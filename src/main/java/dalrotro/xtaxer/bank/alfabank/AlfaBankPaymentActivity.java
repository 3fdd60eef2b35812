/*
 * Runs one card payment inside a WebView. onCreate reads the amount, currency and order ids from
 * the launching intent, sets up the WebView, then posts a Base64-encoded JSON PaymentRequest to
 * the payment URL. The loaded page reports back through a JavaScript bridge registered as
 * "Android". Its paymentResult and error callbacks set RESULT_OK or RESULT_CANCELED and close the
 * activity after a delay, through the shared handler and finishRunnable. Load failures open
 * ErrorDialogActivity over the page, while a certificate error cancels the load and shows a dialog
 * whose only button ends the activity.
 */
package dalrotro.xtaxer.bank.alfabank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dranodor.core.alfabank.structures.AlfaBankOrderStatus;
import com.dranodor.core.alfabank.structures.PaymentRequest;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.ErrorDialogActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class AlfaBankPaymentActivity extends Activity
{
    public static final String EXTRA_SUMM = "$summ";
    public static final String EXTRA_CURRENCY = "$currency";
    public static final String EXTRA_CURRENCY_CODE = "$currencycode";
    public static final String EXTRA_HIST_ORDER_ID = "$historderid";
    public static final String EXTRA_SHARED_ORDER_ID = "$sharedorderid";

    private final String TAG = AlfaBankPaymentActivity.class.getSimpleName();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * bridge's worker thread run finish() on the main looper.
     */
    private final Handler handler = new Handler();

    private WebView web;

    private String currency;
    private long histOrderId;
    private long sharedOrderId;
    /**
     * Amount in minor units as derived in onCreate, e.g. 1250 for 12.5; it stays 0 when the intent
     * has no extras.
     */
    private int summ;

    private final String URL_PAYMENT = CTProfile.AlfaBankConfig.UrlPayment;

    /**
     * Bridge object visible to page script as window.Android. WebView calls its methods off the
     * main thread, so neither touches views and both defer finish() through handler. Tokens arrive
     * as Base64 text.
     */
    private class WebViewInterface
    {
        /**
         * Any token that decodes and parses as AlfaBankOrderStatus JSON counts as success, and
         * ErrorMessage is only logged. A JsonSyntaxException gives RESULT_CANCELED and the longer
         * delay instead.
         */
        @JavascriptInterface
        public void paymentResult(String token)
        {
            Log.d(TAG, "web result = " + token);

            byte[] bytesToken = Base64.decode(token.getBytes(), Base64.DEFAULT);
            String decodeToken = new String(bytesToken);
            Log.d(TAG, "web result decoded = " + decodeToken);

            try
            {
                Gson gson = new Gson();
                AlfaBankOrderStatus st = gson.fromJson(decodeToken, AlfaBankOrderStatus.class);
                Log.d(TAG, "ErrorMessage = " + st.ErrorMessage);

                setResult(RESULT_OK);
                handler.postDelayed(finishRunnable, TIMEOUT_SUCC);
            }
            catch(JsonSyntaxException e)
            {
                Log.e(TAG, "cannor parse token reg response");
                setResult(RESULT_CANCELED);
                handler.postDelayed(finishRunnable, TIMEOUT_ERR);
            }
        }

        /**
         * Page-reported failure: the decoded text is only logged, and the outcome is always
         * RESULT_CANCELED after TIMEOUT_ERR.
         */
        @JavascriptInterface
        public void error(String token)
        {
            Log.e(TAG, "web interface error = " + token);

            byte[] bytesToken = Base64.decode(token.getBytes(), Base64.DEFAULT);
            String decodeToken = new String(bytesToken);
            Log.e(TAG, "web interface error decoded = " + decodeToken);

            setResult(RESULT_CANCELED);
            handler.postDelayed(finishRunnable, TIMEOUT_ERR);
        }
    }

    /**
     * Milliseconds between a bridge callback and finish(), leaving the page's final state on
     * screen for 3 s after success or 5 s after an error.
     */
    private static final long TIMEOUT_SUCC = 3000;
    private static final long TIMEOUT_ERR = 5000;

    private Runnable finishRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            finish();
        }
    };

    /**
     * Wraps the base context with LocaleManager's locale before anything is inflated, so layout
     * and dialog strings follow the app's language.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpb_payment);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Without extras every field keeps its Java default (summ 0, ids 0, currency null), and
        // the payment is still posted.
        if (b != null)
        {
            currency = b.getString(EXTRA_CURRENCY, "");
            histOrderId = b.getLong(EXTRA_HIST_ORDER_ID, 0);
            sharedOrderId = b.getLong(EXTRA_SHARED_ORDER_ID, 0);
            double summDobl = b.getDouble(EXTRA_SUMM, 0);
            // amount in minor units: two decimals with the separator stripped
            String s = String.format(Locale.US, "%.2f", summDobl);
            s = s.replace(",", "");
            s = s.replace(".", "");
            // For example 12.5 formats to "12.50" and becomes 1250, and 7 becomes "7.00" and then
            // 700. Amounts above 21474836.47 give a string beyond int range, and parseInt throws
            // NumberFormatException.
            summ = Integer.parseInt(s);
        }

        web = (WebView)findViewById(R.id.web);
        configureWebView();
        startPayment();
    }

    /**
     * Clears cache, history, form data and remembered SSL choices so each payment starts without
     * state from an earlier one. JavaScript is enabled because the bridge depends on it.
     */
    private void configureWebView()
    {
        web.clearCache(true);
        web.clearHistory();
        web.clearFormData();
        web.clearSslPreferences();
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient()
        {
            // Path used below API 24: loads every link in this same WebView and consumes the
            // event, so navigation never leaves for an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            // On API 24 and newer this overload runs instead; returning false lets the WebView
            // load the URL itself, which also keeps navigation inside.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return false;
            }

            // API 23+ overload. It shows code and description in a separate ErrorDialogActivity,
            // leaving this activity open and its result unset.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error)
            {
                Log.e(TAG, String.format(Locale.getDefault(), "onReceivedError: %d - %s - %s",
                        error.getErrorCode(), error.getDescription(), request.getUrl()));

                showErrorDialog(String.format(Locale.getDefault(),
                        "Error code: %d\n%s", error.getErrorCode(), error.getDescription()));
            }

            // Legacy overload for older devices, with the same message, e.g. "Error code: -2"
            // followed by the description.
            @Override public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
            {
                Log.e(TAG, String.format(Locale.getDefault(), "onReceivedError: %d - %s - %s",
                        errorCode, description, failingUrl));

                showErrorDialog(String.format(Locale.getDefault(),
                        "Error code: %d\n%s", errorCode, description));
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
            {
                Log.e(TAG, "onReceivedSslError() - " + error.toString());
                // The default WebViewClient handling cancels the request, so the page is not
                // loaded over the rejected certificate.
                super.onReceivedSslError(view, handler, error);

                AlertDialog.Builder builder;
                // NeutralDialog styling applies only when ResourceManager resolves
                // "color_primary"; otherwise the default alert theme is used.
                if(ResourceManager.getColor("color_primary") != null)
                {
                    builder = new AlertDialog.Builder(AlfaBankPaymentActivity.this, R.style.NeutralDialog);
                }
                else
                {
                    builder = new AlertDialog.Builder(AlfaBankPaymentActivity.this);
                }

                builder.setMessage(getString(R.string.msg_err_invalid_ssl_cert,
                        error.getPrimaryError(), error.getCertificate().toString()))
                        .setTitle(getString(android.R.string.dialog_alert_title))
                        .setIcon(ContextCompat.getDrawable(AlfaBankPaymentActivity.this, android.R.drawable.ic_dialog_alert))
                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                                finish();
                            }
                        });

                Dialog dialog = builder.create();
                // Back presses and outside taps are ignored, so OK is the only exit; it finishes
                // without setResult, leaving the default RESULT_CANCELED.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.d(TAG, "onPageStarted()");
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.d(TAG, "onPageFinished()");
            }
        });
        // Registered before startPayment posts the form, because injected objects are only visible
        // to pages loaded after registration.
        web.addJavascriptInterface(new WebViewInterface(), "Android");
    }

    /**
     * The result of this request arrives later through the bridge, not from this method.
     */
    private void startPayment()
    {
        Log.d(TAG, String.format("starting payment for %s %s", summ, currency));

        PaymentRequest req = new PaymentRequest();
        req.summ = summ;
        req.historyOrderId = histOrderId;
        req.sharedOrderId = sharedOrderId;
        req.sessionId = XConfiguration.sessId;

        Gson gson = new Gson();
        String payload = gson.toJson(req);
        payload = Base64.encodeToString(payload.getBytes(), Base64.DEFAULT);

        StringBuilder postData = new StringBuilder();
        // Base64.DEFAULT output contains '+', '/', '=' and line breaks, so Uri.encode escapes it
        // inside the DATA field. LANG carries the app locale's language code.
        postData.append("DATA=").append(Uri.encode(payload)).append("&LANG=").append(LocaleManager.getLocale(getResources()).getLanguage());

        Log.d(TAG, "request = " + req.toString());

        web.postUrl(URL_PAYMENT, postData.toString().getBytes());
    }

    /**
     * Opens ErrorDialogActivity on top with the text in EXTRA_INFO; this activity keeps running.
     */
    private void showErrorDialog(String errInfo)
    {
        Intent intent = new Intent(this, ErrorDialogActivity.class);
        Bundle b = new Bundle();
        b.putString(ErrorDialogActivity.EXTRA_INFO, errInfo);
        intent.putExtras(b);
        startActivity(intent);
    }
}
