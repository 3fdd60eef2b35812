/*
 * Collects a login and password, checks that neither is blank, and passes them to EntranceActivity
 * as a UserToken together with the state of the remember checkbox, then closes itself. It also
 * offers two side routes. Password recovery opens on top of this screen. Account creation first
 * shows LicenceActivity for a result, and only on RESULT_OK replaces this screen with
 * RegistrationActivity.
 */
package dalrotro.xtaxer.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dranodor.core.preferences.UserToken;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.LicenceActivity;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class AuthorizationActivity extends DranoDorBaseActivity {


    private final String TAG = AuthorizationActivity.class.getSimpleName();

    // views
    private EditText        txtLogin;
    private EditText        txtPassword;
    private CheckBox        checkRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authorization);
       
        txtLogin = (EditText)findViewById(R.id.txt_login);
        txtPassword = (EditText)findViewById(R.id.txt_password);
        checkRemember = (CheckBox)findViewById(R.id.check_remember);

    }


    /**
     * Runs every check instead of stopping at the first failure, so both blank-field errors appear
     * together; text made only of whitespace counts as blank.
     */
    private boolean validateFields() {
        boolean result = true;
        if (TextUtils.isEmpty(txtLogin.getText().toString().trim())) {

            txtLogin.setError(getString(R.string.err_field_required));
            result = false;
        }
        if (TextUtils.isEmpty(txtPassword.getText().toString().trim())) {

            txtPassword.setError(getString(R.string.err_field_required));
            result = false;
        }
        return result;
    }

    public void onClick_signIn(View view) {
        Log.d(TAG, "onClick_signIn");

        if (!validateFields()) {
            Log.w(TAG, "some fields missing");
            return;
        }

        // Both values are trimmed, matching the check in validateFields, so a login typed as " bob
        // " is sent as "bob".
        UserToken userToken = new UserToken(txtLogin.getText().toString().trim(), txtPassword.getText().toString().trim());

        Bundle bundle = new Bundle();
        bundle.putSerializable(EntranceActivity.ARG_TOKEN, userToken);
        bundle.putBoolean(EntranceActivity.ARG_REMEMBER, checkRemember.isChecked());

        Intent intent = new Intent(this, EntranceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so Back from EntranceActivity
        // does not return to the login form.
        finish();
    }

    public void onClick_createNewAccount(View view) {

        Log.d(TAG, "onClick_createNewAccount");
        Intent intent = new Intent(this, LicenceActivity.class);
        startActivityForResult(intent, CODE_LICENCE);
    }

    public void onClick_forgotPassword(View view) {

        Log.d(TAG, "onClick_createNewAccount");
        Intent intent = new Intent(this, PasswordRecoveryActivity.class);
        startActivity(intent);
    }

    /**
     * Request code that links the LicenceActivity result back to onActivityResult.
     */
    private final int CODE_LICENCE = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a licence screen that returns without RESULT_OK, leaves the
        // user here on the sign-in form.
        if (requestCode == CODE_LICENCE) {
            if (resultCode == RESULT_OK) {

                finish();

                Intent intent = new Intent(this, RegistrationActivity.class);
                startActivity(intent);
            }
        }

    }
}
