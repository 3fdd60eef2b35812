/*
 * Serializable set of values for one payment request: sum, currency, session id and two order ids.
 * toString prints each as a "name = value" line, with the sum first and the session id last.
 */
package com.dranodor.core.alfabank.structures;

import java.io.Serializable;

public class PaymentRequest implements Serializable {

	private static final long serialVersionUID = 5062008930012777254L;
	
	public int sessionId;
	public long historyOrderId;
	public long sharedOrderId;
	public String currency;
	public int summ;

	public String toString() {
		return "summ = "+ this.summ + "\ncurrency = " + this.currency + "\nhistoryOrderId = " + this.historyOrderId + "\nsharedOrderId = " + this.sharedOrderId + "\nsessionId = " + this.sessionId;
	}

}
