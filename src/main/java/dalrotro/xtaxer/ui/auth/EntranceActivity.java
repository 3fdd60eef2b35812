/*
 * Runs the start-up sign-in sequence. It shows an error first if one was passed in, then loads a
 * passed-in or saved UserToken. Next it fetches a Firebase instance token for push notifications
 * and reads the last known location, asking for location permissions if needed. Finally it calls
 * RestCommandMaker.enterToSystem and, on success, requestProfile, then opens DranoDorActivity. The
 * steps must run in this order because each one needs state the previous one set: mUserToken, then
 * mPushNotification, then the location. Network calls run on plain threads and hand results back
 * with runOnUiThread, while showProgress and showError switch one shared progress/error layout
 * pair.
 */
package dalrotro.xtaxer.ui.auth;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranodor.core.navigation.CellNavigation;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.EntranceToSystemResponse;
import com.dranodor.core.netrest.commands.GetProfileResponse;
import com.dranodor.core.netrest.structures.PushNotification;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.UserToken;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Serializer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

import dalrotro.xtaxer.DranoDorActivity;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;
import dalrotro.xtaxer.utils.LocaleManager;

public class EntranceActivity extends DranoDorBaseActivity {

    /**
     * TAG
     */
    private final String TAG = EntranceActivity.class.getSimpleName();

    /**
     * Bundle arguments
     */
    public static final String ARG_TOKEN = "$token";
    /**
     * Boolean extra: when true, the token is written to AppPaths.FILE_USER_TOKEN, but only after
     * the server accepts the entrance.
     */
    public static final String ARG_REMEMBER = "$remember";
    /**
     * A non-empty string extra makes onCreate show this message for 3000 ms and then retry the
     * sign-in sequence, instead of starting at once.
     */
    public static final String ARG_ERRMSG = "$errmsg";

    /**
     * Locations management
     */
    private final int REQUEST_PERMISSIONS = 10004;

    /**
     * Holders
     */
    private ConstraintLayout layoutProgress;
    private ConstraintLayout layoutError;
    private TextView txtProgress;
    private TextView txtError;
    /**
     * Rationale snackbar from requestRequiredPermissions. It is kept here so later permission
     * requests and permission results can dismiss it.
     */
    private Snackbar mSnackbar;

    /**
     * User info
     */
    private UserToken mUserToken;
    /**
     * Set only from ARG_REMEMBER in onCreate. It stays false when the activity starts with an
     * error message, because that path returns before reading it.
     */
    private boolean mRememberToken = false;

    /**
     * PushNotification
     */
    private PushNotification mPushNotification;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance);

        layoutProgress = findViewById(R.id.layout_progress);
        layoutError = findViewById(R.id.layout_error);
        txtProgress = findViewById(R.id.txt_progress);
        txtError = findViewById(R.id.txt_error);

        // Extras are optional. A null bundle skips both the error path and the remember flag.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String sErrMsg = bundle.getString(ARG_ERRMSG, "");
            if (!TextUtils.isEmpty(sErrMsg)) {
                Log.w(TAG, "start with error mesage = " + sErrMsg);
                // The return is needed because startWithError schedules its own retry, and going
                // on here would start a second sign-in sequence.
                startWithError(sErrMsg);
                return;
            }
        }

        /**
        * load user
        * */
        showProgress(getString(R.string.msg_loading_user));
        // The ARG_TOKEN extra takes precedence over the saved file; see loadUserToken.
        mUserToken = loadUserToken();
        if (bundle != null) {
            mRememberToken = bundle.getBoolean(ARG_REMEMBER, false);
        }

        /**
         * check
         * */
        if (mUserToken == null) {
            //open auth activity
            Log.w(TAG, "No user token found!");
            // With no token there is nothing to sign in with, so the user is sent to
            // AuthorizationActivity and this activity closes.
            startActivity(new Intent(EntranceActivity.this, AuthorizationActivity.class));
            finish();
            return;
        }

        /**
         * authorise on the server
         * */
        getFirebaseToken();

    }

    /**
     * Returns the UserToken from the ARG_TOKEN extra if there is one, otherwise whatever
     * Serializer.load reads from AppPaths.FILE_USER_TOKEN. The result is null when neither source
     * gives a token.
     */
    private UserToken loadUserToken() {
        UserToken userToken = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getSerializable(ARG_TOKEN) != null) {
                userToken = (UserToken) bundle.getSerializable(ARG_TOKEN);
            }
        }
        if (userToken == null) {
            userToken = (UserToken) Serializer.load(AppPaths.FILE_USER_TOKEN);
        }

        return userToken;
    }

    /**
     * The first asynchronous step: it only registers a completion listener and returns, and the
     * rest of the sequence continues from that callback. It is also the restart point for the
     * try-again button and the delayed retry.
     */
    private void getFirebaseToken() {
        showProgress(getString(R.string.msg_loading_user));
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed or empty result stops the sequence on the error layout, where the
                // try-again button can restart it from here.
                if (!task.isSuccessful()) {
                    Log.e(TAG, "getInstanceId failed", task.getException());
                    showError("getInstanceId failed");
                    return;
                }

                // Get new Instance ID token
                if (task.getResult() == null) {
                    Log.e(TAG, "getInstanceId failed, result = null");
                    showError("getInstanceId failed, result = null");
                    return;
                }

                String token = task.getResult().getToken();
                // mPushNotification is rebuilt on every attempt and later sent with enterToSystem,
                // so it must be set before waitForGpsLocation leads to enter.
                mPushNotification = new PushNotification();
                mPushNotification.Token = token;
                mPushNotification.Application = getPackageName();

                /**
                 * get last known gps location
                 * */
                waitForGpsLocation();

            }
        });
    }

    /**
     * Signs in with the stored login and password, the location (null when none was available),
     * the network MCC from CellNavigation and mPushNotification. The request runs on a new thread,
     * and its ErrorCode is handled back on the UI thread.
     */
    private void enter(final Location location) {
        //check user credentials
        Log.d(TAG, "loading user");
        // Checked again because the delayed retry in startWithError reloads mUserToken and reaches
        // this point without a null check of its own.
        if (mUserToken == null) {
            //open auth activity
            Log.w(TAG, "No user token found!");
            startActivity(new Intent(EntranceActivity.this, AuthorizationActivity.class));
            finish();
            return;
        }

        Log.d(TAG, "signing in");
        showProgress(getString(R.string.msg_signing_in));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EntranceToSystemResponse response =
                        RestCommandMaker.enterToSystem(mUserToken.login, mUserToken.password, location, CellNavigation.getNetMCC(EntranceActivity.this), mPushNotification);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response is treated as no connection, and the try-again button
                        // stays visible.
                        if (response == null) {
                            showError(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                        } else {
                            switch (response.ErrorCode) {
                                // ErrorCode 0 is the only success case and goes on to the profile
                                // request.
                                case 0: {
                                    processSuccessfulEntrance(response);
                                    break;
                                }
                                default: {
                                    switch (response.ErrorCode) {
                                        // Codes 1 to 3 hide the try-again button, show the server
                                        // status and send the user to AuthorizationActivity after
                                        // 3000 ms. Any other nonzero code only shows the status
                                        // and leaves retry available.
                                        case 1:
                                        case 2:
                                        case 3: {
                                            showError(response.getStatus(EntranceActivity.this));
                                            findViewById(R.id.btn_try_again).setVisibility(View.GONE);
                                            // The Handler is created on the UI thread inside
                                            // runOnUiThread, so the delayed runnable also runs on
                                            // the UI thread.
                                            android.os.Handler handler = new android.os.Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startActivity(new Intent(EntranceActivity.this, AuthorizationActivity.class));
                                                    finish();
                                                }
                                            }, 3000L);

                                            return;
                                        }
                                        default: {
                                            showError(response.getStatus(EntranceActivity.this));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Second stage after a successful entrance. It persists the token if asked to, passes the
     * response to RestCommandParser, then requests the profile on a background thread.
     */
    private void processSuccessfulEntrance(EntranceToSystemResponse response) {
        Log.d(TAG, "processSuccessfulEntrance");
        //save user
        if (mRememberToken) {
            Log.d(TAG, "save user token");
            // The token is saved only after the server has accepted the credentials, so this path
            // never writes a rejected token to the file.
            Serializer.save(mUserToken, AppPaths.FILE_USER_TOKEN);
        }

        RestCommandParser.processEntranceToSystem(response);

        //load profile
        showProgress(getString(R.string.msg_requesting_profile));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GetProfileResponse profileResponse = RestCommandMaker.requestProfile();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (profileResponse == null) {
                            showError(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                        } else {
                            // On success, the profile's language, when not empty, is applied
                            // through LocaleManager before DranoDorActivity is started.
                            if (profileResponse.isSuccess()) {
                                //open main activity
                                if (profileResponse.ProfileV2 != null) {
                                    if (!TextUtils.isEmpty(profileResponse.ProfileV2.Language)) {
                                        LocaleManager.setNewLocale(EntranceActivity.this, profileResponse.ProfileV2.Language);
                                    }
                                }
                                startActivity(new Intent(EntranceActivity.this, DranoDorActivity.class));
                                finish();
                            } else {
                                // A failed profile request is handled like rejected credentials:
                                // the status is shown, retry is hidden, and AuthorizationActivity
                                // opens after 3000 ms.
                                showError(profileResponse.getStatus(EntranceActivity.this));
                                findViewById(R.id.btn_try_again).setVisibility(View.GONE);
                                android.os.Handler handler = new android.os.Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(EntranceActivity.this, AuthorizationActivity.class));
                                        finish();
                                    }
                                }, 3000L);
                            }
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * The progress and error layouts never show together, because showProgress and showError each
     * hide the other one.
     */
    private void showProgress(String message) {
        layoutError.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        txtProgress.setText(message);
    }

    private void showError(String message) {
        layoutError.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
        txtError.setText(message);
    }

    /**
     * Shows the passed message for 3000 ms with retry hidden. It then repeats onCreate's loading
     * steps but skips onCreate's null-token check, which leaves that case to enter.
     */
    private void startWithError(String sErrMsg) {
        showError(sErrMsg);
        findViewById(R.id.btn_try_again).setVisibility(View.GONE);
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(getString(R.string.msg_loading_user));
                mUserToken = loadUserToken();
                getFirebaseToken();
            }
        }, 3000L);
    }

    /**
     * Bound from the layout's try-again button. It restarts at the Firebase step with the current
     * mUserToken and does not reload it.
     */
    public void onClick_tryAgain(View view) {
        getFirebaseToken();
    }

    /**
     * locations managing code
     */
    private void waitForGpsLocation() {
        // Both fine and coarse location must be granted. Otherwise permissions are requested, and
        // the sequence resumes from onRequestPermissionsResult.
        Log.d(TAG, "waitForGpsLocation");
        showProgress(getString(R.string.msg_waiting_for_gps));
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Permissions ok, we get last location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation can succeed with a null location. enter is called either way, and a
            // failure also continues with null, so a missing location never blocks sign-in.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    showProgress(getString(R.string.msg_gps_update_received));
                    enter(location);
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "failed to get last known location", e);
                    enter(null);
                }
            });
        } else {
            Log.e(TAG, "no permission");
            requestRequiredPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored.
        if (requestCode == REQUEST_PERMISSIONS) {

            // An empty grantResults array starts the flag at false, so that case counts as denied.
            boolean bRequestWasSuccessful = grantResults.length > 0;
            String sMissedPermissinos = "";

            // Collects each denied permission name followed by a newline, for the log and the
            // dialog. For example, denying only coarse location leaves just that permission's name
            // and one newline.
            for (int i = 0; i < permissions.length; i++) {
                bRequestWasSuccessful = bRequestWasSuccessful && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                sMissedPermissinos += grantResults[i] == PackageManager.PERMISSION_GRANTED ? "" : permissions[i] + "\n";
            }

            /**
             * if all granted - wait for location
             */
            if (bRequestWasSuccessful) {
                Log.d(TAG, String.format("Permission %s granted!", permissions[0]));
                if (mSnackbar != null) mSnackbar.dismiss();
                // With everything granted, the snackbar is dismissed and the location step runs
                // again, this time passing its permission check.
                waitForGpsLocation();
            } else {
                Log.e(TAG, String.format("Permission %s NOT granted! Exit.", sMissedPermissinos.trim()));
                // On denial the main container is hidden and a dialog is shown that back and
                // outside touches cannot cancel. Its OK button finishes the activity.
                findViewById(R.id.layout_main_container).setVisibility(View.GONE);
                if (mSnackbar != null) mSnackbar.dismiss();
                shutdown();

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(android.R.string.dialog_alert_title))
                        .setMessage(getString(R.string.msg_please_grant_permissions_app, sMissedPermissinos))
                        .setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_alert))
                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                Dialog dialog = alert.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    private void shutdown() {

    }

    /**
     * Requests only the location permissions not yet granted, in one call with
     * REQUEST_PERMISSIONS, so the answer comes back to onRequestPermissionsResult.
     */
    private void requestRequiredPermissions() {
        Log.d(TAG, "checking permissions");
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, p + " is not granted!");
                listPermissionsNeeded.add(p);
            }
        }
        if (listPermissionsNeeded.size() > 0) {
            // Becomes true as soon as any needed permission asks for a rationale, and stays true
            // for the rest of the loop.
            boolean bShowRationale = false;
            for (String needPermission : listPermissionsNeeded) {
                bShowRationale = bShowRationale ? bShowRationale : ActivityCompat.shouldShowRequestPermissionRationale(this, needPermission);
            }
            //here we should substantiate why we need that permission
            if (bShowRationale) {
                Log.d(TAG, "explanation required...");
                // A snackbar already on screen is replaced rather than stacked. The new one's
                // action repeats the same permission request.
                if (mSnackbar != null && mSnackbar.isShown()) {
                    mSnackbar.dismiss();
                }
                mSnackbar = Snackbar.make(findViewById(R.id.layout_main_container), getString(R.string.msg_grant_permissions), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.title_enable_permission), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(EntranceActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSIONS);
                            }
                        });
                mSnackbar.show();
            }
            //no else < go forward without enough information
            Log.d(TAG, "requesting...");
            // Runs whether or not the rationale snackbar was shown.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSIONS);
        }
    }


}
