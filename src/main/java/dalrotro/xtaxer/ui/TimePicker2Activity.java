/*
 * Lets the user pick an order time, either now or a chosen date followed by a time, and returns it
 * to the caller. The activity holds one Calendar that both picker fragments read to seed their
 * dialogs and that onDateSet and onTimeSet write back into. Each write is checked against a lower
 * bound of one minute from now and an upper bound of 72 hours from now; a failure shows
 * ErrorDialogActivity and moves the highlight back to the now row. The flow runs from
 * click_btnSelectTime to the date dialog, then to a time dialog opened from onDateSet, and
 * isDateChanged tracks how far that flow got.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class TimePicker2Activity
		extends
		FragmentActivity
		implements
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {
	/**
	 * Result extra key; its value is the java.util.Date from calendar.getTime().
	 */
	static public final String EXTRA_DATETIME = "$datetime";

	private final String TAG = TimePicker2Activity.class.getSimpleName();

	/**
	 * Minutes added to now before rounding up, when a too-early time is replaced.
	 */
	private static final int ORDER_TIME_GAP_MINUTE = 2;

	private boolean timeChanged = false;
	private boolean timeScrolled = false;

	private LinearLayout layoutTimeUrgent;
	private LinearLayout layoutTimeSelect;

	private TextView textDate = null;
	private TextView textTime = null;

	/**
	 * Always 24-hour HH:mm, whatever the device setting, unlike the time dialog, which follows
	 * is24HourFormat.
	 */
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private DateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault());

	/**
	 * Single selection state, shared with the picker fragments through getCalendar; every handler
	 * changes it in place.
	 */
	private Calendar calendar = null;

	/**
	 * False after click_btnSelectTime and after a valid date opens the time dialog; true once
	 * onTimeSet has run or a date failed validation. It gates onDateSet, onTimeSet and whether
	 * click_btnDone reports RESULT_OK.
	 */
	private boolean isDateChanged = false;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleManager.setLocale(base));
	}

	private void loadUI() {
		Drawable drawable;
		drawable = ResourceManager.loadDrawable("ic_arrow_back_color");
		if (drawable != null) {
			ImageView imageView = (ImageView) findViewById(R.id.btn_back);
			imageView.setImageDrawable(drawable);
		}
		drawable = ResourceManager.loadDrawable("ic_order_time");
		if (drawable != null) {
			ImageView imageView = (ImageView) findViewById(R.id.ic_time_selected);
			imageView.setImageDrawable(drawable);
		}
		drawable = ResourceManager.loadDrawable("ic_time_now");
		if (drawable != null) {
			ImageView imageView = (ImageView) findViewById(R.id.ic_time_now);
			imageView.setImageDrawable(drawable);
		}
		String colorString;
		colorString = ResourceManager.getColor("color_primary");
		if (colorString != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				getWindow().setStatusBarColor(Color.parseColor(colorString));
			View view = findViewById(R.id.layout_top_bar);
			view.setBackgroundColor(Color.parseColor(colorString));
			Button button = (Button) findViewById(R.id.btn_set_time);
			button.setBackgroundColor(Color.parseColor(colorString));
		}
		colorString = ResourceManager.getColor("color_accent_light");
		if (colorString != null) {
			TextView textView = (TextView) findViewById(R.id.txt_title_top_bar);
			textView.setTextColor(Color.parseColor(colorString));
		}
		if (colorString != null) {
			Button button = (Button) findViewById(R.id.btn_set_time);
			button.setTextColor(Color.parseColor(colorString));
		}
		colorString = ResourceManager.getColor("color_accent");
		if (colorString != null) {
			TextView textView = (TextView) findViewById(R.id.txt_now);
			textView.setTextColor(Color.parseColor(colorString));
		}
		if (colorString != null) {
			TextView textView = (TextView) findViewById(R.id.text_time);
			textView.setTextColor(Color.parseColor(colorString));
		}
		if (colorString != null) {
			TextView textView = (TextView) findViewById(R.id.text_date);
			textView.setTextColor(Color.parseColor(colorString));
		}
		colorString = ResourceManager.getColor("color_neutral_light");
		if (colorString != null) {
			View view = findViewById(R.id.layout_content);
			view.setBackgroundColor(Color.parseColor(colorString));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.time_picker2);

		// Must follow setContentView, since it finds views in time_picker2.
		loadUI();

		textTime = (TextView) findViewById(R.id.text_time);
		textDate = (TextView) findViewById(R.id.text_date);

		layoutTimeUrgent = (LinearLayout) findViewById(R.id.layout_time_now);
		layoutTimeSelect = (LinearLayout) findViewById(R.id.layout_time_select);

		// The starting value is 15 minutes after now, shown in both labels while the now row is
		// highlighted. isDateChanged stays false, so pressing Done without picking still cancels.
		calendar = Utils.getFixCalendar();
		calendar.add(Calendar.MINUTE, 15);

		textTime.setText(timeFormat.format(calendar.getTimeInMillis()));
		textDate.setText(Utils.getDayStringForCalendar(this, calendar.getTimeInMillis()));

		refreshCheckBoxes(true);
	}

	/**
	 * Highlights exactly one of the two rows with color_primary_light, or with list_selector when
	 * the theme lacks that color, and paints the other row xwhite; true selects the now row.
	 */
	private void refreshCheckBoxes(boolean isUrgent) {
		if (isUrgent) {
			String colorString = ResourceManager.getColor("color_primary_light");
			if (colorString != null)
				layoutTimeUrgent.setBackgroundColor(Color.parseColor(colorString));
			else
				layoutTimeUrgent.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.list_selector));
			layoutTimeSelect.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.xwhite));
		} else {
			layoutTimeUrgent.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.xwhite));
			String colorString = ResourceManager.getColor("color_primary_light");
			if (colorString != null)
				layoutTimeSelect.setBackgroundColor(Color.parseColor(colorString));
			else
				layoutTimeSelect.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.list_selector));
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Log.d(TAG, "onDateSet()");
		// Ignores callbacks from a date picker that is no longer on screen.
		if (view.isShown() == false) {
			return;
		}
		// Also ignores a call while the flag is still true, for instance after a failed date,
		// until click_btnSelectTime clears it.
		if (isDateChanged)
			return;
		isDateChanged = true;

		boolean showTime = false;
		// Only year, month and day change, with the month zero-based as in Calendar. Hour and
		// minute keep their earlier values, so the checks below test the new day at the old time
		// of day.
		calendar.set(year, month, day);
		// The lower check runs first, and if it rewrites the calendar the upper check is skipped.
		// Either failure leaves isDateChanged true, and no time dialog opens.
		if (!checkDateCorrectnessAndAdjust()) {
			Log.e(TAG, "wrong date selected");
			showErrorDialog(getString(R.string.msg_wrong_time_selected));
			refreshCheckBoxes(true);
		} else if (!checkDateCorrectnessForUpperLimit()) {
			Log.e(TAG, "wrong date (upper limit)");
			showErrorDialog(getString(R.string.msg_wrong_upper_limit_selected));
			refreshCheckBoxes(true);
		} else {
			textDate.setText(Utils.getDayStringForCalendar(this, calendar.getTimeInMillis()));
			refreshCheckBoxes(false);

			showTime = true;
		}
		invalidateOptionsMenu();
		if (showTime) {
			Log.d(TAG, "request time");
			DialogFragment timeDialog = new TimePickerFragment();
			timeDialog.show(getSupportFragmentManager(), "timePicker");
			// Cleared so that the following onTimeSet passes its guard.
			isDateChanged = false;
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		Log.d(TAG, "onTimeSet()");
		// Skips when no valid date is pending, for example after the date failed validation.
		if (isDateChanged)
			return;

		// Seconds and milliseconds are left over from the earlier value.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		if (!checkDateCorrectnessAndAdjust()) {
			Log.e(TAG, "wrong time selected");
			showErrorDialog(getString(R.string.msg_wrong_time_selected));
			refreshCheckBoxes(true);
		} else if (!checkDateCorrectnessForUpperLimit()) {
			Log.e(TAG, "wrong time (upper limit)");
			showErrorDialog(getString(R.string.msg_wrong_upper_limit_selected));
			refreshCheckBoxes(true);
		} else {
			textTime.setText(timeFormat.format(calendar.getTimeInMillis()));
			refreshCheckBoxes(false);
		}
		invalidateOptionsMenu();
		// Set even when validation replaced the time, so Done then returns the adjusted value.
		isDateChanged = true;
	}

	// If the selected time is less than a minute ahead, moves it to now plus the gap, rounded up to 5 minutes.
	private boolean checkDateCorrectnessAndAdjust() {
		boolean allCorrect = true;

		long calendarTime = calendar.getTimeInMillis();
		Calendar calendarNow = Utils.getFixCalendar();

		long gapMill = (calendarTime - calendarNow.getTimeInMillis());
		// Anything less than 60 000 ms ahead of now is rejected, including past times.
		if (gapMill < (1 * 60000L)) {
			allCorrect = false;

			// Example: now is 10:41:20 and 10:41 was chosen, so the gap is negative. Adding 2
			// minutes gives 10:43:20; minute 43 % 5 = 3, so 2 more are added, giving 10:45:20.
			calendarNow.add(Calendar.MINUTE, ORDER_TIME_GAP_MINUTE);
			int minute = calendarNow.get(Calendar.MINUTE);
			calendarNow.add(Calendar.MINUTE, ((minute % 5) > 0) ? (5 - (minute % 5)) : 0);

			calendar.setTime(calendarNow.getTime());

			textTime.setText(timeFormat.format(calendar.getTimeInMillis()));
			textDate.setText(Utils.getDayStringForCalendar(this, calendar.getTimeInMillis()));
		}

		return allCorrect;
	}

	// Rejects times closer than a minute to 72 hours from now and resets the selection to now.
	private boolean checkDateCorrectnessForUpperLimit() {
		boolean allCorrect = true;

		long calendarTime = calendar.getTimeInMillis();
		Calendar calendarNow = Utils.getFixCalendar();
		// The limit is 72 hours after now.
		calendarNow.add(Calendar.HOUR, 24*3);

		long gapMill = (calendarNow.getTimeInMillis() - calendarTime);
		// Example: now is Mon 10:00. A choice of Thu 10:00 gives a gap of 0 and is rejected, while
		// Thu 09:58 with the same seconds gives 120 000 ms and passes.
		if (gapMill < (1 * 60000L)) {
			allCorrect = false;

			calendarNow.add(Calendar.MINUTE, ORDER_TIME_GAP_MINUTE);
			int minute = calendarNow.get(Calendar.MINUTE);
			calendarNow.add(Calendar.MINUTE, ((minute % 5) > 0) ? (5 - (minute % 5)) : 0);

			calendar.setTime(Utils.getFixCalendar().getTime());

			textTime.setText(timeFormat.format(calendar.getTimeInMillis()));
			textDate.setText(Utils.getDayStringForCalendar(this, calendar.getTimeInMillis()));
		}

		return allCorrect;
	}

	/**
	 * Rounds the calendar's minute up to the next multiple of 5 in place: 10:41 becomes 10:45, and
	 * 10:45 stays as it is.
	 */
	public void adjustTime() {
		int minute = calendar.get(Calendar.MINUTE);
		calendar.add(Calendar.MINUTE, ((minute % 5) > 0) ? (5 - (minute % 5)) : 0);
	}

	/**
	 * Returns the live Calendar, not a copy; the fragments read it to seed their dialogs.
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	private void showErrorDialog(String message) {
		Intent intent = new Intent(this, ErrorDialogActivity.class);
		Bundle bundle = new Bundle();
		// Uses ErrorDialogActivity's own key, so that activity finds the message.
		bundle.putString(ErrorDialogActivity.EXTRA_INFO, message);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Must be shown from a TimePicker2Activity, because it casts its host both to read the
	 * calendar and to receive onTimeSet.
	 */
	public static class TimePickerFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = ((TimePicker2Activity) getActivity()).getCalendar();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			return new TimePickerDialog(getActivity(),
					((TimePicker2Activity) getActivity()), hour, minute,
					android.text.format.DateFormat.is24HourFormat(getActivity()));
		}
	}

	/**
	 * Same hosting rule as TimePickerFragment. The month is read from Calendar, and it is
	 * zero-based, which is the form DatePickerDialog also expects.
	 */
	public static class DatePickerFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = ((TimePicker2Activity) getActivity()).getCalendar();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(),
					((TimePicker2Activity) getActivity()), year, month, day);
		}
	}

	public void click_btnBack(View v) {
		Log.d(TAG, "click_btnBack()");
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void click_btnDone(View v) {
		Log.d(TAG, "click_btnDone()");
		// Without a completed pick the result is RESULT_CANCELED, even when the now row is
		// highlighted.
		if (isDateChanged) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DATETIME, calendar.getTime());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	public void click_btnUrgent(View v) {
		Log.d(TAG, "click_btnDone()");
		refreshCheckBoxes(true);
		// Resets to the current moment, unrounded, without touching isDateChanged, so Done returns
		// it only if a pick completed earlier.
		calendar.setTime(Utils.getFixCalendar().getTime());

		textTime.setText(timeFormat.format(calendar.getTimeInMillis()));
		textDate.setText(Utils.getDayStringForCalendar(this, calendar.getTimeInMillis()));
	}

	public void click_btnSelectTime(View v) {
		Log.d(TAG, "click_btnSelectTime()");
		DialogFragment fromDialog = new DatePickerFragment();
		fromDialog.show(getSupportFragmentManager(), "datePicker");
		// Cleared so that the next onDateSet passes its guard.
		isDateChanged = false;
	}
}
