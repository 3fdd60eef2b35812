/*
 * Reads the mobile country code and the SIM country from the device's TelephonyManager; when
 * XConfiguration marks the build as emulated, the MCC comes from configuration instead.
 */
package com.dranodor.core.navigation;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dranodor.core.preferences.XConfiguration;

public class CellNavigation {
	public static int getNetMCC(Context activity) {
		if (activity != null) {
			TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (!XConfiguration.IS_EMULATED) {
				try {
					String mccmnc="";
					if (tm != null) {
						mccmnc = tm.getNetworkOperator();
					}
					int mcc=0;
					// the first three digits of the network operator code are the MCC
					if (!TextUtils.isEmpty(mccmnc)) {
						// For example, "25001" gives 250; a string shorter than three characters
						// throws IndexOutOfBoundsException, which is caught below and ends in a
						// return of 0.
						mcc = Integer.parseInt(mccmnc.substring(0, 3));
					} else {
						// An empty or null operator string makes parseInt throw
						// NumberFormatException, which is caught so the method returns 0.
						mcc = Integer.parseInt(mccmnc);
					}
					return mcc;
				} catch (IndexOutOfBoundsException iobe) {
	            } catch (NumberFormatException nfe) {
	            }
			} else {
				return XConfiguration.EMULATED_MCC;
			}
		}
		// 0 means no MCC: a null context, an unreadable operator code or a failed parse.
		return 0;
	}
	
	public static String getCountryIso(Context activity) {
		String resultISO = "";
		// The context is used without a null check, so callers must pass one; the result stays
		// empty when no TelephonyManager is returned.
		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			resultISO = tm.getSimCountryIso();
		}
		return resultISO;
	}
}
