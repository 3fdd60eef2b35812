/*
 * Static registry of the loaded companies, keyed by id. It also holds the current region, version
 * and package name, and a table of per-company resource versions. Every method that touches the
 * company table is synchronized on the class and then also locks the table itself, always in that
 * order. Companies are added one by one. Selection and default flags are then set through the
 * registry, which flips them on the stored Company objects. Several getters return the table or
 * its views directly, not copies.
 */
package com.dranodor.core.companies;

import com.dranodor.core.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class CompanyManager {
    /**
     * Reset by clear to "" and "0". pkgName is left unchanged.
     */
    public static String region = "";
    public static String ver = "0";
    public static String pkgName = "";

    private static Hashtable<Integer, Company> companies = new Hashtable<Integer, Company>();

    /**
     * Keyed by company reference. Neither clear nor any other shown method removes entries.
     */
    private static Hashtable<Integer, Integer> resourceVersions = new Hashtable<Integer, Integer>();

    /**
     * A later call for the same reference replaces the earlier version. This method takes no lock.
     */
    public static void recordResourceVersion(int cmpRef, int version) {
        resourceVersions.put(cmpRef, version);
    }

    /**
     * A company with an id already present replaces the old entry. The full toString is logged.
     */
    public synchronized static void addCompany(Company cmp) {
        Log.i("CFG", "Add company: " + cmp.toString());
        companies.put(cmp.getId(), cmp);
    }

    private synchronized static boolean isValidId(int id) {
        return CompanyId.isValidId(id);
    }

    public synchronized static void clear() {
        region = "";
        ver = "0";
        synchronized (companies) {
            companies.clear();
        }
    }

    /**
     * Flips flags on the stored objects. Callers holding a Company see the change.
     */
    public synchronized static void clearSelections() {
        synchronized (companies) {
            for (Integer id : companies.keySet()) {
                Company c = companies.get(id);
                c.setSelected(false);
            }
        }
    }

    public synchronized static void selectAll() {
        synchronized (companies) {
            for (Integer id : companies.keySet()) {
                Company c = companies.get(id);
                c.setSelected(true);
            }
        }
    }

    /**
     * Unknown ids are ignored here and in deselect.
     */
    public synchronized static void setSelected(int cmpId) {
        synchronized (companies) {
            if (companies.containsKey(cmpId)) {
                companies.get(cmpId).setSelected(true);
            }
        }
    }

    public synchronized static void deselect(int cmpId) {
        synchronized (companies) {
            if (companies.containsKey(cmpId))
                companies.get(cmpId).setSelected(false);
        }
    }

    /**
     * Sets the flag on the company whose id matches and clears it on all others. If defId is
     * absent, no company stays default.
     */
    public synchronized static void setDefault(int defId) {
        synchronized (companies) {
            for (Integer id : companies.keySet()) {
                Company c = companies.get(id);
                if (c.getId() == defId)
                    c.setDefault(true);
                else
                    c.setDefault(false);
            }
        }
    }

    public synchronized static Company getById(int id) {
        synchronized (companies) {
            if (companies.containsKey(id)) {
                return companies.get(id);
            } else return null;
        }
    }

    /**
     * Returns the first company in table iteration order whose name matches exactly, or null.
     */
    public synchronized static Company getCompanyByName(String name) {
        synchronized (companies) {
            for (Integer id : companies.keySet()) {
                Company c = companies.get(id);
                if (c.getName().equals(name)) {
                    return c;
                }
            }

            return null;
        }
    }

    public synchronized static int getSelectedCompaniesCount() {
        int result = 0;
        synchronized (companies) {
            for (Integer id : companies.keySet()) {
                Company c = companies.get(id);
                if (c.isSelected()) {
                    result++;
                }
            }

            return result;
        }
    }

    public synchronized static Company getDefaultCompany() {
        synchronized (companies) {
            for (Integer id : companies.keySet()) {
                Company c = companies.get(id);
                if (c.isDefault()) {
                    return c;
                }
            }

            return null;
        }
    }

    public synchronized static int getSize() {
        synchronized (companies) {
            return companies.size();
        }
    }

    /**
     * These return live views, or the table itself. Later adds and clears show through them, and
     * the lock is released once they are returned.
     */
    public synchronized static Iterator<Integer> getIterator() {
        synchronized (companies) {
            return companies.keySet().iterator();
        }
    }

    public synchronized static Collection<Company> getCompanies() {
        synchronized (companies) {
            return companies.values();
        }
    }

    public synchronized static Hashtable<Integer, Company> getAllCompanies() {
        synchronized (companies) {
            return companies;
        }
    }

    /**
     * Ids are widened from int to long. The table lock is not taken here, only the class lock.
     */
    public synchronized static ArrayList<Long> getSelectedCompaniesIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (Integer id : companies.keySet()) {
            Company c = companies.get(id);
            if (c.isSelected())
                ids.add((long) c.id);
        }

        return ids;
    }

    public synchronized static boolean isEmpty() {
        synchronized (companies) {
            return companies.size() == 0;
        }
    }

    /**
     * True as soon as any one company has the flag set. An empty registry gives false.
     */
    public synchronized static boolean hasRsoSupport() {
        synchronized (companies) {
            for (Integer id : companies.keySet()) {
                if (companies.get(id).hasRso)
                    return true;
            }

            return false;
        }
    }

    public synchronized static boolean hasLpbPaymentSupport() {
        synchronized (companies) {
            for (Integer id : companies.keySet()) {
                if (companies.get(id).hasLpbPaymentSupport())
                    return true;
            }

            return false;
        }
    }
}
