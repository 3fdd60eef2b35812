/*
 * A LinearLayout that shows one company's tariff (boarding, distance and time prices) and its
 * motto. The constructor inflates company_popup into this view, and onFinishInflate caches the
 * four text fields and tints them with the "color_neutral" colour when one is configured. refresh
 * fills the fields from a Company and toggles visibility, while close empties the fields and hides
 * the view. companyId remembers the last company passed in, and repeated refresh calls with the
 * same company switch the popup between shown and hidden.
 */
package dalrotro.xtaxer.ui.pager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.core.companies.Company;
import com.dranodor.core.network.structures.Tariff;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.ResourceManager;

public class CompanyPopupLayout extends LinearLayout {

    private final String TAG = CompanyPopupLayout.class.getSimpleName();

    private int companyId;

    private TextView txtBoarding;
    private TextView txtPriceKm;
    private TextView txtPriceMin;
    private TextView txtMotto;

    public CompanyPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching the inflated layout to this view puts the child views in place before
        // onFinishInflate looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.company_popup, this, true);
    }

    @Override
    protected void onFinishInflate() {
        Log.d(TAG, "onFinishInflate()");
        super.onFinishInflate();
        txtBoarding = findViewById(R.id.txt_boarding);
        txtPriceKm = findViewById(R.id.txt_price_km);
        txtPriceMin = findViewById(R.id.txt_price_min);
        txtMotto = findViewById(R.id.txt_motto);

        // The colour is null when ResourceManager has no colour map or no such key, and then the
        // layout's own colours stay. Color.parseColor expects a string such as "#666699".
        String color = ResourceManager.getColor("color_neutral");
        if (color != null) {
            ((TextView) findViewById(R.id.title_pricing)).setTextColor(Color.parseColor(color));
            ((TextView) findViewById(R.id.title_desc)).setTextColor(Color.parseColor(color));
            txtBoarding.setTextColor(Color.parseColor(color));
            txtPriceKm.setTextColor(Color.parseColor(color));
            txtPriceMin.setTextColor(Color.parseColor(color));
            txtMotto.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * The text fields are only set once onFinishInflate has run, so this and refresh depend on
     * that order.
     */
    private void clearFields() {
        txtBoarding.setText("");
        txtPriceKm.setText("");
        txtPriceMin.setText("");
        txtMotto.setText("");
    }

    public void close() {
        Log.d(TAG, "close()");
        clearFields();
        setVisibility(GONE);
    }

    public void refresh(Company cmp) {

        Log.d(TAG, "refresh()");

        // A null company only hides the view, leaving companyId and the field texts unchanged.
        if (cmp == null) {
            setVisibility(GONE);
            return;
        }
        // A second refresh for the company already on screen acts as a toggle and hides it.
        if (companyId == cmp.getId() && getVisibility() == VISIBLE) {
            clearFields();
            setVisibility(GONE);
            return;
        }

        // Visibility only changes for the remembered company. Trace: companyId starts at 0, and
        // refresh(id 5) while hidden fills the fields but leaves the view hidden. The next
        // refresh(id 5) shows it, and a third refresh(id 5) hides it again.
        if (cmp.getId() == companyId) {
            setVisibility(VISIBLE);
        }

        companyId = cmp.getId();

        Tariff tariff = cmp.getTariff();
        // Without a tariff the three price fields keep whatever text they held before.
        if (tariff != null) {
            txtBoarding.setText(String.format(getResources().getString(R.string.txt_fare_boarding), tariff.BD));
            txtPriceKm.setText(String.format(getResources().getString(R.string.txt_fare_distance), tariff.KM));
            txtPriceMin.setText(String.format(getResources().getString(R.string.txt_fare_time), tariff.HR));
        }

        txtMotto.setText(cmp.getMotto());
    }

}
