/*
 * Request to join an existing shared order named by OrderSharedId, with a seat count and payment
 * details; the constructor sets the inherited CMD to JOIN_RSO.
 */
package com.dranodor.core.netrest.commands.rso;

import com.dranodor.core.netrest.commands.Command;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JoinRsoRequest extends Command implements Serializable
{
    @SerializedName("Key")
    public String Key;

    @SerializedName("OrderSharedId")
    public long OrderSharedId;

    @SerializedName("SeatCount")
    public int SeatCount;

    @SerializedName("PaymentType")
    public int PaymentType;

    @SerializedName("ClientCardNumber")
    public String ClientCardNumber;

    public JoinRsoRequest()
    {
        CMD = Command.JOIN_RSO;
    }
}
