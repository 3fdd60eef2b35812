/*
 * Base of every request and reply in this package. Its two instance fields, CMD and ErrorCode, are
 * inherited and serialized alongside each subclass's own fields. Request constructors call super()
 * and then assign one of the constants below to CMD. Reply classes leave CMD alone and read
 * ErrorCode in their isSuccess and getStatus methods.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Command implements Serializable {

    /**
     * Command id sent under the JSON key "CMD". Request subclasses set it in their constructors;
     * otherwise it keeps the int default of 0.
     */
    @SerializedName("CMD")
    public int CMD;
    /**
     * Result code filled from the reply's JSON. Zero is read as success by every reply class here.
     * A reply whose JSON lacks this key keeps 0, so it also counts as success.
     */
    @SerializedName("ErrorCode")
    public int ErrorCode;

    /**
     * Command ids assigned to CMD. Because they are static, neither Gson nor Java serialization
     * writes them; only the chosen value stored in CMD travels with a request.
     */
    public static final int TRACKING = 2;
    public static final int CREATE_ORDER = 3;
    public static final int ORDER_TRACKING = 6;
    public static final int LOC_ADJUSTMENT = 7;
    public static final int CANCEL_ORDER = 10;
    public static final int GET_GUI_ELEMENTS = 11;
    public static final int GET_NEAREST_ADDRESS = 13;
    public static final int ADDRESS_SEARCH = 17;
    public static final int GET_PRICE_FOR_RIDE = 20;
    public static final int GET_ORDER_HISTORY = 23;
    public static final int GET_HISTORY_ORDER_DETAILS = 24;
    public static final int RATE_ORDER = 25;
    public static final int NEED_PAYMENT_TYPE = 27;
    public static final int LPB_CARD_REGISTER = 28;
    public static final int GET_BANK_LPB_CARDS = 29;
    public static final int GET_CLIENT_CARDS = 30;
    public static final int CLIENT_CARD_VALIDATION = 31;
    public static final int GET_RSO_LIST = 52;
    public static final int CREATE_RSO = 53;
    public static final int JOIN_RSO = 54;
    public static final int LEAVE_RSO = 55;
    public static final int ENTRANCE = 100;
    public static final int REGISTRATION = 101;
    public static final int REGISTRATION_CONFIRM = 102;
    public static final int PASSWORD_RECOVERY = 103;
    public static final int CHANGE_PASSWORD = 105;
    public static final int CHANGE_PHONE = 106;
    public static final int CHANGE_PHONE_CONFIRM = 107;
    public static final int CHANGE_EMAIL = 108;
    public static final int CHECK_PASSWORD = 110;
    public static final int GET_PROFILE = 111;
    public static final int SET_PROFILE = 112;
    public static final int SIGN_OUT = 113;

}
