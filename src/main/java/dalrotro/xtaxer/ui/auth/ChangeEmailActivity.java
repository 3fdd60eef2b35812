/*
 * Lets the user submit a new email address. After a non-blank check, it swaps the form for a
 * progress panel, sends the change request on a background thread, and handles the response back
 * on the UI thread. A null response is treated as no connection: the form comes back and an error
 * dialog is shown. Success logs an analytics event and shows a success dialog. A server failure
 * shows the server's status text and restores the form.
 */
package dalrotro.xtaxer.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.ChangeEmailResponse;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ga.GA_Events;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class ChangeEmailActivity extends DranoDorBaseActivity {

    private final String TAG = ChangeEmailActivity.class.getSimpleName();

    // views
    private ConstraintLayout layoutControls;
    private ConstraintLayout layoutProgress;
    private TextView         txtProgress;

    private EditText        txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_email);

        layoutControls = findViewById(R.id.layout_controls);
        layoutProgress = findViewById(R.id.layout_progress);
        txtProgress = findViewById(R.id.txt_progress);
        txtEmail = findViewById(R.id.txt_email);

        showProgress(false, "");
    }

    /**
     * Switches between two panels that are never shown together: showing progress hides the form
     * and sets the caption, while hiding it brings the form back and clears the caption.
     */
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

    private boolean validateFields() {
        boolean result = true;
        if (TextUtils.isEmpty(txtEmail.getText().toString().trim())) {

            txtEmail.setError(getString(R.string.err_field_required));
            result = false;
        }
        return result;
    }

    public void onClick_changeEmail(View view) {
        Log.d(TAG, "onClick_changeEmail()");

        if (!validateFields()) {
            Log.w(TAG, "some fields missing");
            return;
        }

        requestEmailChange();
    }

    private void requestEmailChange() {
        Log.d(TAG, "requestEmailChange()");

        showProgress(true, getString(R.string.txt_changing_email));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread, and its result is handed back through
                // runOnUiThread because views may only be changed on that thread.
                final ChangeEmailResponse response = RestCommandMaker.changeEmail(txtEmail.getText().toString().trim());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null is how the request reports that no reply arrived, so it is checked
                        // before isSuccess is called on the response.
                        if (response == null) {
                            // no connection
                            showProgress(false, "");
                            showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                            return;
                        }
                        if (response.isSuccess()) {

                            sendGoogleAnalyticsEvent(GA_Events.REG_EMAIL_CHANGE);

                            // The progress panel is not hidden on this path, so the form stays out
                            // of view while the success dialog is shown.
                            showSuccessDialog(getString(R.string.msg_email_changed), true);

                        } else {
                            showErrorDialog(response.getStatus(ChangeEmailActivity.this));
                            showProgress(false, "");
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Forwards the event name to the application's logFirebaseEvent; the cast requires the running
     * application object to be a DranoDorApplication.
     */
    private void sendGoogleAnalyticsEvent(String event) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        DranoDorApplication xtaxerApp = (DranoDorApplication) getApplication();
        xtaxerApp.logFirebaseEvent(this, event);
    }
}
