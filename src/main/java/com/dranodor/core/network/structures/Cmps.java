/*
 * Plain holder of one company's settings: identity, phones, allowed payment codes, feature flags,
 * tariff list and two payment URLs.
 */
package com.dranodor.core.network.structures;

import java.util.ArrayList;

public class Cmps {
	public int ID;
	public String NAME;
	public String SLOGAN;
	public int VER;
	public boolean AVAILABLE;
	public ArrayList<String> TELEPHONES;
	public String DRIVER_PHONE;
	public ArrayList<Integer> ALLOWED_PAYMENTS;
	public boolean IS_CARD;
	public boolean IS_PAYT;
	public boolean IS_WIFI;
	public ArrayList<Tariff> TARIFF;
	public boolean HAS_RSO;


    //LPB params
    public String URL_LPB_PAYMENT;
    public String URL_LPB_CARD_REG;
}
