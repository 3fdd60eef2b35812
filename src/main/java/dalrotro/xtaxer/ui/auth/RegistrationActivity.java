/*
 * Collects a login, password, password confirmation and phone number for a new account and sends
 * them to the server to register. While the user types, three text watchers restart a 500 ms timer
 * on mHandler. When the timer fires, the password is checked for strength by a server call on a
 * worker thread, the confirmation is compared with the password, and the phone is rewritten in
 * E.164 form. A register tap runs validateFields and then makeRegistration, which swaps the form
 * for a progress panel, registers on a worker thread and handles the reply on the UI thread. On
 * success the UserToken is handed to RegistrationConfirmActivity and this screen finishes.
 */
package dalrotro.xtaxer.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranodor.core.navigation.CellNavigation;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.CheckPasswordStrengthResponse;
import com.dranodor.core.netrest.commands.RegistrationResponse;
import com.dranodor.core.preferences.UserToken;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class RegistrationActivity extends DranoDorBaseActivity {

    /**
     * Log tag taken from the class's simple name, so every message from this screen is tagged
     * "RegistrationActivity".
     */
    private final String TAG = RegistrationActivity.class.getSimpleName();

    /**
     * Login and password of the registration in flight. makeRegistration builds it before the
     * request, and the reply reads it. It is passed on to the confirmation screen on success and
     * reset to null on every failure path.
     */
    private UserToken mUserToken;
    /**
     * Created while the activity's fields are initialized, so it posts to the UI thread's looper.
     * The three delayed runnables therefore run on the UI thread and may touch the views directly.
     */
    private Handler mHandler = new Handler();
    private EditText txtLogin;
    private EditText txtPassword;
    private EditText txtPasswordConfirm;
    private EditText txtPhone;
    private ConstraintLayout layoutControls;
    private ConstraintLayout layoutProgress;
    private TextView txtProgress;

    //region runnables
    private TextWatcher mPasswordChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String password = txtPassword.getText().toString().trim();

            // A cleared field queues nothing, but it does not cancel a check already queued; that
            // runnable re-reads the field and returns on empty text itself.
            if (TextUtils.isEmpty(password)) {
                // field is empty
                return;
            }
            // Each edit cancels the pending strength check and queues a new one 500 ms later, so
            // the server is asked only once typing pauses. For example, five keys typed 200 ms
            // apart give one check, 500 ms after the fifth key.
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

            String password = txtPasswordConfirm.getText().toString().trim();

            if (TextUtils.isEmpty(password)) {
                // field is empty
                return;
            }
            // Same 500 ms debounce as the password field: only the last edit in a burst leads to a
            // comparison.
            mHandler.removeCallbacks(mComparePasswordsRunnable);
            mHandler.postDelayed(mComparePasswordsRunnable, 500);
        }
    };

    private TextWatcher mPhoneChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String phone = txtPhone.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {
                // field is empty
                return;
            }
            // Debounced like the other fields, so the number is reformatted only after the user
            // stops typing rather than on each digit.
            mHandler.removeCallbacks(mPhoneFormatRunnable);
            mHandler.postDelayed(mPhoneFormatRunnable, 500);
        }
    };

    private Runnable mComparePasswordsRunnable = new Runnable() {
        @Override
        public void run() {
            // Both fields are read when the runnable fires, so an edit to the password made during
            // the delay is part of the comparison.
            if (!txtPasswordConfirm.getText().toString().trim()
                    .equals(txtPassword.getText().toString().trim())) {
                txtPasswordConfirm.setError(getString(R.string.err_confirm_pass_not_match));
            }
        }
    };

    private Runnable mPhoneFormatRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-read at run time because the text may have changed, or been cleared, since the
            // edit that queued this runnable.
            String phone = txtPhone.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {
                // field is empty
                return;
            }

            // The upper-cased code from CellNavigation.getCountryIso is the default region for
            // numbers typed without a country prefix.
            String countryCode = CellNavigation.getCountryIso(RegistrationActivity.this);
            countryCode = countryCode.toUpperCase();

            Log.d(TAG, "countryCode = " + countryCode);

            // For example, with region US, "(650) 253-0000" gives "+16502530000". The method
            // returns null when the text cannot be parsed for that region.
            String normalized = PhoneNumberUtils.formatNumberToE164(phone, countryCode);

            Log.d(TAG, "normalized = " + normalized);

            // An unparseable number leaves the field exactly as typed.
            if (TextUtils.isEmpty(normalized)) {
                return;
            }

            // setText below fires mPhoneChangedListener again and queues this runnable once more.
            // When the text is already in E.164 form, this check ends that second pass instead of
            // rewriting the field in a loop.
            if (normalized.equals(phone)) {
                return;
            }

            txtPhone.setText(normalized);

        }
    };

    private Runnable delayedPasswordValidationRunnable = new Runnable() {
        @Override
        public void run() {
            // Read again here since the field may have been cleared during the 500 ms delay.
            String password = txtPassword.getText().toString().trim();

            if (TextUtils.isEmpty(password)) {
                // field is empty
                return;
            }

            Log.d(TAG, "validate password strength");

            // The call waits for the reply, so it runs on a thread of its own; the reply is
            // handled back on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CheckPasswordStrengthResponse response = RestCommandMaker.checkPasswordStrength(password);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing or unsuccessful reply marks the field only for error code
                            // 1. Other failures leave the field as it is, so a lost connection
                            // shows nothing while the user types.
                            if (response == null || !response.isSuccess()) {
                                if (response != null && response.ErrorCode == 1) {
                                    // password contains illegal characters
                                    Log.e(TAG, "Password contains illegal characters!");
                                    txtPassword.setError(response.getStatus(RegistrationActivity.this));
                                }
                                return;
                            }


                            // Reached only on a successful reply; a password strong enough sets no
                            // error.
                            if (!response.isEnoughStrength()) {
                                // not enough strength
                                Log.e(TAG, "not enough strength");
                                txtPassword.setError(getString(R.string.err_password_weak));
                                return;
                            }
                        }
                    });
                }
            }).start();
        }
    };
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        TextView title = findViewById(R.id.txt_title);
        // The title comes from a format string with the app name as its argument.
        title.setText(getString(R.string.title_welcome_to_ct, getString(R.string.app_name)));

        layoutControls = findViewById(R.id.layout_controls);
        layoutProgress = findViewById(R.id.layout_progress);
        txtProgress = findViewById(R.id.txt_progress);
        txtLogin = findViewById(R.id.txt_login);
        txtPassword = findViewById(R.id.txt_password);
        txtPasswordConfirm =  findViewById(R.id.txt_confirm_password);
        txtPhone =  findViewById(R.id.txt_phone);

        // Watchers are added after every view lookup because their runnables read txtPassword,
        // txtPasswordConfirm and txtPhone.
        txtPassword.addTextChangedListener(mPasswordChangedListener);
        txtPasswordConfirm.addTextChangedListener(mConfirmPasswordChangedListener);
        txtPhone.addTextChangedListener(mPhoneChangedListener);

        // Starts with the form shown and the progress panel hidden.
        showProgress(false, "");
    }

    /**
     * Swaps between the form and the progress panel: exactly one of the two layouts is visible
     * after each call, and msg is shown only while progress is on.
     */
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

    private void clearFieldErrors() {
        txtLogin.setError("");
        txtPassword.setError("");
        txtPasswordConfirm.setError("");
        txtPhone.setError("");
    }

    /**
     * Runs every check without stopping at the first failure, so each bad field shows its own
     * error at once. Returns false if any check failed.
     */
    private boolean validateFields() {
        boolean valid = true;

        if (TextUtils.isEmpty(txtLogin.getText().toString().trim())) {
            txtLogin.setError(getString(R.string.err_field_required));
            valid = false;
        }

        if (TextUtils.isEmpty(txtPassword.getText().toString().trim())) {
            txtPassword.setError(getString(R.string.err_field_required));
            valid = false;
        }

        if (TextUtils.isEmpty(txtPasswordConfirm.getText().toString().trim())) {
            txtPasswordConfirm.setError(getString(R.string.err_field_required));
            valid = false;
        }

        if (TextUtils.isEmpty(txtPhone.getText().toString().trim())) {
            txtPhone.setError(getString(R.string.err_field_required));
            valid = false;
        }

        // Runs even when fields are empty. Two empty fields match and add nothing, but with
        // password "abc" and an empty confirmation, the required error set above is replaced by
        // the mismatch error.
        if (!txtPasswordConfirm.getText().toString().trim().equals(txtPassword.getText().toString().trim())) {
            txtPasswordConfirm.setError(getString(R.string.err_confirm_pass_not_match));
            valid = false;
        }

        return valid;
    }

    /**
     * Register click handler: nothing is sent unless validateFields passes.
     */
    public void onClick_register(View view){
        Log.d(TAG, "onClick_register");

        if (!validateFields()) {
            Log.w(TAG, "some fields missing");
            return;
        }

        makeRegistration();
    }

    private void makeRegistration() {
        Log.d(TAG, "makeRegistration");

        // The token is built on the UI thread from the trimmed texts before the worker starts; the
        // worker and its reply share it through this field.
        mUserToken = new UserToken(txtLogin.getText().toString().trim(),
                                   txtPassword.getText().toString().trim());

        // Hiding the form while the request runs keeps the register button from being tapped again
        // until a reply comes.
        showProgress(true, getString(R.string.txt_registering));

        new Thread(new Runnable() {
            @Override
            public void run() {
                final RegistrationResponse response = RestCommandMaker.register(mUserToken.login,
                                                                          mUserToken.password,
                                                                          txtPhone.getText().toString().trim());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply is treated as no connection: the token is dropped and the
                        // form restored so the user can retry.
                        if (response == null) {
                            mUserToken = null;
                            showProgress(false, "");
                            showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                            return;
                        }

                        // On success the token travels as a Serializable extra under ARG_TOKEN.
                        // finish removes this screen, so going back does not return to the filled
                        // form.
                        if (response.isSuccess()) {
                            Bundle data = new Bundle();
                            data.putSerializable(RegistrationConfirmActivity.ARG_TOKEN, mUserToken);
                            Intent intent = new Intent(RegistrationActivity.this, RegistrationConfirmActivity.class);
                            intent.putExtras(data);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // Every other failure restores the form and drops the token, then routes
                        // the server's status text to a field. Codes 1 and 4 mark the login, 2, 5
                        // and 7 mark both password fields, 3 marks the phone, 6 opens a dialog,
                        // and any other code shows no message.
                        showProgress(false, "");

                        mUserToken = null;

                        switch(response.ErrorCode) {
                            case 1:
                                txtLogin.setError(response.getStatus(RegistrationActivity.this));
                                break;
                            case 2:
                                txtPassword.setError(response.getStatus(RegistrationActivity.this));
                                txtPasswordConfirm.setError(response.getStatus(RegistrationActivity.this));
                                break;
                            case 3:
                                txtPhone.setError(response.getStatus(RegistrationActivity.this));
                                break;
                            case 4:
                                txtLogin.setError(response.getStatus(RegistrationActivity.this));
                                break;
                            case 5:
                                txtPassword.setError(response.getStatus(RegistrationActivity.this));
                                txtPasswordConfirm.setError(response.getStatus(RegistrationActivity.this));
                                break;
                            case 6:
                                showErrorDialog(response.getStatus(RegistrationActivity.this));
                                break;
                            case 7:
                                txtPassword.setError(response.getStatus(RegistrationActivity.this));
                                txtPasswordConfirm.setError(response.getStatus(RegistrationActivity.this));
                                break;
                        }
                    }
                });
            }
        }).start();
    }
}
