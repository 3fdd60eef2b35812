/*
 * Feeds a pager with one CompanyFragmentPrice page per company held in an in-memory list. Callers
 * queue companies with addCompany and then call refresh, which sorts the list and rebuilds the
 * pages. updatePriceInfo and clearPriceInfo rewrite estPriceInfo on each held company and also
 * rebuild. Because getItemPosition always answers POSITION_NONE, every notifyDataSetChanged drops
 * and recreates all page fragments, so pages always show the current order and price text.
 */
package dalrotro.xtaxer.ui.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dranodor.core.companies.Company;
import com.dranodor.core.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

public class CompanyFragmentPriceAdapter extends FragmentStatePagerAdapter {

    private final String TAG = CompanyFragmentPriceAdapter.class.getSimpleName();
    private ArrayList<Company> cmps;

    public CompanyFragmentPriceAdapter(FragmentManager fm) {
        super(fm);
        cmps = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, String.format(Locale.getDefault(), "getItem(%d)", position));
        return CompanyFragmentPrice.newInstance(cmps.get(position));
    }

    @Override
    public int getCount() {
        Log.d(TAG, String.format(Locale.getDefault(), "count = %d", cmps.size()));
        return cmps.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Page width shrinks with the company count so that up to four pages share the screen. For
        // example, 3 companies give 0.33 each, and five or more give 0.25 each. An empty list also
        // falls to the default of 0.25.
        switch (cmps.size()) {
            case 1:
                return 1.0f;
            case 2:
                return 0.5f;
            case 3:
                return 0.33f;
            default:
                return 0.25f;
        }
    }

    /**
     * Adding does not notify the pager, so new pages only appear after refresh or another call
     * that runs notifyDataSetChanged.
     */
    public void addCompany(Company cmp) {
        Log.d(TAG, String.format(Locale.getDefault(), "Add company: %d-%s; sel/def = %b/%b", cmp.getId(), cmp.getName(), cmp.isSelected(), cmp.isDefault()));
        cmps.add(cmp);
    }

    public void refresh() {
        Log.d(TAG, "start refresh()");
        // Sorting by Company's natural order before notifying keeps the indexes used by
        // getCompanyByPosition and getPositionByCompany equal to the page positions shown.
        Collections.sort(cmps);
        notifyDataSetChanged();
        for (Company cmp : cmps) {
            Log.d(TAG, String.format(Locale.getDefault(), "%d-%s", cmp.getId(), cmp.getName()));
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

    public int getPositionByCompany(Company cmp) {
        // Matching relies on Company.equals, and the result is -1 when the company is not held.
        return cmps.indexOf(cmp);
    }

    public void updatePriceInfo(Hashtable<Long, String> prices) {

        Log.d(TAG, "updatePriceInfo()");
        for (Company c : cmps) {
            Log.d(TAG, String.format(Locale.getDefault(), "%d-%s", c.getId(), c.getName()));
            // The cast boxes the id as a Long to match the map's key type. A company with no entry
            // gets null, which replaces any earlier estimate.
            c.estPriceInfo = prices.get((long) c.getId());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing fragment as stale, forcing getItem to build fresh
        // ones after each data change.
        return POSITION_NONE;
    }

    public void clearPriceInfo() {
        Log.d(TAG, "clearPriceInfo()");
        for (Company c : cmps) {
            // Clearing writes an empty string, unlike updatePriceInfo, which leaves null for
            // companies missing from its map.
            c.estPriceInfo = "";
        }
        notifyDataSetChanged();
    }

}
