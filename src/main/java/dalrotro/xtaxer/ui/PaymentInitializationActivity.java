/*
 * Tells the server which payment type, and which card if any, the user chose for an order, and
 * waits for the answer behind a progress bar. onCreate reads the type, the NeedPayment receipt and
 * the card from extras, then paymentTypeNotificationForServer arms a timeout on handlerInstance,
 * registers it with RestCommandParser and sends the request on a new thread. The reply arrives as
 * MSG_RESPONSE, which cancels the timeout. Success finishes with RESULT_OK, while failure, no
 * reply or the timeout show a message and a retry button that sends the same request again.
 */
package dalrotro.xtaxer.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.NeedPaymentTypeRequest;
import com.dranodor.core.netrest.commands.NeedPaymentTypeResponse;
import com.dranodor.core.netrest.structures.NeedPayment;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class PaymentInitializationActivity extends DranoDorBaseActivity {

    private static final String TAG = PaymentInitializationActivity.class.getSimpleName();
    /**
     * Wait in milliseconds before giving up, 45000 ms being 45 seconds.
     */
    private static final long TIMEOUT = 45000L;

    public static final String EXTRA_PT = "$paymenttype";
    public static final String EXTRA_RECEIPT = "$receipt";
    public static final String EXTRA_CLIENT_CARD = "$clientcard";

    /**
     * Used both to post the timeout and to receive the response, so removing callbacks on it
     * cancels a pending timeout.
     */
    private CmdHandler handlerInstance = new CmdHandler();

    private TextView txtDescription;

    private NeedPayment mReceipt;
    private int mPaymentType = 0;
    private String mClientCard = "";

    /**
     * Runs when no response came within TIMEOUT: it unregisters from RestCommandParser and
     * switches the screen to the retry state.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "timeout");
            shutdown();
            enableRetry(R.string.msg_payment_init_timeout);
            findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_payment_initialization);

        txtDescription = findViewById(R.id.txt_description);

        // setShowWhenLocked exists from API 27; older versions use the window flag, and both let
        // this screen appear over the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        Bundle b = getIntent().getExtras();
        // Without extras no request is sent and the screen keeps its initial layout.
        if (b != null) {
            mPaymentType = b.getInt(EXTRA_PT);
            mReceipt = (NeedPayment) b.getSerializable(EXTRA_RECEIPT);
            mClientCard = b.getString(EXTRA_CLIENT_CARD, "");
            paymentTypeNotificationForServer(mPaymentType, mReceipt, mClientCard);
        }
    }

    private void paymentTypeNotificationForServer(final int paymentType, final NeedPayment receipt, final String cardNumber) {

        Log.d(TAG, "paymentTypeNotificationForServer");

        final NeedPaymentTypeRequest request = new NeedPaymentTypeRequest();
        // receipt must be non-null, as the request's order ids are copied from it.
        request.SharedOrderId = receipt.SharedOrderId;
        request.HistoryOrderId = receipt.HistoryOrderId;
        request.PaymentType = paymentType;
        request.ClientCard = cardNumber;

        // The timeout is armed before the thread starts, so even a call that never returns ends in
        // the retry state after 45 seconds.
        handlerInstance.postDelayed(timeoutRunnable, TIMEOUT);
        RestCommandParser.setLocalHandler(handlerInstance);

        Runnable doInBackground = new Runnable() {
            @Override
            public void run() {
                final NeedPaymentTypeResponse response = RestCommandMaker.needPaymentType(request);
                if (handlerInstance != null) {
                    // Posted from the background thread; handleMessage runs on the looper
                    // handlerInstance was built on. A null response is forwarded too and read as
                    // no connection.
                    handlerInstance.obtainMessage(handlerInstance.MSG_RESPONSE, response).sendToTarget();
                }
            }
        };

        new Thread(doInBackground).start();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so it does not touch views after destruction, and detaches
        // from RestCommandParser.
        shutdown();
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        shutdown();
        finish();
    }

    private void shutdown() {
        handlerInstance.removeCallbacks(timeoutRunnable);
        RestCommandParser.removeLocalHandler(handlerInstance);
    }

    @SuppressWarnings("unused")
    public void click_btnTryAgain(View view) {
        // Restores the progress state and resends the same values, which arms a new timeout.
        txtDescription.setText(R.string.txt_initializing_payment);
        findViewById(R.id.btn_retry).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        paymentTypeNotificationForServer(mPaymentType, mReceipt, mClientCard);
    }

    private void enableRetry(int msgID) {
        Log.d(TAG, "enable retry");
        txtDescription.setText(msgID);
        findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private void enableRetry(String msg) {
        Log.d(TAG, "enable retry");
        txtDescription.setText(msg);
        findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private class CmdHandler extends Handler {
        public final byte MSG_RESPONSE = 20;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESPONSE:
                    // Cancels the timeout first so it cannot switch a finished or retrying screen
                    // into the timeout state.
                    handlerInstance.removeCallbacks(timeoutRunnable);
                    RestCommandParser.removeLocalHandler();
                    NeedPaymentTypeResponse resp = (NeedPaymentTypeResponse) msg.obj;
                    if (resp == null) {
                        // no reply: the server could not be reached
                        enableRetry(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                    } else if (resp.isSuccess()) {
                        Log.d(TAG, "payment applied on server");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Log.w(TAG, "payment not applied on server");
                        enableRetry(resp.getStatus(PaymentInitializationActivity.this));
                    }
                    break;
            }
        }
    }
}
