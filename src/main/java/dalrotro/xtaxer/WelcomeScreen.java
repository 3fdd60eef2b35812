/*
 * Splash activity that fills shared configuration and then hands off to ResourceLoaderActivity.
 * onCreate records the data directory, picks a screen-density suffix, and takes the company id and
 * optional logo either from launcher extras or from the package name. Loading needs
 * WRITE_EXTERNAL_STORAGE. Once it is granted, startProgramLoading deletes two legacy external
 * folders and checks connectivity, registering a CONNECTIVITY_ACTION receiver that retries when
 * offline. It then checks the network code and starts welcomeThread, which waits
 * WELCOME_SCREEN_DISPLAY ms before launching the loader and finishing. Status text reaches the UI
 * through a Handler message.
 */
package dalrotro.xtaxer;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranodor.core.companies.CompanyId;
import com.dranodor.core.navigation.CellNavigation;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalrotro.xtaxer.ui.ResourceLoaderActivity;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class WelcomeScreen extends DranoDorBaseActivity
{

    private final String TAG = "WelcomeScreen";

    /**
     * Request code that onRequestPermissionsResult matches to recognize this activity's permission
     * request.
     */
    private final int REQUEST_PERMISSIONS = 10002;

    /**
     * Launcher extra holding the company id as an int; 0 or absent means a normal launch.
     */
    private final String EXTRA_PACKAGE = "$package_id";
    /**
     * Launcher extra holding an encoded image used as a custom logo.
     */
    private final String EXTRA_LOGO = "$app_logo";

    private ImageView imgAppLogo;
    private TextView txtWelcomeState;

    /**
     * Milliseconds welcomeThread sleeps before handing off; 0 makes it launch
     * ResourceLoaderActivity with no sleep, as happens when launched with a company id extra.
     */
    private short WELCOME_SCREEN_DISPLAY = 300;

    /**
     * The Handler's what code for a status-text update; the message obj carries the string.
     */
    public final int MSG_DISPLAY_TEXT = 0x0001;

    /**
     * Null until startCheckingNetwork first runs; the null check there keeps it from creating and
     * registering a second receiver.
     */
    private BroadcastReceiver networkStateReceiver = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which is called further down in both branches.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // check api version and apply color to statusbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Window.setStatusBarColor exists from API 21 (LOLLIPOP).
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.xlightgray));
        }

        try {
                PackageInfo packageInfo =
                        getPackageManager().getPackageInfo(this.getPackageName(), 0);

                String dataDir =
					packageInfo.applicationInfo.dataDir;
                AppPaths.setAppDataDir(dataDir);
                Log.i(TAG, "app data dir = " + AppPaths.getAppDataDir());
                Log.i(TAG, "Launching CLICK_TAXI ver = " + packageInfo.versionName);

                // ResourceManager gets the same data directory plus the package name.
                ResourceManager.setAppDataDir(packageInfo.applicationInfo.dataDir, getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cannot get DRANODOR package info!");
		}

        Log.i(TAG, "===== Starting WELCOME SCREEN =====");

        // Sets XConfiguration.SCREEN_SUFFIX early in startup.
        determineScreenDensity();

        Bundle bundle = getIntent().getExtras();
        //Extract the data…

        boolean hasExtra = bundle != null && bundle.getInt(EXTRA_PACKAGE, 0) != 0;

        // hasExtra is true only when extras exist and EXTRA_PACKAGE is nonzero, so this branch
        // always has a usable id.
        if (hasExtra)
        {
            setContentView(R.layout.welcome_black);

            Log.d(TAG, "Found launcher parameters: " + bundle.toString());
            int id = bundle.getInt(EXTRA_PACKAGE, 0);

            if (id != 0)
            {
                Log.d(TAG, "Click Taxi is launched from packageId = " + id);

                // A launcher-supplied id removes the splash delay, so welcomeThread hands off at
                // once.
                WELCOME_SCREEN_DISPLAY = 0;
                XConfiguration.appCompId = id;
            }

            // The logo extra is optional; without it the layout's own image stays.
            byte[] byteImage = bundle.getByteArray(EXTRA_LOGO);

            if (byteImage != null)
            {
                Log.d(TAG, "Found custom logo");

                // decodeByteArray returns null for bytes it cannot decode; the view then shows no
                // image and appCustomLogo is null.
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);

                ImageView imageView = (ImageView)findViewById(R.id.img_app_logo);
                imageView.setImageBitmap(bitmap);

                XConfiguration.appCustomLogo = bitmap;
            }
        }
        else
        {
            Log.d(TAG, "No launcher parameters, true -= DranoDor =-");

            setContentView(R.layout.welcome_screen);

            imgAppLogo = (ImageView)findViewById(R.id.img_app_logo);
            // if no launcher parameters we should seek for launcher id from package name
            String packageName = getApplicationInfo().packageName;

            Log.w(TAG, "Found package name = " + packageName);

            // The logo resource is chosen from the package name.
            imgAppLogo.setImageResource(ResourceManager.getLogoResourceId(packageName));

            // calculate package id from the package name
            XConfiguration.appCompId = getAppCompPackageId();
            Log.d(TAG, "Setting app package id = " + XConfiguration.appCompId);
        }

        txtWelcomeState = (TextView) findViewById(R.id.text_welcome_state);

        // Loading starts here only if the storage permission is already granted; otherwise it
        // waits for the permission flow.
        startProgramLoadingFromAnotherThread();
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy()");
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets teardown proceed whether or not network monitoring ever
            // started.
            unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {
            // ignore - already unregistered
        }
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed(){
        Log.d(TAG, "onBackPressed()");
        try {
            unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {
            // ignore - already unregistered
        }
        // Unregisters the network receiver and finishes without calling super.onBackPressed.
        finish();
    }

    private void startProgramLoadingFromAnotherThread()
    {
        // Missing permission sends the flow through requestPermissions, which may prompt and
        // resumes loading in onRequestPermissionsResult.
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions();
        }
        else
        {
            // When the permission is already held, loading runs on a separate "LOAD_CT" thread.
            new Thread("LOAD_CT")
            {
                @Override
                public void run()
                {
                    startProgramLoading();
                }
            }.start();
        }
    }

    /**
     * Runs on whichever thread calls it: the LOAD_CT thread, or the main thread when reached from
     * the receiver or the permission callbacks. Each call repeats the folder deletion.
     */
    private void startProgramLoading()
    {
        // ================================================================================
        // BEGIN delete old dranodor storages (need WRITE_EXTERNAL_STORAGE permission first)
        Log.i(TAG, "delete deprecated storage");
        // Deleting external storage folders is why the storage permission is checked before this
        // runs.
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/clicktaxix/"));
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dranodor/"));
        // END delete old storages (need WRITE_EXTERNAL_STORAGE permission first)
        // ================================================================================

        if (!checkInternetConnection())
        {
            // Offline: the receiver registered by checkInternetConnection will call this method
            // again when connectivity changes.
            return;
        }

        if (!configure())
        {
            // A failed network-code check shows its message and stops without scheduling another
            // attempt.
            return;
        }

        // welcomeThread is one Thread object created with the activity and started here.
        welcomeThread.setName("WelcomeScreenThread");
        welcomeThread.start();
    }

    private boolean checkInternetConnection()
    {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Offline means no active network, or an active network that is unavailable or not
        // connected.
        if ((connManager.getActiveNetworkInfo() == null) ||
            (connManager.getActiveNetworkInfo() != null &&
              (           !connManager.getActiveNetworkInfo().isAvailable()
                       || !connManager.getActiveNetworkInfo().isConnected()
              )
            )
           )
        {
            // displayMessage posts through the Handler, so this is safe to call from the loading
            // thread.
            displayMessage(getString(R.string.msg_txt_no_internet));

            startCheckingNetwork();

            return false;
        }

        displayMessage(getString(R.string.txt_loading));

        // Once online, stops listening for connectivity changes.
        stopCheckingNetwork();

        return true;
    }

    private void startCheckingNetwork()
    {
        // register broadcast receiver and restart loading when connectivity changes
        if (networkStateReceiver == null)
        {
            Log.d(TAG, "startCheckingNetwork()");

            // Each CONNECTIVITY_ACTION broadcast reruns the whole loading sequence, including the
            // connectivity check, on the main thread.
            networkStateReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                    {
                        Log.w(TAG, "CONNECTIVITY_ACTION received!");

                        // check internet connection again and continue loading if connected
                        startProgramLoading();
                    }
                }
            };

            registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void stopCheckingNetwork()
    {
        Log.d(TAG, "stopCheckingNetwork()");

        // unregister receiver
        try {
            unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {
            // ignore - already unregistered
        }
    }

    private Thread welcomeThread = new Thread()
    {
        @Override
        public void run() {
            Log.i(TAG, "==========================================================================\n" +
                    "Starting XTAXER\n" +
                    "==========================================================================");
            // The zero-delay case skips the sleep and hands off immediately.
            if (WELCOME_SCREEN_DISPLAY == 0)
            {
                startActivity(new Intent(WelcomeScreen.this, ResourceLoaderActivity.class));
                finish();
                return;
            }

            try
            {
                sleep(WELCOME_SCREEN_DISPLAY);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            } finally
            {
                // In finally, so an interrupted sleep still moves on to ResourceLoaderActivity and
                // closes the splash.
                startActivity(new Intent(WelcomeScreen.this, ResourceLoaderActivity.class));
                finish();
            }
        }
    };

    /**
     * Resets XConfiguration, then fails with a message when CellNavigation.getNetMCC returns 0.
     */
    private boolean configure(){

        XConfiguration.clear();

        if(CellNavigation.getNetMCC(this) == 0)
        {
            displayMessage(getString(R.string.msg_err_no_network));
            return false;
        }

        return true;
    }

    private boolean isBalticAppInstalled()
    {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("lv.baltictaxi", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No BalticApp found", e);
        }
        return false;
    }

    /**
     * CompanyId maps the application's package name to the company id.
     */
    private int getAppCompPackageId()
    {
        return CompanyId.getAppCompPkgId(getApplicationInfo().packageName);
    }

    /**
     * Reads one boolean resource per density bucket and stores the suffix of the first true one,
     * checked from ldpi up to xxxhdpi. For example, only is_xhdpi true gives "_xhdpi"; none true
     * falls back to "_mdpi".
     */
    public void determineScreenDensity()
    {
        boolean is_ldpi     = getResources().getBoolean(R.bool.is_ldpi);
        boolean is_mdpi     = getResources().getBoolean(R.bool.is_mdpi);
        boolean is_hdpi     = getResources().getBoolean(R.bool.is_hdpi);
        boolean is_xhdpi    = getResources().getBoolean(R.bool.is_xhdpi);
        boolean is_xxhdpi   = getResources().getBoolean(R.bool.is_xxhdpi);
        boolean is_xxxhdpi  = getResources().getBoolean(R.bool.is_xxxhdpi);

        Log.d(TAG, "is_ldpi = "     + is_ldpi);
        Log.d(TAG, "is_mdpi = "     + is_mdpi);
        Log.d(TAG, "is_hdpi = "     + is_hdpi);
        Log.d(TAG, "is_xhdpi = "    + is_xhdpi);
        Log.d(TAG, "is_xxhdpi = "   + is_xxhdpi);
        Log.d(TAG, "is_xxxhdpi = "  + is_xxxhdpi);

        if (is_ldpi)
            XConfiguration.SCREEN_SUFFIX = "_ldpi";
        else if (is_mdpi)
            XConfiguration.SCREEN_SUFFIX = "_mdpi";
        else if (is_hdpi)
            XConfiguration.SCREEN_SUFFIX = "_hdpi";
        else if (is_xhdpi)
            XConfiguration.SCREEN_SUFFIX = "_xhdpi";
        else if (is_xxhdpi)
            XConfiguration.SCREEN_SUFFIX = "_xxhdpi";
        else if (is_xxxhdpi)
            XConfiguration.SCREEN_SUFFIX = "_xxxhdpi";
        else // default _mdpi
            XConfiguration.SCREEN_SUFFIX = "_mdpi";
    }

    public void adjustFontScale(Configuration configuration){
        Log.d(TAG, "adjusting font scale");
        if (configuration.fontScale != 1) {
            Log.w(TAG, "fontScale=" + configuration.fontScale);
            Log.w(TAG, "font too big. scale down...");

            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // fontScale was just set to 1, so scaledDensity becomes equal to density on this
            // activity's metrics.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().createConfigurationContext(configuration);
        } else {
            Log.d(TAG, "font scale adjustment not required scale = " + configuration.fontScale);
        }
        // The last three lines log the scale seen through the base and application contexts to
        // compare them after the change.
        Log.d(TAG, "font scale after adjustment = " + getBaseContext().getResources().getConfiguration().fontScale);
        Log.d(TAG, "base context scale = " + getBaseContext().getResources().getConfiguration().fontScale);
        Log.d(TAG, "app context scale = " + getApplicationContext().getResources().getConfiguration().fontScale);
    }

    /**
     * Posts text to the UI as a Handler message, so background threads can update txtWelcomeState.
     */
    private void displayMessage(String message){
        if(handler != null){
            handler.obtainMessage(MSG_DISPLAY_TEXT, message).sendToTarget();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity,
     * normally the main thread, so handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_DISPLAY_TEXT:{
                    // txtWelcomeState is assigned at the end of onCreate; status messages come
                    // only from loading started after that point.
                    txtWelcomeState.setText(msg.obj.toString());
                }break;
            }
        }
    };

    /**
     * The permission-rationale snackbar, kept so it can be replaced or dismissed later.
     */
    private Snackbar mSnackbar;

    /**
     * Collects the permissions not yet granted. If any needs a rationale, it shows an indefinite
     * snackbar whose action asks for them; otherwise it asks at once. With nothing missing,
     * loading starts directly on the calling thread.
     */
    private void requestPermissions()
    {
        Log.d(TAG, "checking permissions");

        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        final List<String> notGranted = new ArrayList<>();

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, permission + " is not granted!");
                notGranted.add(permission);
            }
        }

        if (notGranted.size() > 0)
        {
            boolean explanationRequired = false;
            for (String permission : notGranted) {
                // One permission needing a rationale is enough to show the snackbar, so the loop
                // stops at the first.
                if (explanationRequired || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    explanationRequired = true;
                    break;
                }
            }

            if (explanationRequired) {
                Log.d(TAG, "explanation required...");
                // Dismisses an earlier snackbar first so repeated calls don't stack them.
                if (mSnackbar != null && mSnackbar.isShown()) {
                    mSnackbar.dismiss();
                }

                mSnackbar = Snackbar.make(findViewById(R.id.layout_container),
                        getString(R.string.msg_grant_permissions), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.title_enable_permission), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The system request starts only when the user taps the snackbar
                                // action.
                                ActivityCompat.requestPermissions(WelcomeScreen.this, notGranted.toArray(new String[notGranted.size()]), REQUEST_PERMISSIONS);
                            }
                        });

                mSnackbar.show();
            } else {
                // request permission directly
                Log.d(TAG, "requesting...");

                ActivityCompat.requestPermissions(this, notGranted.toArray(new String[notGranted.size()]), REQUEST_PERMISSIONS);
            }
        }
        else {
            startProgramLoading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Empty results, as when the request is interrupted, count as not granted; otherwise
            // every entry must be granted.
            boolean allGranted = grantResults.length > 0;

            String deniedPermissions = "";

            for (int i = 0; i < permissions.length; ++i) {
                allGranted = allGranted && grantResults[i] == PackageManager.PERMISSION_GRANTED;

                // Each denied permission name is added followed by a newline, so a single denial
                // yields "android.permission.WRITE_EXTERNAL_STORAGE\n" for the dialog text.
                deniedPermissions +=  grantResults[i] == PackageManager.PERMISSION_GRANTED ? "" : permissions[i] + "\n";
            }

            if (allGranted) {
                Log.d(TAG, String.format("Permission %s granted!", permissions[0]));
                // Loading resumes on the main thread here.
                startProgramLoading();
            } else {
                Log.e(TAG, String.format("Permission %s NOT granted! Exit.", permissions.length > 0 ? permissions[0] : ""));

                if (mSnackbar != null){
                    mSnackbar.dismiss();
                }

                try {
                    unregisterReceiver(networkStateReceiver);
                } catch (IllegalArgumentException e) {
                    // ignore - already unregistered
                }

                AlertDialog.Builder builder;
                // The NeutralDialog style is used only when ResourceManager has a "color_primary"
                // color.
                if (ResourceManager.getColor("color_primary") != null) {
                    builder = new AlertDialog.Builder(this, R.style.NeutralDialog);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder
                    .setMessage("")
                    .setTitle(getString(android.R.string.dialog_alert_title))
                    .setMessage(getString(R.string.msg_please_grant_permissions_app, deniedPermissions))
                    .setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_alert))
                    .setNegativeButton(
                        getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        }
                );

                // The dialog can't be cancelled by back or outside touches, so its OK button,
                // which finishes the activity, is the only way out.
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. listFiles returns
     * null on I/O failure, and those children are skipped.
     */
    private void deleteRecursive(File fileOrDirectory)
    {
        Log.d(TAG, String.format("Delete recursive %s", fileOrDirectory.getName()));
        if (fileOrDirectory.isDirectory())
        {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }

        if (fileOrDirectory.delete())
        {
            Log.d(TAG, String.format("File %s deleted successfully", fileOrDirectory.getName()));
        }
        else
        {
            // Logging exists separates a missing path (false) from a failed delete of a present
            // file.
            Log.e(TAG, String.format("Error deleting %s, exists = %b", fileOrDirectory.getName(), fileOrDirectory.exists()));
        }
    }
}
