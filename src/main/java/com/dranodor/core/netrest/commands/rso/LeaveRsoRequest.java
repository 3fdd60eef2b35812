/*
 * Request to leave a shared order, naming the session, the shared order, an external channel and a
 * ByDriver flag; the constructor sets CMD to LEAVE_RSO.
 */
package com.dranodor.core.netrest.commands.rso;

import com.dranodor.core.netrest.commands.Command;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeaveRsoRequest extends Command implements Serializable
{
    @SerializedName("Key")
    public String Key;

    @SerializedName("SessionId")
    public int SessionId;

    @SerializedName("OrderSharedId")
    public long OrderSharedId;

    @SerializedName("ExternalChannel")
    public int ExternalChannel;

    @SerializedName("ByDriver")
    public boolean ByDriver;


    public LeaveRsoRequest()
    {
        CMD = Command.LEAVE_RSO;
    }
}
