/*
 * Feeds a list of bank cards to a ListView, showing each card's number and owner name in an
 * lpb_card_list_item row. Rows are inflated once and then reused: a ViewHolder stored in the row's
 * tag keeps the text views, which are tinted with the accent colour only when ResourceManager
 * supplies one. refreshCards swaps the whole content at once, in reverse order.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.core.lpb.structures.CardType;
import com.dranodor.core.utils.Log;

import java.util.List;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.ResourceManager;

public class BankCardsArrayAdapter extends ArrayAdapter<CardType> {

    private final String TAG = BankCardsArrayAdapter.class.getSimpleName();

    private final Activity context;
    /**
     * ArrayAdapter keeps this same list as its data, so the clear and add calls in refreshCards
     * change what getView reads here by position.
     */
    private List<CardType> list;

    public BankCardsArrayAdapter(Activity context, List<CardType> list) {
        super(context, R.layout.lpb_card_list_item, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Adds newList from last to first, so [A, B, C] shows as C, B, A; a null newList leaves the
     * list empty.
     */
    public void refreshCards(List<CardType> newList) {
        Log.d(TAG, "refresh()");
        clear();
        if (newList != null)
            for (int i = newList.size() - 1; i >= 0; i--)
                add(newList.get(i));
        notifyDataSetChanged();
    }

    static class ViewHolder {
        protected LinearLayout layoutCard;
        protected TextView txtCardNumber;
        protected TextView txtCardOwner;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.lpb_card_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.layoutCard = (LinearLayout) row.findViewById(R.id.layout_card);
            viewHolder.txtCardNumber = (TextView) row.findViewById(R.id.txt_card_number);
            viewHolder.txtCardOwner = (TextView) row.findViewById(R.id.txt_card_owner);
            // The colour is applied only when a row is first inflated; reused rows keep the tint
            // they were given then.
            String colorStr = ResourceManager.getColor("color_accent");
            if (colorStr != null) {
                viewHolder.txtCardNumber.setTextColor(Color.parseColor(colorStr));
                viewHolder.txtCardOwner.setTextColor(Color.parseColor(colorStr));
            }
            row.setTag(viewHolder);
        }

        // A reused row already carries the holder set when it was inflated, so findViewById runs
        // only once per row.
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.txtCardNumber.setText(list.get(position).getNumber());
        holder.txtCardOwner.setText(list.get(position).getName());

        return row;
    }

}
