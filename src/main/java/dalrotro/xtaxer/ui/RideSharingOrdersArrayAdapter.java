/*
 * Supplies one list row per RSOrderSimple. getView inflates rso_list_item only when no recycled
 * row is passed in, themes that new row once from ResourceManager, and caches its child views in a
 * ViewHolder stored as the row's tag. Every call, for a new or a recycled row, then binds the
 * order at that position: pickup and drop-off text, company name, seat usage and the add icon.
 * refreshOrders replaces the contents through ArrayAdapter's own clear and addAll, and getView
 * reads rows through the list field, which holds the same list object handed to the superclass.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.network.structures.RSOrderSimple;

import java.util.List;
import java.util.Locale;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.ResourceManager;

public class RideSharingOrdersArrayAdapter extends ArrayAdapter<RSOrderSimple> {
	private final String TAG = RideSharingOrdersArrayAdapter.class.getSimpleName();
	private final Activity context;
	private List<RSOrderSimple> list = null;

	public RideSharingOrdersArrayAdapter(Activity context, List<RSOrderSimple> list) {
		super(context, R.layout.rso_list_item, list);
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces all rows with orderList and asks the attached view to redraw from the new contents.
	 */
	public void refreshOrders(List<RSOrderSimple> orderList) {
		this.clear();
		this.addAll(orderList);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View cView, ViewGroup parent) {
		final View view;
		// Theming in this branch runs only for freshly inflated rows. A recycled row keeps the
		// drawables and colors applied when it was created, so after this branch only per-order
		// values are set.
		if (cView==null) {
			view = context.getLayoutInflater().inflate(R.layout.rso_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layoutOrder = (RelativeLayout) view.findViewById(R.id.layout_orders);
			viewHolder.txtLocation = (TextView) view.findViewById(R.id.txt_location);
			viewHolder.txtDestination = (TextView) view.findViewById(R.id.txt_destination);
			viewHolder.txtCompany = (TextView) view.findViewById(R.id.txt_company);
			viewHolder.txtPlaces = (TextView) view.findViewById(R.id.txt_places);

			viewHolder.btnAdd = (ImageView) view.findViewById(R.id.btn_add);

			Drawable drawable;
			drawable = ResourceManager.loadDrawable("ic_order_from");
			if (drawable != null) {
				ImageView image = (ImageView) view.findViewById(R.id.ic_location);
				image.setImageDrawable(drawable);
			}
			drawable = ResourceManager.loadDrawable("ic_order_to");
			if (drawable != null) {
				ImageView image = (ImageView) view.findViewById(R.id.ic_destination);
				image.setImageDrawable(drawable);
			}
			String colorString;
			colorString = ResourceManager.getColor("color_primary");
			if (colorString != null) {
				TextView textView = (TextView) view.findViewById(R.id.txt_places);
				textView.setTextColor(Color.parseColor(colorString));
			}
			colorString = ResourceManager.getColor("color_neutral");
			if (colorString != null) {
				TextView textView = (TextView) view.findViewById(R.id.txt_company);
				textView.setTextColor(Color.parseColor(colorString));
			}
			// Reuses the neutral color fetched above for the date text; likewise the accent color
			// below covers both location and destination.
			if (colorString != null) {
				TextView textView = (TextView) view.findViewById(R.id.txt_date);
				textView.setTextColor(Color.parseColor(colorString));
			}
			colorString = ResourceManager.getColor("color_accent");
			if (colorString != null) {
				TextView textView = (TextView) view.findViewById(R.id.txt_location);
				textView.setTextColor(Color.parseColor(colorString));
			}
			if (colorString != null) {
				TextView textView = (TextView) view.findViewById(R.id.txt_destination);
				textView.setTextColor(Color.parseColor(colorString));
			}

			view.setTag(viewHolder);
		} else {
			view = cView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		RSOrderSimple order = list.get(position);
		holder.txtLocation.setText(order.ADDR_FROM.toOrderDetailsString());
		holder.txtDestination.setText(order.ADDR_TO.toOrderDetailsString());
		// The empty string for an unknown company matters for recycled rows, which would otherwise
		// still show the previous order's company.
		Company company = CompanyManager.getById((int)order.CompanyId);
		if (company != null)
			holder.txtCompany.setText(company.getName());
		else
			holder.txtCompany.setText("");
		// Shows used over total seats; for example, 2 used of 4 gives "2/4".
		holder.txtPlaces.setText(String.format(Locale.getDefault(), "%d/%d", order.UsedSeatCount,order.TotalSeatCount));

		// A themed add icon, when present, is shown for every order. Only without it does the icon
		// reflect availability: 2/4 seats gives the active icon and 4/4 the inactive one.
		Drawable drawable = ResourceManager.loadDrawable("ic_order_rso_add");
		if (drawable != null) {
			holder.btnAdd.setImageDrawable(drawable);
		} else if (order.UsedSeatCount < order.TotalSeatCount)
			holder.btnAdd.setImageResource(R.drawable.ic_rso_add_active);
		else
			holder.btnAdd.setImageResource(R.drawable.ic_rso_add_inactive);

		return view;
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row skips repeated findViewById
	 * lookups.
	 */
	static class ViewHolder {
		protected RelativeLayout layoutOrder;
		protected TextView txtLocation;
		protected TextView txtDestination;
		protected TextView txtCompany;
		protected TextView txtPlaces;
		protected ImageView btnAdd;
	}
}
