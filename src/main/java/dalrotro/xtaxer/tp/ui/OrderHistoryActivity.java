/*
 * Shows the user's past orders and lets one be opened for repeating. On create it lists the orders
 * already in CTProfile.Orders, registers CmdHandler with RestCommandParser and requests the
 * history; a successful reply replaces the list, a tap requests that order's details, and the
 * details reply opens RepeatOrderActivity. If that screen returns RESULT_OK, this one passes
 * RESULT_OK up and closes, while back navigation returns RESULT_CANCELED.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.GetHistoryOrderDetailsResponse;
import com.dranodor.core.netrest.commands.GetOrderHistoryResponse;
import com.dranodor.core.network.structures.HistoryOrderShort;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.ErrorDialogActivity;
import dalrotro.xtaxer.ui.SuccessDialogActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class OrderHistoryActivity extends Activity {
	private final String TAG = OrderHistoryActivity.class.getSimpleName();
	
	/**
	 * Request code for RepeatOrderActivity; onActivityResult acts only on results that carry it.
	 */
	private final int CODE_ORDER = 201;
	
	private OrderHistoryArrayAdapter ordersAdapter;
	private ListView listOrders;
	
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(LocaleManager.setLocale(context));
		Log.d(TAG, "attachBaseContext");
	}
	
	/**
	 * Each theme value from ResourceManager is applied only when found, so a null leaves the
	 * layout's own drawable or color. Color.parseColor throws IllegalArgumentException for a
	 * string it cannot read.
	 */
	private void loadUI(){
			Drawable drawable;
			ImageView iv;
			String hexColor;
			TextView tv;
			
			drawable = ResourceManager.loadDrawable("ic_arrow_back_color");
			if(drawable != null){
				iv = (ImageView) findViewById(R.id.btn_back);
				iv.setImageDrawable(drawable);
			}
			
			hexColor = ResourceManager.getColor("color_primary");
			if(hexColor != null){
				// Window.setStatusBarColor exists from API 21, so older devices keep their status
				// bar and only the top bar is tinted.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					getWindow().setStatusBarColor(Color.parseColor(hexColor));
				}
				findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(hexColor));
			}
			
			hexColor = ResourceManager.getColor("color_accent_light");
			if(hexColor != null) {
				tv = (TextView) findViewById(R.id.txt_title_top_bar);
				tv.setTextColor(Color.parseColor(hexColor));
			}
			
			hexColor = ResourceManager.getColor("color_neutral_light");
			if(hexColor != null){
				findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(hexColor));
			}
	}
	
	/**
	 * Built with the looper of the thread creating the activity, the main thread, so replies are
	 * handled where views may be changed.
	 */
	private Handler handler = new CmdHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must precede setContentView; Android rejects window features requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.order_history);
		
		loadUI();
		
		listOrders = (ListView) findViewById(R.id.list_orders);
		// refreshOrders later overwrites this list in place with the server's reply.
		ordersAdapter = new OrderHistoryArrayAdapter(this, CTProfile.Orders);
		listOrders.setAdapter(ordersAdapter);
		listOrders.setOnItemClickListener(itemClickListener);
		
		RestCommandParser.setLocalHandler(handler);
		RestCommandMaker.requestOrderHistory();
	}
	
	private void shutdown(){
		RestCommandParser.removeLocalHandler();
	}
	
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		shutdown();
		finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		RestCommandParser.setLocalHandler(handler);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		RestCommandParser.removeLocalHandler(handler);
		finish();
	}
	
	 public void click_btnBack(View v){
		Log.d(TAG, "click_btnBack()");
		setResult(Activity.RESULT_CANCELED);
		shutdown();
		finish();
	}
	 
	private void showSuccessDialog(String message){
		Intent intent = new Intent(this, SuccessDialogActivity.class);
		Bundle extras = new Bundle();
		extras.putString(SuccessDialogActivity.EXTRA_INFO, message);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	private void showErrorDialog(String message){
		Intent intent = new Intent(this, ErrorDialogActivity.class);
		Bundle extras = new Bundle();
		extras.putString(ErrorDialogActivity.EXTRA_INFO, message);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	/**
	 * Dispatches by msg.what and casts msg.obj to the response type for that code; other codes are
	 * ignored. A failed reply of either kind shows its numeric ErrorCode as text in
	 * ErrorDialogActivity.
	 */
	private class CmdHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case RestCommandParser.MSG_ORDER_HISTORY:
				GetOrderHistoryResponse orderHistResponse = (GetOrderHistoryResponse) msg.obj;
				if (orderHistResponse.isSuccess()) {
					ordersAdapter.refreshOrders(orderHistResponse.Orders);
				} else {
					showErrorDialog(String.valueOf(orderHistResponse.ErrorCode));
				}
				break;
				
			case RestCommandParser.MSG_FULL_ORDER:
				GetHistoryOrderDetailsResponse orderDetailsResponse = (GetHistoryOrderDetailsResponse) msg.obj;
				if(orderDetailsResponse.isSuccess()){
					Intent intent = new Intent(OrderHistoryActivity.this, RepeatOrderActivity.class);
					Bundle extras = new Bundle();
					// The full order travels as a Serializable extra, and the result returns
					// through onActivityResult under CODE_ORDER.
					extras.putSerializable(RepeatOrderActivity.EXTRA_FULL_ORDER, orderDetailsResponse.Order);
					intent.putExtras(extras);
					startActivityForResult(intent, CODE_ORDER);
				} else{
					showErrorDialog(String.valueOf(orderDetailsResponse.ErrorCode));
				}
				break;
			}
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the Id is sent; nothing opens until the MSG_FULL_ORDER reply reaches
			// CmdHandler.
			HistoryOrderShort selectedOrder = ordersAdapter.getItem(position);
			RestCommandMaker.requestHistoryOrderDetails(selectedOrder.Id);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d(TAG, "onActivityResult()");
		// A cancelled or other result leaves this list open; only RESULT_OK from the repeat screen
		// is passed up to the caller.
		if(requestCode == CODE_ORDER && resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			shutdown();
			finish();
		}
	}
}
