/*
 * Second step of registration: takes the UserToken passed from RegistrationActivity and asks for
 * the confirmation code. It sends the code with the login to the server on a worker thread and
 * handles the reply on the UI thread. On success it logs an analytics event through the
 * application, saves the token to the user-token file and moves to EntranceActivity. A missing
 * reply or error code 3 brings the form back with a dialog; other failures show a dialog while the
 * progress panel stays.
 */
package dalrotro.xtaxer.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.RegistrationConfirmResponse;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.UserToken;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Serializer;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ga.GA_Events;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class RegistrationConfirmActivity extends DranoDorBaseActivity {

    /**
     * Extra key under which RegistrationActivity puts the UserToken; both screens must use this
     * constant.
     */
    public static final String ARG_TOKEN = "$token";

    private final String TAG = RegistrationConfirmActivity.class.getSimpleName();

    private UserToken mUserToken;
    private EditText txtConfirmationCode;
    private ConstraintLayout layoutControls;
    private ConstraintLayout layoutProgress;
    private TextView txtProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_confirm);

        TextView title = findViewById(R.id.txt_title);
        title.setText(getString(R.string.title_welcome_to_ct, getString(R.string.app_name)));

        layoutControls = findViewById(R.id.layout_controls);
        layoutProgress = findViewById(R.id.layout_progress);
        txtProgress = findViewById(R.id.txt_progress);
        txtConfirmationCode = findViewById(R.id.txt_code);

        // Restores the token put in the extras by the previous screen; without extras mUserToken
        // stays null.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            mUserToken = (UserToken)extras.getSerializable(ARG_TOKEN);
        }

        showProgress(false, "");
    }

    private void showProgress(boolean show, String msg) {
        if (show) {
            layoutControls.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
            txtProgress.setText(msg);
        } else {
            layoutControls.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            txtProgress.setText("");
        }
    }

    public void onClick_register_confirm(View view){
        Log.d(TAG, "onClick_register_confirm");

        String code = txtConfirmationCode.getText().toString().trim();

        // An empty code only sets the required error and sends nothing.
        if (TextUtils.isEmpty(code)) {
            // confirmation code is empty
            txtConfirmationCode.setError(getString(R.string.err_field_required));
            return;
        }

        makeRegistrationConfirmation(code);
    }

    private void makeRegistrationConfirmation(String code) {
        Log.d(TAG, "makeRegistrationConfirmation");

        // The form stays hidden until the reply arrives, which prevents a second submission
        // meanwhile.
        showProgress(true, getString(R.string.txt_register_confirm_progress));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the login from the token and the typed code are sent; the password stays in
                // the token so it can be saved after success.
                final RegistrationConfirmResponse response = RestCommandMaker.confirmRegistration(mUserToken.login,
                                                                                            code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response is treated as no connection. The token is kept and the form is
                        // restored, so Confirm can be tapped again.
                        if (response == null) {
                            showProgress(false, "");
                            showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                            return;
                        }

                        if (response.isSuccess()) {

                            // track event
                            sendGoogleAnalyticsEvent(GA_Events.REG_NEW_ACCOUNT);

                            // The token is written to the user-token file before EntranceActivity
                            // starts, and finish keeps back navigation from returning here.
                            Serializer.save(mUserToken, AppPaths.FILE_USER_TOKEN);
                            // move to entrance screen
                            Intent intent = new Intent(RegistrationConfirmActivity.this, EntranceActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // Error code 3 restores the form with a dialog so that a new code can be
                        // entered.
                        if (response.ErrorCode == 3) {
                            showProgress(false, "");
                            showErrorDialog(response.getStatus(RegistrationConfirmActivity.this));
                            return;
                        }

                        // Any other failure shows the status in a dialog, with true as the second
                        // argument, and leaves the progress panel on screen; the form is not
                        // restored here.
                        showErrorDialog(response.getStatus(RegistrationConfirmActivity.this), true);
                    }
                });
            }
        }).start();
    }

    /**
     * The cast requires the app's Application object to be a DranoDorApplication; any other class
     * would throw ClassCastException.
     */
    private void sendGoogleAnalyticsEvent(String event) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        DranoDorApplication application = (DranoDorApplication) getApplication();
        application.logFirebaseEvent(this, event);
    }
}
