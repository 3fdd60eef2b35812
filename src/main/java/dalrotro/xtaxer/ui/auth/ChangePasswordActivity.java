/*
 * Changes the account password from the old password and two entries of the new one, with live
 * feedback while typing. Two TextWatchers debounce edits through one shared Handler. Each
 * schedules a Runnable 500 ms after the last keystroke: one asks the server to rate the new
 * password's strength, and the other compares the new password with its confirmation. Submitting
 * validates all three fields, runs the request on a background thread and handles the reply on the
 * UI thread. On success it also rewrites the password in the stored UserToken file, so the saved
 * credentials match the new value.
 */
package dalrotro.xtaxer.ui.auth;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.ChangePasswordResponse;
import com.dranodor.core.netrest.commands.CheckPasswordStrengthResponse;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.UserToken;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Serializer;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ga.GA_Events;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class ChangePasswordActivity extends DranoDorBaseActivity {

    private final String TAG = ChangePasswordActivity.class.getSimpleName();

    // views
    private ConstraintLayout layoutControls;
    private ConstraintLayout layoutProgress;
    private TextView         txtProgress;

    private EditText        txtOldPassword;
    private EditText        txtNewPassword;
    private EditText        txtNewPasswordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        layoutControls = findViewById(R.id.layout_controls);
        layoutProgress = findViewById(R.id.layout_progress);
        txtProgress = findViewById(R.id.txt_progress);

        txtOldPassword = findViewById(R.id.txt_old_password);
        txtNewPassword = findViewById(R.id.txt_new_password);
        txtNewPasswordConfirm = findViewById(R.id.txt_confirm_password);

        // The watchers only schedule checks. Both post through mHandler, so the delayed Runnables
        // run on the main thread and may touch the views directly.
        txtNewPassword.addTextChangedListener(mNewPasswordChangedListener);
        txtNewPasswordConfirm.addTextChangedListener(mConfirmPasswordChangedListener);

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
     * Runs every check so all errors show at once. The mismatch check runs last and replaces a
     * required-field error on the confirmation box. For example, with "abc" as the new password
     * and an empty confirmation, that box ends up showing the mismatch message. Two empty
     * new-password fields compare equal, so they only get the required error.
     */
    private boolean validateFields() {
        boolean result = true;
        if (TextUtils.isEmpty(txtOldPassword.getText().toString().trim())) {

            txtOldPassword.setError(getString(R.string.err_field_required));
            result = false;
        }
        if (TextUtils.isEmpty(txtNewPassword.getText().toString().trim())) {

            txtNewPassword.setError(getString(R.string.err_field_required));
            result = false;
        }
        if (TextUtils.isEmpty(txtNewPasswordConfirm.getText().toString().trim())) {

            txtNewPasswordConfirm.setError(getString(R.string.err_field_required));
            result = false;
        }

        if (!txtNewPasswordConfirm.getText().toString().trim().equals(txtNewPassword.getText().toString().trim())) {
            txtNewPasswordConfirm.setError(getString(R.string.err_confirm_pass_not_match));
            result = false;
        }

        return result;
    }

    public void onClick_changePassword(View view) {
        Log.d(TAG, "onClick_changePassword()");

        if (!validateFields()) {
            Log.w(TAG, "some fields missing");
            return;
        }

        requestPasswordChange();
    }

    private void requestPasswordChange() {
        Log.d(TAG, "requestPasswordChange()");

        showProgress(true, getString(R.string.txt_changing_password));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the old and new passwords trimmed, the same values that validateFields
                // checked.
                final ChangePasswordResponse response = RestCommandMaker.changePassword(
                        txtOldPassword.getText().toString().trim(),
                        txtNewPassword.getText().toString().trim());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            // no connection
                            showProgress(false, "");
                            showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                            return;
                        }
                        if (response.isSuccess()) {

                            sendGoogleAnalyticsEvent(GA_Events.REG_PASS_CHANGE);

                            // update the password in the stored token
                            UserToken savedToken = (UserToken) Serializer.load(AppPaths.FILE_USER_TOKEN);
                            // The stored token is updated only when a saved token was loaded;
                            // otherwise nothing is written, and the success dialog still follows.
                            if (savedToken != null) {
                                savedToken.password = txtNewPassword.getText().toString().trim();
                                Serializer.save(savedToken, AppPaths.FILE_USER_TOKEN);
                            }

                            showSuccessDialog(getString(R.string.msg_password_changed), true);

                        } else {
                            // The form comes back first, then the server's ErrorCode decides where
                            // the status text goes. Code 1 marks the old-password field and code 2
                            // marks both new-password fields. Codes 0 and 3, and any other value,
                            // show a dialog.
                            showProgress(false, "");
                            switch (response.ErrorCode) {
                                case 0:
                                default:
                                    showErrorDialog(response.getStatus(ChangePasswordActivity.this));
                                    break;
                                case 1:
                                    txtOldPassword.setError(response.getStatus(ChangePasswordActivity.this));
                                    break;
                                case 2:
                                    txtNewPassword.setError(response.getStatus(ChangePasswordActivity.this));
                                    txtNewPasswordConfirm.setError(response.getStatus(ChangePasswordActivity.this));
                                    break;
                                case 3:
                                    showErrorDialog(response.getStatus(ChangePasswordActivity.this));
                                    break;
                            }

                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Shared by both watchers. Because it is built with the no-argument constructor while the
     * activity is being constructed, it posts to that thread's looper, which is the main thread.
     */
    private Handler mHandler =  new Handler();

    private TextWatcher mNewPasswordChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Clearing the field schedules no new check, but a check that is already pending stays
            // queued; its Runnable tests for blank text itself and stops there.
            if (TextUtils.isEmpty(txtNewPassword.getText().toString().trim())) {
                return;
            }

            // Removing and then re-posting is the debounce. If a, b and c are typed 200 ms apart,
            // the first two posts are cancelled, so only one check runs, 500 ms after c.
            mHandler.removeCallbacks(delayedPasswordValidationRunnable);
            mHandler.postDelayed(delayedPasswordValidationRunnable, 500);

        }
    };

    private TextWatcher mConfirmPasswordChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (TextUtils.isEmpty(txtNewPasswordConfirm.getText().toString().trim())) {
                return;
            }

            // Same debounce for the confirmation field, so the mismatch error appears only after
            // typing pauses for 500 ms.
            mHandler.removeCallbacks(mComparePasswordsRunnable);
            mHandler.postDelayed(mComparePasswordsRunnable, 500);

        }
    };

    /**
     * Only ever sets the mismatch error and never clears an error that is already shown.
     */
    private Runnable mComparePasswordsRunnable = new Runnable() {
        @Override
        public void run() {

            if (!txtNewPasswordConfirm.getText().toString().trim().equals(txtNewPassword.getText().toString().trim())) {
                txtNewPasswordConfirm.setError(getString(R.string.err_confirm_pass_not_match));
            }

        }
    };

    private Runnable delayedPasswordValidationRunnable = new Runnable() {
        @Override
        public void run() {

            // The text is read when the delay runs out, not when the key was pressed, so the
            // server rates whatever the field holds after the pause. The local is effectively
            // final, which the inner anonymous class needs in order to use it.
            String password = txtNewPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                return;
            }

            Log.d(TAG, "validate password strength");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CheckPasswordStrengthResponse response
                            = RestCommandMaker.checkPasswordStrength(password);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing or failed response is dropped silently, except for
                            // ErrorCode 1, whose status text is put on the field. Submission does
                            // not depend on this result, because validateFields never looks at
                            // strength.
                            if (response == null || !response.isSuccess()) {

                                if (response != null && response.ErrorCode == 1) {
                                    Log.e(TAG, "Password contains illegal characters!");
                                    txtNewPassword.setError(response.getStatus(ChangePasswordActivity.this));
                                }

                                return;
                            }

                            // The strength verdict is read only after a successful response. A
                            // weak password gets the local err_password_weak message, and a strong
                            // one leaves the field's error as it is.
                            if (!response.isEnoughStrength()) {
                                Log.e(TAG, "not enough strength");
                                txtNewPassword.setError(getString(R.string.err_password_weak));
                                return;
                            }
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * Hands the event name to DranoDorApplication.logFirebaseEvent; the cast requires the
     * application object to be of that class.
     */
    private void sendGoogleAnalyticsEvent(String event) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        DranoDorApplication xtaxerApp = (DranoDorApplication) getApplication();
        xtaxerApp.logFirebaseEvent(this, event);
    }
}
