/*
 * Lists nearby ride-sharing orders and reports the user's choice back to the calling activity. The
 * position is the manual location when one is set, otherwise the current location. On every start
 * and resume a GetRsoListTask fetches the list on a separate thread. The reply returns on the UI
 * thread as a MSG_RSO_LIST message to CmdHandler, which refreshes the adapter or opens an error
 * dialog. Tapping an order opens JoinRideShareActivity. A successful join closes this screen with
 * RESULT_OK, the create button closes it with RESULT_CREATE, and back closes it with
 * RESULT_CANCELED.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.navigation.CurrentLocation;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.rso.GetRsoListRequest;
import com.dranodor.core.netrest.commands.rso.GetRsoListResponse;
import com.dranodor.core.network.structures.RSOrderSimple;
import com.dranodor.core.utils.Log;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class RideSharingOrdersActivity extends Activity {
	private final String TAG = RideSharingOrdersActivity.class.getSimpleName();

	/**
	 * Request code for JoinRideShareActivity. onActivityResult reacts only to this code.
	 */
	private final int CODE_JOIN_ORDER = 1;

	// return intents
	public final static int RESULT_CREATE = 6662;

	private ListView listOrders;
	
	@Override
	protected void attachBaseContext(Context newBase) {
        // Resources of this activity resolve through the context LocaleManager.setLocale returns.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
	
	/**
	 * Also tints the create button: primary colour for its background, accent_light for its text.
	 * Every value is applied only when ResourceManager supplies it.
	 */
	private void loadUI()
	{
		// bcakbutton
		Drawable backIcon = ResourceManager.loadDrawable("ic_arrow_back_color");
		if(backIcon != null)
			((ImageView)findViewById(R.id.btn_back)).setImageDrawable(backIcon);
		// color
		String colorHex = ResourceManager.getColor("color_primary");
		if(colorHex != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				getWindow().setStatusBarColor(Color.parseColor(colorHex));
			
			findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(colorHex));
			((Button)findViewById(R.id.btn_create_rso)).setBackgroundColor(Color.parseColor(colorHex));
		}
		colorHex = ResourceManager.getColor("color_accent_light");
		if(colorHex != null)
			((TextView)findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(colorHex));
		if(colorHex != null) 
			((Button)findViewById(R.id.btn_create_rso)).setTextColor(Color.parseColor(colorHex));
		colorHex = ResourceManager.getColor("color_neutral_light");
		if(colorHex != null)
			findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(colorHex));
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.rso_list);
        
        loadUI();
        
        // obtain view elements
        listOrders = (ListView)findViewById(R.id.list_orders);

        // The adapter starts empty and is filled later by CmdHandler. The order list loads only
        // through that path.
        ordersAdapter = new RideSharingOrdersArrayAdapter(this, new ArrayList<RSOrderSimple>());
        listOrders.setAdapter(ordersAdapter);
        listOrders.setOnItemClickListener(itemClickListener);

        // global receiver handler
        RestCommandParser.setLocalHandler(handler);

        // request order list from server
        requestOrderList();
    }

    /**
     * Called from both onCreate and onResume, so the list is fetched again each time the screen
     * comes to the foreground.
     */
    private void requestOrderList() {
        Log.d(TAG, "Requesting order list...");

        GetRsoListRequest cmd = new GetRsoListRequest();
        Location myLocation = CurrentLocation.getCurrentLocation();
        LatLng manualLocation = CurrentLocation.getManualLocation();
        // A manual location, when present, takes priority. Only without one is the device's
        // current location read.
        if(manualLocation == null) {
            cmd.LAT = myLocation.getLatitude();
            cmd.LON = myLocation.getLongitude();
        }
        else {
            cmd.LAT = manualLocation.latitude;
            cmd.LON = manualLocation.longitude;
        }

        // The task returns immediately. The reply arrives later through the handler, not through
        // the task.
        new GetRsoListTask().execute(cmd);
    }

    /**
     * Unregisters the handler from RestCommandParser. Every exit path (back, back button, create
     * and a successful join) calls it before finish.
     */
    private void shutdown() {
        RestCommandParser.removeLocalHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        shutdown();
        finish();
    }

    @Override
    public void onResume() {
        // Registers the handler again and reloads the list each time the activity returns to the
        // foreground, for example after JoinRideShareActivity closes without success.
        super.onResume();

        // attach to global handler
        RestCommandParser.setLocalHandler(handler);

        // request order list from server
        requestOrderList();
    }

    @Override
    public void onDestroy() {
        // Passes this activity's own handler to removeLocalHandler. shutdown uses the no-argument
        // form.
        RestCommandParser.removeLocalHandler(handler);
        super.onDestroy();
        finish();
    }

    /////////////////////////////////////////
    // CLICK EVENT HANDLERS
    /////////////////////////////////////////
    public void click_btnBack(View view) {
    	Log.d(TAG, "click_btnBack()");
        setResult(Activity.RESULT_CANCELED);
        shutdown();
        finish();
    }

    private void showErrorDialog(String errorCode) {
    	Intent intent = new Intent(this, ErrorDialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(ErrorDialogActivity.EXTRA_INFO, errorCode);
		intent.putExtras(bundle);
		startActivity(intent);
    }

    public void click_btnCreateRso(View view) {
        Log.d(TAG, "click_btnCreateRso()");
        // Returns RESULT_CREATE (6662) so the caller can tell a request to create an order apart
        // from a cancel or a successful join.
        setResult(RESULT_CREATE);
        shutdown();
        finish();
    }

    /////////////////////////////////////////
    // ACTIVITY RESULT
    /////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");
        // check for success
        if(requestCode == CODE_JOIN_ORDER) {
            // A successful join ends this list too, passing RESULT_OK on to the caller. Other
            // results leave the list open, and onResume refreshes it.
            if(resultCode == Activity.RESULT_OK) {
            	Log.i(TAG, "joined successfully, finish screen");
            	// finish entire UI
            	setResult(Activity.RESULT_OK);
            	shutdown();
            	finish();
            }
        }
    }
    
    /////////////////////////////////////////
  	// RIDE LIST
  	/////////////////////////////////////////
  	private class GetRsoListTask extends AsyncTask<GetRsoListRequest, Void, Void> {
          @Override
          protected Void doInBackground(GetRsoListRequest... params) {
              final GetRsoListRequest request = params[0];

              Runnable r = new Runnable() {
                  @Override
                  public void run() {
                	  // The REST call runs on its own plain thread started from doInBackground.
                	  // The response is posted to the UI thread because CmdHandler touches the
                	  // adapter and starts activities.
                	  final GetRsoListResponse response = RestCommandMaker.getRsoList(request);
                	  // return result on UI thread
                	  runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// send response to handler for further processing
								if (handler != null)
									handler.obtainMessage(handler.MSG_RSO_LIST, response)
											.sendToTarget();
							}
						});
				  }
              };

              Thread t = new Thread(r);
              t.start();
              return null;
          }
      }

    /////////////////////////////////////////
  	// HANDLER
  	/////////////////////////////////////////
    private RideSharingOrdersArrayAdapter ordersAdapter;
    private CmdHandler handler = new CmdHandler();
      private class CmdHandler extends Handler {
      	/**
      	 * The byte value 90 is widened to int to match Message.what. The message's obj must be a
      	 * GetRsoListResponse.
      	 */
      	final byte MSG_RSO_LIST = 90;
          
          @Override
          public void handleMessage(Message msg) {
              switch(msg.what) {
	          	case MSG_RSO_LIST:
	          		// decode response object
	          		GetRsoListResponse response = (GetRsoListResponse)msg.obj;
	          		// A successful reply replaces the adapter's orders. A failure opens
	          		// ErrorDialogActivity with the numeric error code as text, and the list stays
	          		// as it was.
	          		if(response.isSuccess()) {
	          			// send refresh to adapter
	          			ordersAdapter.refreshOrders(response.Orders);
	          		}
	          		else {
	          			// display error
	          			showErrorDialog(String.valueOf(response.ErrorCode));
	          		}
	          		break;
              }
          }
      }

      /////////////////////////////////////////
    // LIST VIEW IMPLEMENTATION
    /////////////////////////////////////////
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Sends the tapped order as a Serializable under JoinRideShareActivity.EXTRA_ORDER. The
        // CODE_JOIN_ORDER result decides whether this list closes.
        public void onItemClick(AdapterView<?> parent, View clickedView, final int position, long id) {
            // obtain selected item
            RSOrderSimple item = ordersAdapter.getItem(position);
            Intent intent = new Intent(RideSharingOrdersActivity.this, JoinRideShareActivity.class);
            // send selected order
            Bundle bundle = new Bundle();
            bundle.putSerializable(JoinRideShareActivity.EXTRA_ORDER, item);

            intent.putExtras(bundle);
            startActivityForResult(intent, CODE_JOIN_ORDER);
        }
    };
}
