/*
 * Shows a modal error message whose title and info text come from optional intent extras, themed
 * through ResourceManager and shown over the lock screen. onCreate posts a timed finish on its own
 * Handler, so the dialog closes by itself after ten seconds unless the user closes it first. The
 * back key, the close button and onDestroy all call shutdown, which cancels that pending finish.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class ErrorDialogActivity extends Activity
{
	private TextView txtInfo;
	private TextView txtTitle;
	
	private final Handler handler = new Handler();
	/**
	 * Auto-close delay in milliseconds: 10 * 1000 = 10000.
	 */
	private static final long TIMEOUT = 10 * 1000L; //10 secs
	/**
	 * Kept in a field so the same instance that onCreate posts can be removed later by
	 * removeCallbacks.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run()
		{
			finish();
		}
	};
	
	public static final String EXTRA_INFO = "$info";
	public static final String EXTRA_TITLE = "$title";
	
	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}

	private void loadUI()
	{
		String color;
		
		color = ResourceManager.getColor("color_accent");
		if (color != null) ((TextView) findViewById(R.id.txt_title)).setTextColor(Color.parseColor(color));
		
		color = ResourceManager.getColor("color_neutral");
		if (color != null) ((TextView) findViewById(R.id.txt_info)).setTextColor(Color.parseColor(color));
		
		color = ResourceManager.getColor("color_primary");
		if (color != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(Color.parseColor(color));
			((Button) findViewById(R.id.btn_ok)).setTextColor(Color.parseColor(color));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/* Create the dialog */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_error);
		loadUI();
		
		// Touches outside the window do not dismiss it, so only the button, the back key or the
		// timeout closes it.
		setFinishOnTouchOutside(false);
		
		//ON TOP OF THE KEYGUARD
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			// API 27 and later use setShowWhenLocked; older versions fall back to the window flag
			// that has the same effect.
			setShowWhenLocked(true);
		}
		else
		{
			//noinspection deprecation
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		String title = "";
		String info = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// getString returns null when no title was supplied; TextUtils.isEmpty treats null as
			// empty, so the layout's default title stays.
			title = extras.getString(EXTRA_TITLE);
			// Defaults to an empty string when the extra is absent, so the info view is cleared
			// rather than left with layout text.
			info = extras.getString(EXTRA_INFO, "");
		}

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtInfo = (TextView) findViewById(R.id.txt_info);

		if (!TextUtils.isEmpty(title)) txtTitle.setText(title);
		if (info != null) txtInfo.setText(info);

		// Starts the auto-close countdown once the dialog is on screen.
		handler.postDelayed(finishRunnable, TIMEOUT);
	}
	
	@Override
	protected void onDestroy()
	{
		shutdown();
		super.onDestroy();
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		shutdown();
		finish();
	}
	
	private void shutdown()
	{
		// Cancels the pending timed finish so it cannot run after the dialog has already been
		// closed.
		handler.removeCallbacks(finishRunnable);
	}

	public void click_btnClose(View v)
	{
		shutdown();
		finish();
	}
}
