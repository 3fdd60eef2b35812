/*
 * Pager adapter holding an ordered list of Company objects and creating a CompanyFragment for each
 * position. Callers add companies, call refresh to sort and redraw, and push arrival-time text
 * into the Company objects. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged drops every page and rebuilds it from the list, so changed text appears.
 */
package dalrotro.xtaxer.ui.pager;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dranodor.core.companies.Company;
import com.dranodor.core.network.structures.EstimatedArrivalInfo;
import com.dranodor.core.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Pager adapter showing one page per taxi company.
 */
public class CompanyFragmentAdapter extends FragmentStatePagerAdapter {
    private final String TAG = CompanyFragmentAdapter.class.getSimpleName();
    List<View> pages = null;

    /**
     * The order of this list is the page order. refresh re-sorts it using Company's own ordering.
     */
    private ArrayList<Company> cmps = new ArrayList<>();

    public CompanyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager discard every existing fragment on notifyDataSetChanged, instead of
        // keeping fragments whose data has changed.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, String.format(Locale.getDefault(), "getItem(%d)", position));
        return CompanyFragment.newInstance(cmps.get(position));
    }

    @Override
    public int getCount() {
        return cmps.size();
    }

    @Override
    public float getPageWidth (int position) {
        // Returns the fraction of the pager width per page, so up to four pages fit at once. For
        // example, three companies get 0.33 each, and five or more get 0.25 each with the rest
        // reached by scrolling.
        switch(cmps.size()) {
            case 1:
                return(1f);
            case 2:
                return(0.5f);
            case 3:
                return(0.33f);
            default:
                return(0.25f);

        }
    }

    public void addCompany(Company cmp) {
        Log.d(TAG, String.format(Locale.getDefault(),
                "Add company: %d-%s; sel/def = %b/%b",
                cmp.getId(), cmp.getName(), cmp.isSelected(), cmp.isDefault()));
        // Only appends; nothing is redrawn until refresh is called.
        cmps.add(cmp);
    }

    public void refresh() {
        Log.d(TAG, "start refresh()");
        Collections.sort(cmps);
        notifyDataSetChanged();
        for (Company c : cmps) {
            Log.d(TAG, String.format(Locale.getDefault(), "%d-%s", c.getId(), c.getName()));
        }
        Log.d(TAG, "finish refresh()");
    }

    public void clear() {
        Log.d(TAG, "clear()");
        Log.d(TAG, String.format(Locale.getDefault(), "cmps = %d", cmps.size()));
        cmps.clear();
        Log.d(TAG, String.format(Locale.getDefault(), "cmps = %d", cmps.size()));
        notifyDataSetChanged();
    }

    public Company getCompanyByPosition(int position) {
        return cmps.get(position);
    }

    public int getPositionByCompany(Company company) {
        return  cmps.indexOf(company);
    }

    public void updateTimeInfo(int companyId, EstimatedArrivalInfo info, String template) {
        Log.d(TAG, "updateTimeInfo()");
        for (Company company : cmps) {
            if (company.getId() == companyId) {
                // Formats the minimum time into the template; for example, a template "%s min"
                // with 7 gives "7 min". Without info the text is emptied. The break stops at the
                // first company with that id, and the pages are rebuilt even when no id matched.
                company.estTimeInfo = info.hasInfo() ?
                        String.format(template, info.getMinTime()) : "";
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void clearTimeInfo() {
        Log.d(TAG, "clearTimeInfo()");
        for (Company company : cmps) {
            company.estTimeInfo = "";
        }
        notifyDataSetChanged();
    }
}
