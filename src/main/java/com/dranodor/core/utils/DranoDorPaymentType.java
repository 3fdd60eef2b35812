/*
 * Holds integer payment method codes, from NONE (0) to ALFABANK (4), as plain constants.
 */
package com.dranodor.core.utils;

public class DranoDorPaymentType {
    public static final int NONE = 0;
    public static final int CASH = 1;
    public static final int LPB = 2;
    public static final int CLIENT_CARD = 3;
    public static final int ALFABANK = 4;

    public DranoDorPaymentType() {
    }
}
