/*
 * Serializable holder for one order's payment state: amount, order number, Pan, currency, client
 * and binding ids, cardholder name, approval and status codes, and any error code and message, all
 * in public fields.
 */
package com.dranodor.core.alfabank.structures;

import java.io.Serializable;

public class AlfaBankOrderStatus implements Serializable {

	private static final long serialVersionUID = 5042205808643781925L;
	public int Amount;
	public String OrderNumber;
	public String Pan;
	public String currency;
	public String Ip;
	public String clientId;
	public String bindingId;
	public String cardholderName;
	public String approvalCode;
	public String expiration;
	public int OrderStatus;
	public int ErrorCode;
	public String ErrorMessage;
	public int authCode;

}
