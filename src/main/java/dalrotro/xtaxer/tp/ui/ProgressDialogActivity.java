/*
 * Shows a modal progress screen with a spinning image and a message while an order is in progress,
 * and lets the user cancel the order or leave a shared order. onCreate applies the locale and
 * theme colours, sets the button label and message, and starts the spinner. The button opens a
 * yes/no dialog. onActivityResult reads the answer and starts a background request. Shared-order
 * status is read from CurrentOrder.orderData each time, so the label, the dialog text and the
 * action all follow whatever it holds at that moment.
 */
package dalrotro.xtaxer.tp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.rso.LeaveRsoRequest;
import com.dranodor.core.utils.CurrentOrder;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class ProgressDialogActivity extends Activity {

    private final String TAG = ProgressDialogActivity.class.getSimpleName();

    private ImageView imgProgress;
    private TextView txtMessage;

    /**
     * Extra key for the message text. A missing key shows "no message"; an intent with no extras
     * at all shows an empty string.
     */
    public final static String EXTRA_MSG = "$msg";
    /**
     * Request code for the confirmation dialog, matched in onActivityResult to tell its result
     * apart from others.
     */
    private final byte CODE_CONFIRM = 1;

    /**
     * Wraps the base context before any resources are read, so strings loaded later resolve in the
     * locale chosen by LocaleManager.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    /**
     * The lint suppression covers setStatusBarColor, which exists only from Lollipop on; the SDK
     * check below guards that call.
     */
    @SuppressLint("NewApi")
    private void loadUI() {

        // Each theme colour is optional: a null value leaves the layout's own colour in place.
        String cPrimary = ResourceManager.getColor("color_primary");
        if ((cPrimary != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
            getWindow().setStatusBarColor(Color.parseColor(cPrimary));

        String cAccentLight = ResourceManager.getColor("color_accent_light");
        if (cAccentLight != null) {
            Button btnCancel = (Button) findViewById(R.id.btn_cancel_order);
            btnCancel.setTextColor(Color.parseColor(cAccentLight));
        }

        String cAccent = ResourceManager.getColor("color_accent");
        if (cAccent != null) {
            TextView txtMsg = (TextView)findViewById(R.id.txt_msg);
            txtMsg.setTextColor(Color.parseColor(cAccent));
        }

        // The order-state title reuses the accent colour already read for the message.
        if (cAccent != null) {
            TextView title = (TextView) findViewById(R.id.txt_order_state);
            title.setTextColor(Color.parseColor(cAccent));
        }

        String cNeutralLight = ResourceManager.getColor("color_neutral_light");
        if (cNeutralLight != null) {
            findViewById(R.id.btn_cancel_order).setBackgroundColor(Color.parseColor(cNeutralLight));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);

        // Runs after setContentView, since findViewById in loadUI needs the inflated layout.
        loadUI();

        txtMessage = (TextView)findViewById(R.id.txt_msg);
        imgProgress = (ImageView)findViewById(R.id.img_spinner);

        // For a shared order the same button leaves it instead of cancelling.
        if (CurrentOrder.orderData != null && CurrentOrder.orderData.IsSharedOrder) {
            Button btn = (Button)findViewById(R.id.btn_cancel_order);
            btn.setText(R.string.btn_leave_rso);
        }


        Bundle b = getIntent().getExtras();
        String msg = (b != null) ? b.getString(EXTRA_MSG, "no message") : "";
        txtMessage.setText(msg);

        // Rotates from 0 to 359 degrees around the image centre. With a linear interpolator and
        // 3000 ms per turn, it spins at a steady speed of about 120 degrees per second and repeats
        // indefinitely.
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 359f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(3000);

        imgProgress.setAnimation(rotateAnim);
        imgProgress.startAnimation(rotateAnim);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        super.onDestroy();
        finish();
    }

    /**
     * Opens the yes/no dialog for a result; the answer comes back in onActivityResult under
     * CODE_CONFIRM.
     */
    public void click_btnCancelOrder(View v) {
        Log.d(TAG, "click_btnCancelOrder()");

        Intent intent = new Intent(this, DialogYesNoActivity.class);
        Bundle b = new Bundle();
        b.putString(DialogYesNoActivity.EXTRA_TITLE, getResources().getString(R.string.txt_cancel_title));
        // Picks the question text with the same shared-order test used for the button label.
        if (CurrentOrder.orderData != null && CurrentOrder.orderData.IsSharedOrder)
            b.putString(DialogYesNoActivity.EXTRA_INFO, getResources().getString(R.string.msg_wanna_leave_rso));
        else
            b.putString(DialogYesNoActivity.EXTRA_INFO, getResources().getString(R.string.txt_cancel_description));
        intent.putExtras(b);
        startActivityForResult(intent, CODE_CONFIRM);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult()");

        if (requestCode == CODE_CONFIRM) {
            // Acts only on the dialog's MSG_YES (1); RESULT_OK is -1 and would be ignored.
            if (resultCode == DialogYesNoActivity.MSG_YES) {
                // Shared orders send a leave request carrying the shared order id. Other orders
                // are cancelled and also log an analytics event.
                if (CurrentOrder.orderData != null && CurrentOrder.orderData.IsSharedOrder) {
                    Log.d(TAG, "LEAVE RSO");
                    LeaveRsoRequest request = new LeaveRsoRequest();
                    request.OrderSharedId = CurrentOrder.orderData.SharedOrderId;
                    new LeaveRsoTask().execute(request);
                } else {
                    Log.d(TAG, "CANCEL ORDER");
                    sendGoogleAnalyticsEvent("main_cancel_order");
                    new CancelOrderTask().execute();
                }
            }
        }
    }

    /**
     * Despite its name, this forwards the event to the application's logFirebaseEvent.
     */
    private void sendGoogleAnalyticsEvent(String event){
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));

        DranoDorApplication app = (DranoDorApplication) getApplication();
        app.logFirebaseEvent(this, event);
    }

    /**
     * doInBackground starts yet another thread for the REST call and returns at once. The task
     * therefore finishes before the request does, and no result reaches the activity.
     */
    private class LeaveRsoTask extends AsyncTask<LeaveRsoRequest, Void, Void> {
        @Override
        protected Void doInBackground(LeaveRsoRequest... params) {
            // Reads only the first argument; onActivityResult passes exactly one request.
            final LeaveRsoRequest request = params[0];
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    RestCommandMaker.leaveRso(request);
                }
            };
            new Thread(runnable).start();
            return null;
        }
    }

    /**
     * Same pattern as LeaveRsoTask, but cancelOrder takes no arguments.
     */
    private class CancelOrderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    RestCommandMaker.cancelOrder();
                }
            };
            new Thread(runnable).start();
            return null;
        }
    }
}
