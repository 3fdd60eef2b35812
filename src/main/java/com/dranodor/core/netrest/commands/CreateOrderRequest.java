/*
 * Request body for creating an order. It bundles the Key, CompanyId, the start and destination
 * Addr and PositionTrck objects, Skills, a Date, the PaymentType, a Note and a ClientCardNumber.
 * The constructor sets CMD to CREATE_ORDER.
 */
package com.dranodor.core.netrest.commands;

import com.dranodor.core.netrest.structures.Skills;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.PositionTrck;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CreateOrderRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("CompanyId")
    public long CompanyId;
    @SerializedName("ADDR")
    public Addr ADDR;
    @SerializedName("ADDR_TO")
    public Addr ADDR_TO;
    @SerializedName("POS")
    public PositionTrck POS;
    @SerializedName("POS_TO")
    public PositionTrck POS_TO;
    @SerializedName("Skills")
    public Skills Skills;
    /**
     * How this Date is written to JSON depends on the Gson instance's date settings.
     */
    @SerializedName("Date")
    public Date Date;
    /**
     * As a primitive, PaymentType is always written and is 0 if never assigned, whereas unset
     * object fields such as Note stay null.
     */
    @SerializedName("PaymentType")
    public int PaymentType;
    @SerializedName("Note")
    public String Note;
    @SerializedName("ClientCardNumber")
    public String ClientCardNumber;

    public CreateOrderRequest() {
        super();
        CMD = Command.CREATE_ORDER;
    }

}
