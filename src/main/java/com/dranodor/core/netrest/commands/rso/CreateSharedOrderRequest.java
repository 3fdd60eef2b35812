/*
 * Request payload for creating a shared order; each public field is written under the JSON key
 * named in its @SerializedName.
 */
package com.dranodor.core.netrest.commands.rso;

import com.dranodor.core.netrest.commands.Command;
import com.dranodor.core.network.structures.RSOrderSimple;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateSharedOrderRequest extends Command implements Serializable
{
    @SerializedName("Key")
    public String Key;

    @SerializedName("Order")
    public RSOrderSimple Order;

    @SerializedName("SeatCount")
    public int SeatCount;

    @SerializedName("PaymentType")
    public int PaymentType;

    @SerializedName("ClientCardNumber")
    public String ClientCardNumber;

    public CreateSharedOrderRequest()
    {
        // Sets the inherited command code at construction, so each new instance starts tagged as
        // CREATE_RSO.
        CMD = Command.CREATE_RSO;
    }
}
