/*
 * Shows a list of ratings from 5 down to 1 and returns the tapped one to the caller. onCreate
 * reads the order id, the preselected rate and the current-order flag from the extras, then builds
 * a RatingArrayAdapter over the five values. itemClickListener puts the chosen value under
 * EXTRA_RATE with RESULT_OK and finishes. The back key and the back button both report
 * RESULT_CANCELED with no data.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class SetRatingActivity extends Activity
{
	public static final String EXTRA_ORDER_ID = "$order_id";
	/**
	 * Serves as both the input key for the preselected rate and the output key for the chosen one.
	 */
	public static final String EXTRA_RATE = "$rate";
	public static final String EXTRA_IS_CURRENT_ORDER = "$is_current_order";

	private RatingArrayAdapter ratingAdapter;
	private ListView listRatings;
	private final String TAG = SetRatingActivity.class.getSimpleName();
	private long orderId;
	private int preSelectedRate;
	private boolean isCurrentOrder;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(LocaleManager.setLocale(base));
        Log.d(TAG, "attachBaseContext");
    }

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position indexes the list [5, 4, 3, 2, 1], so the top row (position 0) yields 5
			// and the fifth row (position 4) yields 1.
			int pickedRating = ratingAdapter.getItem(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt(EXTRA_RATE, pickedRating);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Same pattern as the other screens: each override is applied only when ResourceManager finds
	 * it, and it runs after setContentView.
	 */
	private void loadUI()
	{
		Drawable drawable;

		drawable = ResourceManager.loadDrawable("ic_arrow_back_color");
		if (drawable != null)
			((ImageView) findViewById(R.id.btn_back)).setImageDrawable(drawable);

		String color;

		color = ResourceManager.getColor("color_primary");
		if (color != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				getWindow().setStatusBarColor(Color.parseColor(color));

			findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(color));
		}

		color = ResourceManager.getColor("color_accent_light");
		if (color != null)
			((TextView) findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(color));

		color = ResourceManager.getColor("color_neutral_light");
		if (color != null)
			findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(color));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the window do not close it, so the screen ends only through a pick or a
		// back action.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.rating_selection);

		loadUI();

		Bundle bundle = this.getIntent().getExtras();
		// Missing extras default to order id 0, rate 0 and not current.
		orderId = bundle.getLong(EXTRA_ORDER_ID, 0);
		preSelectedRate = bundle.getInt(EXTRA_RATE, 0);
		isCurrentOrder = bundle.getBoolean(EXTRA_IS_CURRENT_ORDER, false);
		listRatings = (ListView) findViewById(R.id.list_rates);
		// The values are added in descending order, so the best rating is listed first.
		ArrayList<Integer> ratings = new ArrayList<Integer>(Arrays.asList(5, 4, 3, 2, 1));
		ratingAdapter = new RatingArrayAdapter(SetRatingActivity.this, ratings);
		listRatings.setAdapter(ratingAdapter);
		listRatings.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		finish();
	}
	
	/**
	 * Sends no result Intent, so the caller gets null data; RepeatOrderActivity reads data only on
	 * RESULT_OK.
	 */
	public void click_btnBack(View v)
	{
		Log.d(TAG, "click_btnBack()");
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
