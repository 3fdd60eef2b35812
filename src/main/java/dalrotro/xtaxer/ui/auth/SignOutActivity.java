/*
 * Signs the user out: a tap hides the form behind a progress panel and calls the server's sign-out
 * on a worker thread, with the reply handled on the UI thread. Only a successful reply clears the
 * local session, by deleting the stored token file and emptying XConfiguration.key. It then
 * returns RESULT_OK and closes.
 */
package dalrotro.xtaxer.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.SignOutResponse;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Serializer;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;

public class SignOutActivity extends DranoDorBaseActivity {

    private final String TAG = SignOutActivity.class.getSimpleName();

    private ConstraintLayout layoutControls;
    private ConstraintLayout layoutProgress;
    private TextView txtProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_out);
        setTitle(R.string.label_signout);

        layoutControls = findViewById(R.id.layout_controls);
        layoutProgress = findViewById(R.id.layout_progress);
        txtProgress = findViewById(R.id.txt_progress);

        showProgress(false, "");

    }

    /**
     * Exactly one of the form and the progress panel is visible after each call; msg is shown only
     * while progress is on.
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

    public void onClick_SignOut(View view) {
        Log.d(TAG, "onClick_SignOut()");
        signOut();
    }

    private void signOut() {
        Log.d(TAG, "signOut");

        // The progress text reuses the sign-out label, and hiding the form stops repeat taps while
        // the request runs.
        showProgress(true, getString(R.string.label_signout));

        new Thread(new Runnable() {
            @Override
            public void run() {
                final SignOutResponse response = RestCommandMaker.signOut();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply is treated as no connection; the form is restored so
                        // sign-out can be tried again.
                        if (response == null) {
                            Log.d(TAG, "signOut");
                            showProgress(false, "");
                            showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                            return;
                        }

                        // Local sign-out happens only after the server reports success: the stored
                        // token file is deleted and the in-memory key is emptied.
                        if (response.isSuccess()) {
                            Log.d(TAG, "sign out success");

                            // delete token info from phone memory
                            Serializer.deleteFile(AppPaths.FILE_USER_TOKEN);

                            // clear token
                            XConfiguration.key = "";

                            // RESULT_OK tells a caller that started this screen for a result that
                            // sign-out succeeded; other outcomes keep this screen open and set no
                            // result.
                            setResult(Activity.RESULT_OK);
                            finish();
                            return;
                        }

                        // On a server failure the status is logged and shown in a dialog, with
                        // true as the second argument, while the progress panel stays visible.
                        Log.d(TAG, "sign out error = " + response.getStatus(SignOutActivity.this));

                        showErrorDialog(response.getStatus(SignOutActivity.this), true);
                    }
                });
            }
        }).start();
    }
}
