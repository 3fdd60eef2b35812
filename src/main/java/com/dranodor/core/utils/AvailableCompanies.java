/*
 * Tracks the ids of companies that are unavailable; available is true for any id not in that list,
 * so an empty list means every company is available.
 */
package com.dranodor.core.utils;

import java.util.ArrayList;

public class AvailableCompanies {
    private static ArrayList<Long> unavailableCompanies = new ArrayList();

    public AvailableCompanies() {
    }

    public static synchronized void update(ArrayList<Long> companies) {
        synchronized(unavailableCompanies) {
            // Keeps the caller's list object itself, so later changes to that list, or a call to
            // clear, act on the same list.
            unavailableCompanies = companies;
        }
    }

    public static synchronized void clear() {
        Log.d("CARS", "CLEAR");
        synchronized(unavailableCompanies) {
            unavailableCompanies.clear();
        }
    }

    public static synchronized boolean available(long companyId) {
        synchronized(unavailableCompanies) {
            return !unavailableCompanies.contains(companyId);
        }
    }
}
