/*
 * Binds HistoryOrderShort items to order_list_item rows showing origin, destination and creation
 * time. Rows are inflated and themed once, with their views cached in a ViewHolder tag, so
 * recycled rows only get new text. refreshOrders swaps the contents in place, and getView reads
 * them through the same list reference.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranodor.core.network.structures.HistoryOrderShort;
import com.dranodor.core.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.ResourceManager;

public class OrderHistoryArrayAdapter extends ArrayAdapter<HistoryOrderShort> {
	private final String TAG = OrderHistoryArrayAdapter.class.getSimpleName();
	
	private final Activity context;
	
	/**
	 * Same object handed to super, so the clear and add calls in refreshOrders change what getView
	 * reads from here.
	 */
	private List<HistoryOrderShort> list;
	
	static class ViewHolder {
		protected RelativeLayout layoutOrder;
		protected TextView txtLocation;
		protected TextView txtDestination;
		protected TextView txtDate;
	}
	
	public OrderHistoryArrayAdapter(Activity context, List<HistoryOrderShort> list){
		super(context, R.layout.order_list_item, list);
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Empties the adapter and adds each new order, then tells the ListView to redraw. An empty
	 * newList leaves no rows.
	 */
	public void refreshOrders(List<HistoryOrderShort> newList){
		this.clear();
		for(HistoryOrderShort order : newList) add(order);
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		View view = convertView;
		Drawable drawable;
		String hexColor;
		
		// Theming runs only for a freshly inflated row; a recycled convertView already carries its
		// icons, colors and holder.
		if(view == null){
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflated without a parent, so the item's root layout parameters from XML are not
			// applied.
			view = inflater.inflate(R.layout.order_list_item, null);
			
			ViewHolder holder = new ViewHolder();
			holder.layoutOrder = (RelativeLayout) view.findViewById(R.id.layout_orders);
			holder.txtLocation = (TextView) view.findViewById(R.id.txt_location);
			holder.txtDestination = (TextView) view.findViewById(R.id.txt_destination);
			holder.txtDate = (TextView) view.findViewById(R.id.txt_date);
			
			drawable = ResourceManager.loadDrawable("ic_order_from");
			if(drawable != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.ic_location);
				iv.setImageDrawable(drawable);
			}
			
			drawable = ResourceManager.loadDrawable("ic_order_to");
			if(drawable != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.ic_destination);
				iv.setImageDrawable(drawable);
			}
			
			hexColor = ResourceManager.getColor("color_accent");
			if(hexColor != null) {
				TextView tv = (TextView) view.findViewById(R.id.txt_location);
				tv.setTextColor(Color.parseColor(hexColor));
			}
			
			// hexColor still holds color_accent here, so destination text gets the same color as
			// location text.
			if(hexColor != null) {
				TextView tv = (TextView) view.findViewById(R.id.txt_destination);
				tv.setTextColor(Color.parseColor(hexColor));
			}
			
			hexColor = ResourceManager.getColor("color_neutral");
			if(hexColor != null) {
				TextView tv = (TextView) view.findViewById(R.id.txt_date);
				tv.setTextColor(Color.parseColor(hexColor));
			}
			
			view.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.txtLocation.setText(this.list.get(position).From);
		holder.txtDestination.setText(this.list.get(position).To);
		
		// Turns a time stored as yyyy.MM.dd HH:mm:ss into two lines, date above hours and minutes,
		// dropping the seconds.
		SimpleDateFormat formatScreen = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat formatCreateTime = new SimpleDateFormat("yyyy.MM.dd\nHH:mm", Locale.getDefault());
		try{
			Date createDate = formatScreen.parse(this.list.get(position).CreateTime);
			String newDate = formatCreateTime.format(createDate);
			holder.txtDate.setText(newDate);
		} catch(ParseException e){
			Log.e(TAG, "cannot parse date", e);
			holder.txtDate.setText(this.list.get(position).CreateTime);
		}
		return view;
	}
}
