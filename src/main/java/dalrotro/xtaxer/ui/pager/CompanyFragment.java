/*
 * One pager page showing a company's name, its estimated arrival text and its car image. A marker
 * and the text colours depend on whether the company is the default. newInstance stores the id in
 * the arguments and may also keep the Company object itself. onCreate reads the id back and looks
 * the company up in CompanyManager when no object was handed over. Tapping the page makes the
 * company the default and broadcasts ACTION_REFRESH_COMPANIES through the host activity.
 */
package dalrotro.xtaxer.ui.pager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.utils.Log;

import java.util.Locale;
import java.util.Random;

import dalrotro.xtaxer.DranoDorActivity;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.ResourceManager;

/**
 * One pager page per company. The company id is kept in the arguments, so a fragment the system
 * recreates finds its company again in CompanyManager. The null checks below keep the view
 * building when the manager does not know it.
 */
public class CompanyFragment extends Fragment {
    private static final String TAG = "CompanyFragment";
    private static final String ARG_PAGE_NUMBER = "arg_page_number";
    private static final String ARG_COMPANY_ID = "arg_company_id";
    private static final String KEY_CONTENT = "CompanyFragment:Content";
    /**
     * Kept across recreation: saved in onSaveInstanceState and restored in onCreate under
     * KEY_CONTENT.
     */
    private String mContent = "???";
    /**
     * Random colour with alpha 40 out of 255, drawn anew in each onCreate.
     */
    private int backColor;

    private int companyId;
    private Company company;
    private int pageNumber;

    /**
     * Sets only the id. The company is looked up in CompanyManager when the fragment is created.
     */
    public static CompanyFragment newInstance(int companyId) {
        Log.d(TAG, "newInstance for " + companyId);
        CompanyFragment fragment = new CompanyFragment();
        // Set directly as well as in the arguments. Only the argument survives when the system
        // rebuilds the fragment, and onCreate overwrites this field from it.
        fragment.companyId = companyId;
        Bundle args = new Bundle();
        args.putInt(ARG_COMPANY_ID, companyId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the passed object, so the page shows it without a CompanyManager lookup, including any
     * estTimeInfo already set on it.
     */
    public static CompanyFragment newInstance(Company comp) {
        Log.d(TAG, String.format(Locale.getDefault(), "newInstance for %d-%s", comp.getId(), comp.getName()));
        CompanyFragment fragment = newInstance(comp.getId());
        fragment.company = comp;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        // Requires arguments, which newInstance always sets. After recreation company is null, so
        // the lookup below is the only source of the Company.
        companyId = getArguments().getInt(ARG_COMPANY_ID);
        if (company == null)
            company = CompanyManager.getById(companyId);
        Random rnd = new Random();
        backColor = Color.argb(40, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.company_fragment, null);
        TextView tvCompName = layout.findViewById(R.id.txt_name);
        TextView txtEstTime = layout.findViewById(R.id.txt_est_time);
        // When company is null, both texts keep the layout's defaults.
        if (company != null) {
            tvCompName.setText(company.getName().toUpperCase());
            txtEstTime.setText(company.estTimeInfo != null ? company.estTimeInfo : "");
        }
        ImageView mImageView = layout.findViewById(R.id.img_comp_car);
        if (company != null) {
            mImageView.setImageDrawable(company.getCarCompPickMarker(getActivity()));
        }
        View selectionMarker = layout.findViewById(R.id.selecion_marker);
        // The string from ResourceManager is parsed with Color.parseColor. When it is null, the
        // marker keeps its layout background.
        String color = ResourceManager.getColor("color_accent");
        if (color != null)
            selectionMarker.setBackgroundColor(Color.parseColor(color));
        if (company != null) {
            if (company.isDefault()) {
                // The default company gets a visible marker and text in the accent colour, falling
                // back to R.color.xorange when ResourceManager has none.
                selectionMarker.setVisibility(View.VISIBLE);
                color = ResourceManager.getColor("color_accent");
                if (color != null) {
                    tvCompName.setTextColor(Color.parseColor(color));
                    txtEstTime.setTextColor(Color.parseColor(color));
                } else {
                    tvCompName.setTextColor(ContextCompat.getColor(getContext(), R.color.xorange));
                    txtEstTime.setTextColor(ContextCompat.getColor(getContext(), R.color.xorange));
                }
            } else {
                // INVISIBLE rather than GONE keeps the marker's space. The text uses the primary
                // colour, or R.color.xblue as fallback.
                selectionMarker.setVisibility(View.INVISIBLE);
                color = ResourceManager.getColor("color_primary");
                if (color != null) {
                    tvCompName.setTextColor(Color.parseColor(color));
                    txtEstTime.setTextColor(Color.parseColor(color));
                } else {
                    tvCompName.setTextColor(ContextCompat.getColor(getContext(), R.color.xblue));
                    txtEstTime.setTextColor(ContextCompat.getColor(getContext(), R.color.xblue));
                }
            }
        }
        LinearLayout compContainer = layout.findViewById(R.id.layout_comp_container);
        compContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w(TAG, "Company selected " + companyId);
                // Uses the id field, which onCreate refreshed from the arguments, so a tap still
                // works on a recreated page whose company lookup found nothing.
                CompanyManager.setDefault(companyId);

                Log.w(TAG, "sending broadcast");
                Intent companiesUpdate = new Intent(DranoDorActivity.ACTION_REFRESH_COMPANIES);
                // The broadcast goes out through the host activity; this fragment does not redraw
                // itself here.
                getActivity().sendBroadcast(companiesUpdate);
            }
        });
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
