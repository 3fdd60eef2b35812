/*
 * Empty base type shared by the bank payment settings.
 */
package com.dranodor.core.payment;

public class BankPaymentConfig {

}
