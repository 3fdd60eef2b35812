/*
 * Push-token registration payload of an application name and token.
 */
package com.dranodor.core.netrest.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Push Notifications
 */
public class PushNotification implements Serializable
{
    /**
     * Final and initialized here, so every instance reports "android" and callers cannot reassign
     * it.
     */
    @SerializedName("ApplicationType")
    public final String ApplicationType = "android";

    @SerializedName("Application")
    public String Application;

    @SerializedName("Token")
    public String Token;
}
