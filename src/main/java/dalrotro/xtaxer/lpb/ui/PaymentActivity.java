/*
 * Takes the amount, card token, currency and order ids from the launching Intent and posts them as
 * a form to the configured payment URL inside a WebView with JavaScript enabled. The loaded page
 * reports back through a JavaScript bridge named "Android". Its paymentResult or error method sets
 * the activity result and schedules finishRunnable on the main-thread handler after a delay.
 * onCreate reads the extras before startPayment builds the POST body, so the body always reflects
 * the Intent.
 */
package dalrotro.xtaxer.lpb.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dranodor.core.lpb.structures.CardType;
import com.dranodor.core.lpb.structures.DataType;
import com.dranodor.core.lpb.structures.LpbError;
import com.dranodor.core.lpb.structures.OrderType;
import com.dranodor.core.lpb.structures.PaymentType;
import com.dranodor.core.payment.LpbConfig;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Date;
import java.util.Locale;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;

public class PaymentActivity extends Activity {
    public static final String EXTRA_SUMM = "$summ";
    public static final String EXTRA_TOKEN = "$token";
    public static final String EXTRA_CURRENCY = "$currency";
    public static final String EXTRA_HIST_ORDER_ID = "$historderid";
    public static final String EXTRA_SHARED_ORDER_ID = "$sharedorderid";
    public final String TAG = PaymentActivity.class.getSimpleName();
    /**
     * Read when the activity instance is built; the cast throws ClassCastException if
     * CTProfile.BankPaymentConfig is not an LpbConfig.
     */
    private final String URL_PAYMENT = ((LpbConfig) CTProfile.BankPaymentConfig).UrlPayment;
    /**
     * Delays in milliseconds between a success or failure report and finish().
     */
    private static final long TIMEOUT_SUCC = 3000L;
    private static final long TIMEOUT_ERR = 5000L;


    /**
     * Amount in minor units, e.g. 12.5 arrives as 1250; stays 0 when the Intent has no extras.
     */
    private int summ;
    private String token;
    private String currency;
    private long historyOrderId;
    private long sharedOrderId;

    private WebView web;
    /**
     * Bound to the looper of the thread that creates the activity, the main thread, so
     * finishRunnable runs there even though bridge methods are called on a WebView thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with LocaleManager's locale before super, so resources and
        // getResources() used for LANG resolve in that locale.
        super.attachBaseContext(
                LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpb_payment);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            token = bundle.getString(EXTRA_TOKEN, "");
            currency = bundle.getString(EXTRA_CURRENCY, "");
            historyOrderId = bundle.getLong(EXTRA_HIST_ORDER_ID, 0);
            sharedOrderId = bundle.getLong(EXTRA_SHARED_ORDER_ID, 0);
            double tempSumm = bundle.getDouble(EXTRA_SUMM, 0);
            // Formats with two decimals under Locale.US and strips separators to get an integer
            // amount; e.g. 12.5 becomes "12.50", then "1250", then 1250.
            summ = Integer.parseInt(String.format(Locale.US,"%.2f", tempSumm).replace(",", "").replace(".", ""));
        }

        web = findViewById(R.id.web);
        configureWebView();
        // configureWebView must run first so the bridge exists when the posted page loads.
        startPayment();
    }

    private void configureWebView() {
        // Clears cache, history, form data and SSL choices so no state from an earlier session
        // reaches this payment page.
        web.clearCache(true);
        web.clearHistory();
        web.clearFormData();
        web.clearSslPreferences();
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());

        // The request-based overload returns false so the WebView loads the link itself; the older
        // String overload loads it explicitly and returns true, so on both paths navigation stays
        // inside this WebView.
        web.setWebViewClient(new WebViewClient() {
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

        // Page script calls Android.paymentResult(...) and Android.error(...) through this name.
        web.addJavascriptInterface(new WebViewInterface(), "Android");
    }

    private void startPayment() {
        Log.d(TAG,String.format("starting payment for %s %s", summ, currency));
        DataType dataType = new DataType();
        PaymentType paymentType = new PaymentType();
        paymentType.setMode(3);

        OrderType orderType = new OrderType();
        // Order id is the current time in epoch milliseconds as a decimal string, so it differs
        // per millisecond.
        orderType.setID(Long.toString(new Date().getTime()));
        orderType.setDescription("Test transaction");
        orderType.setAmount(summ);
        orderType.setCurrency(currency);

        CardType cardType = new CardType();
        cardType.setToken(token);


        dataType.setAutoDeposit(true);
        dataType.setPayment(paymentType);
        dataType.setOrder(orderType);
        dataType.setCard(cardType);

        // DataType goes to JSON via Gson, then Base64 (DEFAULT inserts line breaks), then
        // URL-encoding so '+', '/', '=' and newlines survive the form body; the remaining pairs
        // are appended without encoding.
        String postData = "DATA_TYPE="+ Uri.encode(Base64.encodeToString(new Gson().toJson(dataType).getBytes(), Base64.DEFAULT));
        postData += "&HIST_ORD_ID="+historyOrderId;

        postData += "&LANG="+LocaleManager.getLocale(getResources()).getLanguage();
        postData += "&SHARED_ORDER_ID="+sharedOrderId;
        postData += "&SESSION_ID="+ XConfiguration.sessId;


        // Sends the pairs as the POST body, bytes taken in the platform default charset.
        web.postUrl(URL_PAYMENT, postData.getBytes());
    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, not the main
     * thread.
     */
    private class WebViewInterface {
        @JavascriptInterface
        public void paymentResult(String DataTypeBase64) {
            Log.d(TAG, "web result = "+DataTypeBase64);
            // Base64 text is decoded to bytes and then read as a String in the default charset.
            String DataTypeJson = new String(Base64.decode(DataTypeBase64.getBytes(), Base64.DEFAULT));
            Log.d(TAG, "web result decoded = "+DataTypeJson);

            try {
                // A parse that throws no JsonSyntaxException counts as success: RESULT_OK, then
                // finish after TIMEOUT_SUCC.
                DataType dataType = new Gson().fromJson(DataTypeJson, DataType.class);

                setResult(RESULT_OK);
                handler.postDelayed(finishRunnable, TIMEOUT_SUCC);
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

            // The decoded error is shown as a long toast and the activity ends cancelled after
            // TIMEOUT_ERR.
            LpbError error = new Gson().fromJson(ErrorJson, LpbError.class);
            Log.e(TAG, "error = "+error.toString());
            Toast.makeText(PaymentActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            handler.postDelayed(finishRunnable, TIMEOUT_ERR);
        }
    }

    /**
     * Posted through handler so finish() runs on the main thread after the chosen delay.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
}
