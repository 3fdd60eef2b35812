/*
 * Bank payment settings that hold one payment URL.
 */
package com.dranodor.core.payment;

public class AlfaBankConfig extends BankPaymentConfig {

    public String UrlPayment;

}
