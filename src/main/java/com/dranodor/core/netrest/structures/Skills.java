/*
 * Driver and car skill ids, kept as two separate ArrayList<Long> lists under their own JSON keys.
 */
package com.dranodor.core.netrest.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Skills implements Serializable
{
    @SerializedName("DriverSkillIds")
    public ArrayList<Long> DriverSkillIds;

    @SerializedName("CarSkillIds")
    public ArrayList<Long> CarSkillIds;
}
