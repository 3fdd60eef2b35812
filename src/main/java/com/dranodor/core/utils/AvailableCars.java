/*
 * Keeps a process-wide map from company id to its count of available cars, updated and read
 * through static methods that lock both the class and the map.
 */
package com.dranodor.core.utils;

import java.util.Hashtable;
import java.util.Locale;

public class AvailableCars {
    private static Hashtable<Integer, Integer> companyCars = new Hashtable();

    public AvailableCars() {
    }

    public static synchronized void update(int company, int cars) {
        Log.d("CARS", String.format(Locale.getDefault(), "update available cars with %d, %d", company, cars));
        synchronized(companyCars) {
            companyCars.put(company, cars);
        }
    }

    public static synchronized void clear() {
        Log.d("CARS", "CLEAR");
        synchronized(companyCars) {
            companyCars.clear();
        }
    }

    /**
     * A company that was never updated, or was updated with 0, counts as having no cars; any
     * nonzero count counts as available.
     */
    public static synchronized boolean hasAvailableCars(int company) {
        synchronized(companyCars) {
            Integer cars = companyCars.get(company);
            return cars != null && cars != 0;
        }
    }
}
