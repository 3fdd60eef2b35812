/*
 * Shows the menu for a signed-in user and opens the screen behind each row. onCreate themes the
 * icons and colours through loadUI, shows the ride-sharing row when CompanyManager allows it, and
 * asks for the user's profile on a background thread. Each row handler logs an analytics event
 * through the application and starts its screen. History, ride-sharing and sign-out are started
 * for a result, and onActivityResult uses that result either to close this menu or to pass a code
 * back to whoever opened it.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.RideSharingOrdersActivity;
import dalrotro.xtaxer.ui.auth.SignOutActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class MainMenuRegisteredActivity extends Activity
{
    /**
     * Tag passed to every Log call in this class.
     */
    private final String TAG = MainMenuRegisteredActivity.class.getSimpleName();

    private final int CODE_REG = 100;
    private final int CODE_HISTORY = 300;
    private final int CODE_SIGN_OUT = 301;

    /**
     * Set as this activity's result after SignOutActivity returns RESULT_OK, so the caller can
     * tell a sign-out apart from an ordinary close, which sets no result.
     */
    public static final int RESULT_SIGNED_OUT = 666;

    private Handler handler;

    public MainMenuRegisteredActivity()
    {
        handler = new CmdHandler();
	}

    private class CmdHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

            }
        }
    }

    /**
     * Looks up each theme drawable and colour by name and applies it only when ResourceManager
     * returns non-null, so any missing entry leaves the layout's default in place. Because it
     * calls findViewById, it must run after setContentView.
     */
    private void loadUI()
    {
        Drawable btnLeft = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (btnLeft != null)
        {
            ((ImageView)findViewById(R.id.btn_back)).setImageDrawable(btnLeft);
        }

        Drawable profile = ResourceManager.loadDrawable("ic_menu_profile");
        if (profile != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_profile)).setImageDrawable(profile);
        }

        Drawable myCards = ResourceManager.loadDrawable("ic_menu_mycards");
        if (myCards != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_mycards)).setImageDrawable(myCards);
        }

        Drawable history = ResourceManager.loadDrawable("ic_menu_history");
        if (history != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_history)).setImageDrawable(history);
        }

        Drawable rso = ResourceManager.loadDrawable("ic_menu_rso");
        if (rso != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_rso)).setImageDrawable(rso);
        }

        Drawable settings = ResourceManager.loadDrawable("ic_menu_settings");
        if (settings != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_settings)).setImageDrawable(settings);
        }

        Drawable about = ResourceManager.loadDrawable("ic_menu_about");
        if (about != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_about)).setImageDrawable(about);
        }

        Drawable signout = ResourceManager.loadDrawable("ic_menu_signout");
        if (signout != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_signout)).setImageDrawable(signout);
        }

        // One arrow drawable is shared by the arrow views of all seven rows.
        Drawable arrow = ResourceManager.loadDrawable("ic_arrow_next");
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_profile_arrow)).setImageDrawable(arrow);
        }
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_mycards_arrow)).setImageDrawable(arrow);
        }
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_history_arrow)).setImageDrawable(arrow);
        }
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_rso_arrow)).setImageDrawable(arrow);
        }
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_settings_arrow)).setImageDrawable(arrow);
        }
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_about_arrow)).setImageDrawable(arrow);
        }
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_menu_signout_arrow)).setImageDrawable(arrow);
        }

        String color = ResourceManager.getColor("color_primary");
        if (color != null)
        {
            // setStatusBarColor exists only from API 21, so older devices get only the top bar
            // tinted. Color.parseColor throws IllegalArgumentException on a string it cannot
            // parse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(Color.parseColor(color));
            findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(color));
        }

        color = ResourceManager.getColor("color_accent_light");
        if (color != null)
        {
            ((TextView)findViewById(R.id.txt_title)).setTextColor(Color.parseColor(color));
        }

        // The same accent colour is applied to all seven row labels.
        color = ResourceManager.getColor("color_accent");
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_profile)).setTextColor(Color.parseColor(color));
        }
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_my_cards)).setTextColor(Color.parseColor(color));
        }
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_order_history)).setTextColor(Color.parseColor(color));
        }
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_rso)).setTextColor(Color.parseColor(color));
        }
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_settings)).setTextColor(Color.parseColor(color));
        }
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_about)).setTextColor(Color.parseColor(color));
        }
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_signout)).setTextColor(Color.parseColor(color));
        }

        color = ResourceManager.getColor("color_neutral_light");
        if (color != null)
        {
            findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(color));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; the reverse
        // order throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_menu_reg);

        loadUI();

        // Without RSO support, the row and its spacer keep whatever visibility the layout gives
        // them.
        if (CompanyManager.hasRsoSupport())
        {
            Log.d(TAG, "Enabling RSO menu item...");
            findViewById(R.id.layout_rso).setVisibility(View.VISIBLE);
            findViewById(R.id.spacer_rso).setVisibility(View.VISIBLE);
        }

        requestProfile();
    }

    /**
     * Runs RestCommandMaker.requestProfile on a new plain thread so the call stays off the main
     * thread. This class handles no reply to it.
     */
    private void requestProfile()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                RestCommandMaker.requestProfile();
            }
        };

        Thread thread = new Thread(task);
        thread.start();
    }

    private void shutdown()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        shutdown();
        finish();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Each click_ method has the public (View) signature that layout onClick bindings require.
     */
    public void click_btnBack(View v)
    {
        Log.d(TAG, "click_btnBack()");
        shutdown();
        finish();
    }

    public void click_btnProfile(View v)
    {
        Log.d(TAG, "click_btnProfile()");
        shutdown();
        sendGoogleAnalyticsEvent("menu_profile");
        // Started without a request code, so this menu stays open underneath and gets no result
        // back.
        Intent i = new Intent(MainMenuRegisteredActivity.this, ProfileDetailsActivity.class);
        startActivity(i);
    }

    public void click_btnOrderHistory(View v)
    {
        Log.d(TAG, "click_btnOrderHistory()");
        shutdown();
        sendGoogleAnalyticsEvent("menu_history");
        Intent i = new Intent(MainMenuRegisteredActivity.this, OrderHistoryActivity.class);
        // Started for CODE_HISTORY; onActivityResult decides from the result whether this menu
        // closes.
        startActivityForResult(i, CODE_HISTORY);
    }

    public void click_btnMyCards(View v)
    {
        Log.d(TAG, "click_btnMyCards()");
        shutdown();
        sendGoogleAnalyticsEvent("menu_cards");
        Intent i = new Intent(MainMenuRegisteredActivity.this, MyCardsActivity.class);
        startActivity(i);
    }

    public void click_btnSettings(View v)
    {
        Log.d(TAG, "click_btnSettings()");
        shutdown();
        sendGoogleAnalyticsEvent("menu_settings");
        Intent i = new Intent(MainMenuRegisteredActivity.this, SettingsActivity.class);
        startActivity(i);
    }

    /**
     * Unlike the other rows, this one does not call shutdown before leaving.
     */
    public void click_btnAbout(View v)
    {
        Log.d(TAG, "click_btnAbout()");
        sendGoogleAnalyticsEvent("menu_about");

        Bundle bndl = new Bundle();
        // Marks the licence screen as read-only through the "$readonly" extra.
        bndl.putBoolean("$readonly", true);
        Intent i = new Intent(MainMenuRegisteredActivity.this, LicenceActivity.class);
        i.putExtras(bndl);
        startActivity(i);
    }

    public void click_btnRSO(View v)
    {
        Log.d(TAG, "click_btnRSO()");
        shutdown();
        sendGoogleAnalyticsEvent("menu_rso");

        Intent i = new Intent(MainMenuRegisteredActivity.this, RideSharingOrdersActivity.class);
        // Reuses CODE_HISTORY, so ride-sharing results take the same branch as history. This is
        // how RESULT_CREATE reaches the caller.
        startActivityForResult(i, CODE_HISTORY);
    }

    public void click_btnSignOut(View v)
    {
        Log.d(TAG, "click_btnSignOut()");
        Intent i = new Intent(MainMenuRegisteredActivity.this, SignOutActivity.class);
        // Sends no analytics event. The menu closes only if sign-out reports RESULT_OK.
        startActivityForResult(i, CODE_SIGN_OUT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult()");

        // CODE_REG finishes whatever the resultCode is.
        switch (requestCode)
        {
            case CODE_REG:
            {
                finish();
                break;
            }
            case CODE_HISTORY:
            {
                // RESULT_OK closes only this menu. RESULT_CREATE is also handed up to the caller
                // through setResult before closing. Any other code, including RESULT_CANCELED,
                // keeps the menu open.
                if (resultCode == Activity.RESULT_OK)
                {
                    shutdown();
                    finish();
                }
                else if (resultCode == RideSharingOrdersActivity.RESULT_CREATE)
                {
                    setResult(resultCode);
                    shutdown();
                    finish();
                }
                break;
            }
            case CODE_SIGN_OUT:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // For example, SignOutActivity returns RESULT_OK, so this menu finishes with
                    // result 666 and the caller receives RESULT_SIGNED_OUT. Any other result, such
                    // as a cancelled sign-out, leaves the menu open with no result set.
                    setResult(RESULT_SIGNED_OUT);
                    shutdown();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Writes the event name to the debug log, then forwards it to the application's
     * logFirebaseEvent together with this activity.
     */
    private void sendGoogleAnalyticsEvent(String eventName)
    {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", eventName));
        // The cast requires the application class to be DranoDorApplication; otherwise it throws
        // ClassCastException.
        DranoDorApplication application = (DranoDorApplication)getApplication();
        application.logFirebaseEvent(this, eventName);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with the locale from LocaleManager before the framework uses it.
        // attachBaseContext runs before onCreate, so every string and resource loaded later uses
        // that locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }
}
