package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.utils.ClientCard;
import com.dranodor.core.utils.Log;

import java.util.List;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.ResourceManager;

/**
 * Feeds a list of client cards to a ListView, one client_card_list_item row per card, showing the
 * company's name and the card's subtype description. Rows are inflated once and then reused
 * through a ViewHolder in the row's tag, with the accent colour applied only when ResourceManager
 * returns one. refreshCards replaces the content in the order given, and each row looks up its
 * company by the card's BrandId through CompanyManager.
 */
public class ClientCardsArrayAdapter extends ArrayAdapter<ClientCard> {

    private final String TAG = ClientCardsArrayAdapter.class.getSimpleName();

    private final Activity context;
    /**
     * The same list ArrayAdapter uses as its data, so refreshCards' clear and addAll change what
     * getView reads from it.
     */
    private List<ClientCard> list;

    public ClientCardsArrayAdapter(Activity context, List<ClientCard> list) {
        super(context, R.layout.client_card_list_item, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Unlike the bank card adapter, keeps newList's order; a null newList leaves the list empty.
     */
    public void refreshCards(List<ClientCard> newList) {
        Log.d(TAG, "refresh()");
        clear();
        if (newList != null) {
            addAll(newList);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        protected LinearLayout layoutCard;
        protected TextView txtCardCompany;
        protected TextView txtCardSubType;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.client_card_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.layoutCard = (LinearLayout) row.findViewById(R.id.layout_card);
            viewHolder.txtCardCompany = (TextView) row.findViewById(R.id.txt_card_company);
            viewHolder.txtCardSubType = (TextView) row.findViewById(R.id.txt_card_subtype);
            // Tint is set only when the row is created, so reused rows keep it without parsing the
            // colour again.
            String colorStr = ResourceManager.getColor("color_accent");
            if (colorStr != null) {
                viewHolder.txtCardCompany.setTextColor(Color.parseColor(colorStr));
                viewHolder.txtCardSubType.setTextColor(Color.parseColor(colorStr));
            }
            row.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) row.getTag();

        // BrandId is cast to int for the lookup; a card whose brand matches no company gets an
        // empty name.
        Company company = CompanyManager.getById((int) list.get(position).BrandId);
        if (company != null)
            holder.txtCardCompany.setText(company.getName());
        else
            holder.txtCardCompany.setText("");
        holder.txtCardSubType.setText(list.get(position).SubTypeDescription);

        return row;
    }

}
