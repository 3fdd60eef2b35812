package com.dranodor.core.utils;

/**
 * These codes differ from DranoDorPaymentType's, e.g. CLIENT_CARD is 4 here but 3 there, so the
 * two sets must not be mixed.
 */
public class XtaxiPayment {
    public static final int NONE = 0;
    public static final int CASH = 1;
    public static final int CREDIT_CARD = 2;
    public static final int MOBILITY = 3;
    public static final int CLIENT_CARD = 4;
    public static final int EXTERNAL_PINPAD = 5;
    public static final int PAYTAILOR = 6;
    public static final int LPB_DRANODOR = 7;
    public static final int ALFABANK_DRANODOR = 8;
    public static final int CLIENT_PENDING = 100;
    public static final int CASH_MEMORY = 666;
    public static final int AUTO_CASH = 777;

    public XtaxiPayment() {
    }
}
