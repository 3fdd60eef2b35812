/*
 * Server reply to the GUI resource command, holding the brand id and that brand's text resources
 * as a key-to-text map, read by their Gson names.
 */
package com.dranodor.core.network.commands;

import com.dranodor.core.netrest.commands.Command;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class GetGuiResourceRestResponse extends Command {
    /** текстовые ресурсы */
    @SerializedName("Resources")    public HashMap<String, String>  Resources;
    /** id бренда */
    @SerializedName("BrandId")      public long                     BrandId;
}
