/*
 * Short order history entry with an id, a creation time, from and to texts and a shared flag, all
 * read by their Gson names.
 */
package com.dranodor.core.network.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoryOrderShort implements Serializable {
	private static final long serialVersionUID = 3766512453919776502L;

    @SerializedName("Id")
    public long Id;

	@SerializedName("CreateTime")
	public String CreateTime;

	@SerializedName("From")
	public String From;

	@SerializedName("To")
	public String To;

	@SerializedName("IsShared")
	public boolean IsShared;

}
