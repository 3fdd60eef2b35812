/*
 * Collects a login and an email, checks that both are filled in, and sends them through
 * RestCommandMaker.passwordRecovery on a background thread, handling the reply on the UI thread.
 * While the request runs, showProgress swaps the form for the progress layout. A null response (no
 * connection) or a failed status brings the form back and shows an error dialog. Success logs a
 * Firebase analytics event and shows a success dialog.
 */
package dalrotro.xtaxer.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.PasswordRecoveryResponse;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ga.GA_Events;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class PasswordRecoveryActivity extends DranoDorBaseActivity {

    /**
     * TAG
     */
    private final String TAG = PasswordRecoveryActivity.class.getSimpleName();

    private ConstraintLayout layoutControls;
    private ConstraintLayout layoutProgress;

    private TextView txtProgress;

    private EditText txtLogin;
    private EditText txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);

        layoutControls = findViewById(R.id.layout_controls);
        layoutProgress = findViewById(R.id.layout_progress);
        txtProgress = findViewById(R.id.txt_progress);

        txtLogin = findViewById(R.id.txt_login);
        txtEmail = findViewById(R.id.txt_email);

        // Starts with the form visible and the progress layout hidden.
        showProgress(false, "");

    }

    /**
     * Swaps the form and progress layouts. The message is used only when showing progress, and
     * hiding clears it.
     */
    private void showProgress(boolean bShow, String sMsg) {
        if (bShow) {
            layoutControls.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
            txtProgress.setText(sMsg);
        } else {
            layoutControls.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            txtProgress.setText("");
        }
    }

    /**
     * Both fields are checked even after one fails, so each empty field gets its own error mark.
     * Input that is only whitespace counts as empty.
     */
    private boolean validateFields() {
        boolean bValidated = true;

        /**
         * login
         * */
        if (TextUtils.isEmpty(txtLogin.getText().toString().trim())) {
            txtLogin.setError(getString(R.string.err_field_required));
            bValidated = false;
        }

        if (TextUtils.isEmpty(txtEmail.getText().toString().trim())) {
            txtEmail.setError(getString(R.string.err_field_required));
            bValidated = false;
        }

        return bValidated;
    }

    public void onClick_recoverPassword(View view) {
        Log.d(TAG, "onClick_recoverPassword()");
        if (!validateFields()) {
            Log.w(TAG, "some fields missing");
            return;
        }

        /**
         * put data to server
         * */
        requestPasswordRecovery();
    }

    private void requestPasswordRecovery() {
        Log.d(TAG, "requestPasswordRecovery()");
        showProgress(true, getString(R.string.txt_recovering_password));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field values are read and trimmed on the worker thread, the same way
                // validateFields checked them.
                final PasswordRecoveryResponse pswRestoreRsp = RestCommandMaker.passwordRecovery(txtLogin.getText().toString().trim(), txtEmail.getText().toString().trim());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pswRestoreRsp == null) {
                            showProgress(false, "");
                            showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                        } else {
                            if (pswRestoreRsp.isSuccess()) {
                                sendGoogleAnalyticsEvent(GA_Events.REG_PASS_RECOVERY);
                                // On success the progress layout stays up, because the form is
                                // restored only on the failure branches.
                                showSuccessDialog(getString(R.string.msg_password_recovered), true);
                            } else {
                                showErrorDialog(pswRestoreRsp.getStatus(PasswordRecoveryActivity.this));
                                showProgress(false, "");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void sendGoogleAnalyticsEvent(String sEventData) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", sEventData));
        // The cast requires the application object to be a DranoDorApplication; otherwise it
        // throws ClassCastException.
        DranoDorApplication application = (DranoDorApplication) getApplication();
        application.logFirebaseEvent(this, sEventData);
    }
}
