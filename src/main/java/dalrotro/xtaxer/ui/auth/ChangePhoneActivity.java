/*
 * Submits a new phone number, then hands off to ChangePhoneConfirmActivity to enter the
 * confirmation code. While the user types, a debounced Runnable rewrites the number in E.164 form,
 * using the country ISO code from CellNavigation. Submitting checks that the field is not blank,
 * sends the change on a background thread, and on success opens the confirmation screen for a
 * result. When that screen returns RESULT_OK, this activity passes RESULT_OK on to its own caller
 * and finishes.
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranodor.core.navigation.CellNavigation;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.ChangePhoneResponse;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class ChangePhoneActivity extends DranoDorBaseActivity {
    
    private final String TAG = ChangePhoneActivity.class.getSimpleName();
    
    // views
    private ConstraintLayout layoutControls;
    private ConstraintLayout layoutProgress;
    private TextView         txtProgress;

    private EditText        txtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_change_phone);

        layoutControls = findViewById(R.id.layout_controls);
        layoutProgress = findViewById(R.id.layout_progress);
        txtProgress = findViewById(R.id.txt_progress);
        txtPhone = findViewById(R.id.txt_phone);

        txtPhone.addTextChangedListener(mPhoneChangedListener);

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

    private boolean validateFields() {
        boolean result = true;
        if (TextUtils.isEmpty(txtPhone.getText().toString().trim())) {

            txtPhone.setError(getString(R.string.err_field_required));
            result = false;
        }
        return result;
    }

    public void onClick_changePhone(View view) {
        Log.d(TAG, "onClick_changePhone()");

        if (!validateFields()) {
            Log.w(TAG, "some fields missing");
            return;
        }

        requestPhoneChange();
    }

    private void requestPhoneChange() {
        Log.d(TAG, "requestPhoneChange()");

        showProgress(true, getString(R.string.txt_changing_phone));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the field as it stands now, so if the E.164 rewrite has already run, the
                // rewritten number is what gets sent.
                final ChangePhoneResponse response = RestCommandMaker.changePhone(txtPhone.getText().toString().trim());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            // no connection
                            showProgress(false, "");
                            showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                            return;
                        }

                        // The form is restored before branching, so it is visible again whether
                        // the change succeeded or failed.
                        showProgress(false, "");
                        if (response.isSuccess()) {
                            Log.w(TAG, "phone number successfully changed, launching confirmation activity");
                            // The confirmation screen is opened for a result so that
                            // onActivityResult can close this screen once the code is accepted.
                            startActivityForResult(new Intent(ChangePhoneActivity.this, ChangePhoneConfirmActivity.class), CODE_CONFIRM);

                        } else {
                            showErrorDialog(response.getStatus(ChangePhoneActivity.this));

                        }
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the confirmation screen closes this one and forwards the same
        // result; any other result, such as leaving that screen with Back, keeps the user here to
        // try again.
        if (requestCode == CODE_CONFIRM) {

            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    private Handler mHandler = new Handler();

    /**
     * Request code that onActivityResult uses to recognise the confirmation screen's reply.
     */
    private final int CODE_CONFIRM = 20002;

    private TextWatcher mPhoneChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // A blank field schedules nothing; a format pass that is already pending still runs
            // and stops at its own blank check.
            if (TextUtils.isEmpty(txtPhone.getText().toString().trim())) {
                return;
            }
            // Debounce: each edit cancels the pending format pass and posts it again, so
            // formatting happens once, 500 ms after the last keystroke.
            mHandler.removeCallbacks(mPhoneFormatRunnable);
            mHandler.postDelayed(mPhoneFormatRunnable, 500);

        }
    };

    private Runnable mPhoneFormatRunnable = new Runnable() {
        @Override
        public void run() {

            String phone = txtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                return;
            }

            // The ISO code is upper-cased before it is used as the region for
            // PhoneNumberUtils.formatNumberToE164.
            String iso = CellNavigation.getCountryIso(ChangePhoneActivity.this);
            iso = iso.toUpperCase();
            Log.d(TAG, "countryCode = " + iso);
            // A local number gains its country prefix; for example "0612345678" with region FR
            // becomes "+33612345678". A number that cannot be parsed gives null, which the isEmpty
            // test below skips, so the text is left as typed.
            String normalized = PhoneNumberUtils.formatNumberToE164(phone, iso);
            Log.d(TAG, "normalized = " + normalized);
            if (!TextUtils.isEmpty(normalized)) {
                // setText fires the watcher again and schedules another pass. On that pass the
                // text already equals the formatted value, so this test ends the loop after one
                // extra run.
                if (!normalized.equals(txtPhone.getText().toString().trim())) {
                    txtPhone.setText(normalized);
                }
            }

        }
    };
}
