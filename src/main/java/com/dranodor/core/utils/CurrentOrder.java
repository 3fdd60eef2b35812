/*
 * Holds the single order being set up or tracked in static fields shared across the app:
 * addresses, company, notes, time, payment, card, tracking and car data. getOrderStateMessage
 * turns the tracking status into a localized line for display. clear resets every field before a
 * new order, and logDetails dumps the setup fields as text for logging.
 */
package com.dranodor.core.utils;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.netrest.structures.CarData;
import com.dranodor.core.netrest.structures.TrackingOrderData;
import com.dranodor.core.network.structures.Addr;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CurrentOrder {
    public static TrackingOrderData orderData;
    public static CarData carData;
    public static Addr addressFrom;
    public static Addr addressTo;
    public static LatLng manualLocation;
    public static LatLng manualDestination;
    /**
     * This is 0 when the class loads, but clear resets it to -1.
     */
    public static int companyId;
    public static String notes = "";
    public static Date time;
    public static boolean isRso;
    public static int rsoSlots;
    public static String clientCard = "";
    public static int paymentMethod;

    public CurrentOrder() {
    }

    public static String getOrderStateMessage(Context context) {
        if (orderData == null) {
            return "no order data";
        } else {
            // Canceled takes priority over StatusId. The text for missing order data is a fixed
            // literal, not a string resource.
            if (orderData.Canceled) {
                return context.getString(R.string.txt_os_cancel);
            } else {
                int statusId = orderData.StatusId;
                String noCarNr = "";
                // Statuses 0 and 2 show the creation time. Statuses 3 to 5 show the car number and
                // pickup street and house, and 6 shows the car number alone. Statuses 7, 8 and 9
                // give fixed texts, and 1 or any unknown code gives an empty string. Without
                // carData the car number is left blank.
                switch(statusId) {
                    case 0:
                    case 2:
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        // Because the format is set to GMT, the printed hours are GMT hours
                        // whatever the device's time zone is.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        return context.getString(R.string.txt_taxi_called_time, dateFormat.format(orderData.CreationTime));
                    case 1:
                    default:
                        return "";
                    case 3:
                        return context.getString(R.string.txt_taxi_going, carData != null ? carData.CarNr : noCarNr,
                                String.format("%s %s", orderData.AdjStreet, orderData.AdjHome));
                    case 4:
                        return context.getString(R.string.txt_os_on_place, carData != null ? carData.CarNr : noCarNr,
                                String.format("%s %s", orderData.AdjStreet, orderData.AdjHome));
                    case 5:
                        return context.getString(R.string.txt_os_callback, carData != null ? carData.CarNr : noCarNr,
                                String.format("%s %s", orderData.AdjStreet, orderData.AdjHome));
                    case 6:
                        return context.getString(R.string.txt_os_client_in, carData != null ? carData.CarNr : noCarNr);
                    case 7:
                        return context.getString(R.string.txt_os_client_delivered);
                    case 8:
                    case 9:
                        return context.getString(R.string.txt_os_end);
                }
            }
        }
    }

    public static void clear() {
        Log.d(CurrentOrder.class.getSimpleName(), "clear()");
        orderData = null;
        carData = null;
        addressFrom = null;
        addressTo = null;
        manualLocation = null;
        manualDestination = null;
        companyId = -1;
        notes = "";
        time = null;
        isRso = false;
        rsoSlots = 0;
        clientCard = "";
        paymentMethod = 0;
    }

    public static String logDetails() {
        // orderData and carData are left out; addresses and locations print through their
        // toString.
        return "from = " + addressFrom + "\nto = " + addressTo + "\nman loc = " + manualLocation + "\nman dest = " + manualDestination + "\ncmp id = " + companyId + "\nnotes = " + notes + "\ntime = " + time + "\nrso = " + isRso + "\nrso slots = " + rsoSlots + "\ncard = " + clientCard + "\npayment = " + paymentMethod + "\n";
    }
}
