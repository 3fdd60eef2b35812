/*
 * Request body for logging in. It sends Login and Password together with a PushNotification
 * object, a PositionTrck Position, an int BrandId and an int Mcc. The constructor sets CMD to
 * ENTRANCE.
 */
package com.dranodor.core.netrest.commands;

import com.dranodor.core.netrest.structures.PushNotification;
import com.dranodor.core.network.structures.PositionTrck;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntranceToSystemRequest extends Command implements Serializable {

    @SerializedName("Login")
    public String Login;
    @SerializedName("Password")
    public String Password;
    @SerializedName("PushNotification")
    public PushNotification PushNotification;
    @SerializedName("Position")
    public PositionTrck Position;
    /**
     * BrandId is an int here, while other requests in this package declare BrandId as long.
     */
    @SerializedName("BrandId")
    public int BrandId;
    @SerializedName("Mcc")
    public int Mcc;

    public EntranceToSystemRequest() {
        super();
        CMD = Command.ENTRANCE;
    }

}
