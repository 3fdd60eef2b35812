/*
 * Serializable bank payment settings with a merchant id, a token URL and a payment URL.
 */
package com.dranodor.core.payment;

import java.io.Serializable;

public class LpbConfig extends BankPaymentConfig implements Serializable {
    /** Merchant ID аккаунта в банке */
    public String Merchant;
    public String UrlToken;
    public String UrlPayment;
	private static final long serialVersionUID = -791432676481291487L;
}
