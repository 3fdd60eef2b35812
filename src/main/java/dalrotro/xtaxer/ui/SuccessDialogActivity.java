/*
 * Shows a themed, title-less success message that can appear over the lock screen and closes
 * itself after three seconds. onCreate reads optional text from the EXTRA_INFO extra and posts
 * finishRunnable to the handler. The OK button, Back and the timeout each remove that pending
 * callback through shutdown before finishing, and onDestroy removes it too, so it cannot fire
 * after the activity is gone.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class SuccessDialogActivity extends Activity {
	/**
	 * Intent extra key for the message; without it, txt_info is left unchanged.
	 */
	static public final String EXTRA_INFO = "$info";

	private TextView txtInfo;

	/**
	 * Milliseconds before the dialog closes on its own.
	 */
	private static final long TIMEOUT = 3000;

	/**
	 * Created with the no-argument constructor during construction, so it posts to the looper of
	 * the thread that creates the activity.
	 */
	private final Handler handler = new Handler();
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			shutdown();
			finish();
		}
	};

	@Override
	protected void attachBaseContext(Context base) {
		// Resources are then resolved through the context that LocaleManager.setLocale returns.
		super.attachBaseContext(LocaleManager.setLocale(base));
	}

	private void loadUI() {
		String colorString;
		colorString = ResourceManager.getColor("color_primary");
		if (colorString != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				getWindow().setStatusBarColor(Color.parseColor(colorString));
			Button button = (Button) findViewById(R.id.btn_ok);
			button.setTextColor(Color.parseColor(colorString));
		}
		colorString = ResourceManager.getColor("color_accent");
		if (colorString != null) {
			TextView textView = (TextView) findViewById(R.id.txt_title);
			textView.setTextColor(Color.parseColor(colorString));
		}
		colorString = ResourceManager.getColor("color_neutral");
		if (colorString != null) {
			TextView textView = (TextView) findViewById(R.id.txt_info);
			textView.setTextColor(Color.parseColor(colorString));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_success);

		// Runs after setContentView because it looks up views from dialog_success.
		loadUI();

		// Taps outside the window do not dismiss it; it closes only through OK, Back or the
		// timeout.
		this.setFinishOnTouchOutside(false);

		// setShowWhenLocked exists from API 27 onward; older releases use the window flag instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			this.setShowWhenLocked(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		Bundle bundle = getIntent().getExtras();
		String info = null;
		if (bundle != null)
			info = bundle.getString(EXTRA_INFO);

		txtInfo = (TextView) findViewById(R.id.txt_info);
		if (info != null)
			txtInfo.setText(info);

		handler.postDelayed(finishRunnable, TIMEOUT);
	}

	@Override
	protected void onDestroy() {
		shutdown();
		super.onDestroy();
		finish();
	}

	@Override
	public void onBackPressed() {
		shutdown();
		finish();
	}

	private void shutdown() {
		handler.removeCallbacks(finishRunnable);
	}

	public void click_btnOk(View v) {
		shutdown();
		finish();
	}
}
