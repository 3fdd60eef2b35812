/*
 * Sends the confirmation code for a pending phone change and reports the outcome. After a
 * non-blank check, a progress panel replaces the form while the code is sent on a background
 * thread, and the reply is handled on the UI thread. On success it logs an analytics event and
 * sets RESULT_OK before showing the success dialog; ChangePhoneActivity's onActivityResult needs
 * that result to close the phone-change flow. On failure an error dialog is shown and the form
 * comes back.
 */
package dalrotro.xtaxer.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.ChangePhoneConfirmResponse;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ga.GA_Events;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class ChangePhoneConfirmActivity extends DranoDorBaseActivity {

    private final String TAG = ChangePhoneConfirmActivity.class.getSimpleName();

    // views
    private ConstraintLayout layoutControls;
    private ConstraintLayout layoutProgress;
    private TextView         txtProgress;

    private EditText txtCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_phone_confirm);

        layoutControls = findViewById(R.id.layout_controls);
        layoutProgress = findViewById(R.id.layout_progress);
        txtProgress = findViewById(R.id.txt_progress);
        txtCode = findViewById(R.id.txt_code);

        showProgress(false, "");
    }

    private void showProgress(boolean show, String text) {
        if (show) {
            layoutControls.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
            txtProgress.setText(text);
        } else {
            layoutControls.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            txtProgress.setText("");
        }
    }

    /**
     * Input made only of whitespace counts as blank, and the code is trimmed the same way when it
     * is sent.
     */
    private boolean validateFields() {
        boolean result = true;
        if (TextUtils.isEmpty(txtCode.getText().toString().trim())) {

            txtCode.setError(getString(R.string.err_field_required));
            result = false;
        }
        return result;
    }

    public void onClick_confirmPhone(View view) {
        Log.d(TAG, "onClick_confirmPhone()");

        if (!validateFields()) {
            Log.w(TAG, "some fields missing");
            return;
        }

        requestPhoneConfirm();
    }

    private void requestPhoneConfirm() {
        Log.d(TAG, "requestPhoneConfirm()");

        // The progress caption reuses the string from the phone-change screen.
        showProgress(true, getString(R.string.txt_changing_phone));

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ChangePhoneConfirmResponse response =
                        RestCommandMaker.changePhoneConfirm(txtCode.getText().toString().trim());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response means no reply came from the server; the form is
                        // restored so the user can retry with the same code.
                        if (response == null) {
                            // no connection
                            showProgress(false, "");
                            showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                            return;
                        }
                        if (response.isSuccess()) {

                            sendGoogleAnalyticsEvent(GA_Events.REG_PHONE_CHANGE);
                            Log.w(TAG, "phone number successfully changed, launching confirmation activity");
                            // RESULT_OK is set before the dialog so the result is already in place
                            // whenever this activity finishes; ChangePhoneActivity checks for
                            // exactly this value.
                            setResult(RESULT_OK);

                            showSuccessDialog(getString(R.string.msg_phone_confirm_success), true);

                        } else {
                            // ErrorCode 1 shows the server status through the one-argument
                            // showErrorDialog, and every other code uses the overload with an
                            // extra true argument; in both cases the form is restored afterwards.
                            if (response.ErrorCode == 1) {
                                showErrorDialog(response.getStatus(ChangePhoneConfirmActivity.this));
                            } else {
                                showErrorDialog(response.getStatus(ChangePhoneConfirmActivity.this), true);
                            }

                            showProgress(false, "");
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Passes the event name to DranoDorApplication.logFirebaseEvent; the cast requires the running
     * application to be of that class.
     */
    private void sendGoogleAnalyticsEvent(String event) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        DranoDorApplication xtaxerApp = (DranoDorApplication) getApplication();
        xtaxerApp.logFirebaseEvent(this, event);
    }
}
