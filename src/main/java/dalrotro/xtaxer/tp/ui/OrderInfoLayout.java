/*
 * Shows the cancel-order button for the current order and starts cancellation once the user
 * confirms. It reads CurrentOrder.orderData to choose between the cancel and leave labels, and to
 * disable the button once StatusId reaches 6. A click opens DialogYesNoActivity from the hosting
 * activity with request code 10; DialogHandler, on MSG_YES, runs CancelOrderTask, which calls
 * RestCommandMaker.cancelOrder on a new thread.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.utils.CurrentOrder;
import com.dranodor.core.utils.Log;

import java.io.Serializable;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.utils.ResourceManager;

public class OrderInfoLayout extends LinearLayout {
	private final String TAG = OrderInfoLayout.class.getSimpleName();
	
	/**
	 * Kept for the click listener, which casts it to Activity; a context that is not an Activity
	 * throws ClassCastException there.
	 */
	private Context context;
	private Button btnCancel;
	
	public OrderInfoLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches order_info_new as children of this layout, so btn_cancel_order is present by
		// the time onFinishInflate looks it up.
		inflater.inflate(R.layout.order_info_new, this, true);
	}
	
	@Override
	protected void onFinishInflate() {
		Log.d(TAG, "onFinishInflate()");
		super.onFinishInflate();
		
		btnCancel = (Button) findViewById(R.id.btn_cancel_order);
		
		String hexColor = ResourceManager.getColor("color_neutral_light");
		if(hexColor != null){
			btnCancel.setBackgroundColor(Color.parseColor(hexColor));
		}
		
		hexColor = ResourceManager.getColor("color_accent_light");
		if(hexColor != null){
			btnCancel.setTextColor(Color.parseColor(hexColor));
		}
		
		// A shared order gets the leave label; otherwise the label from the layout stays.
		if (CurrentOrder.orderData != null && CurrentOrder.orderData.IsSharedOrder) {
			btnCancel.setText(R.string.btn_leave_rso);
		}
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DialogYesNoActivity.class);
				Bundle extras = new Bundle();
				extras.putString(DialogYesNoActivity.EXTRA_TITLE, getResources().getString(R.string.txt_cancel_title));
				if (CurrentOrder.orderData != null && CurrentOrder.orderData.IsSharedOrder) {
					extras.putString(DialogYesNoActivity.EXTRA_INFO, getResources().getString(R.string.msg_wanna_leave_rso));
				} else {
					extras.putString(DialogYesNoActivity.EXTRA_INFO, getResources().getString(R.string.txt_cancel_description));
				}
				// Only the message differs for a shared order; the title is the cancel title in
				// both cases.
				intent.putExtras(extras);
				// request code of the cancel order confirmation dialog
				((Activity)context).startActivityForResult(intent, 10);
			}
		});
	}
	
	public void refresh(){
		Log.d(TAG, "refresh()");
		// A null orderData counts as an open, non-shared order, so the button stays enabled with
		// the cancel label. From StatusId 6 upward the button is disabled and its text cleared.
		if (CurrentOrder.orderData != null && CurrentOrder.orderData.StatusId >= 6) {
			btnCancel.setEnabled(false);
			btnCancel.setText("");
		} else {
			btnCancel.setEnabled(true);
			if (CurrentOrder.orderData != null && CurrentOrder.orderData.IsSharedOrder) {
				btnCancel.setText(R.string.btn_leave_rso);
			} else {
				btnCancel.setText(R.string.btn_cancel_order);
			}
		}
	}
	
	public void refreshLocale(){
		// Looks the button up again and sets the cancel label from the current resources, whatever
		// the shared flag is.
		Button btnCancel = (Button) findViewById(R.id.btn_cancel_order);
		btnCancel.setText(R.string.btn_cancel_order);
   	}
	
	private class CancelOrderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// doInBackground returns right after starting this thread, so the task completes
			// without waiting for the request or seeing its result.
			Runnable network = new Runnable(){
				@Override
				public void run() {
					RestCommandMaker.cancelOrder();
				}
			};
			
			Thread thread = new Thread(network);
			thread.start();
			return null;
		}
	}
	
	public class DialogHandler extends Handler implements Serializable {
		private static final long serialVersionUID = 7749806613183026254L;

		/**
		 * Any message code other than MSG_YES is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DialogYesNoActivity.MSG_YES) {
				(new CancelOrderTask()).execute();
			}
		}
	}
	
	private DialogHandler dialogHandler = new DialogHandler();
}
