/*
 * Int codes for the bank payment kinds, with zero meaning none.
 */
package com.dranodor.core.payment;

public class BankPaymentType {

    public static final int NONE = 0;
    public static final int LPB = 1;
    public static final int ALFABANK = 2;

}
