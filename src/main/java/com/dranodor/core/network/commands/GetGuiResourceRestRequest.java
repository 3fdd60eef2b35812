package com.dranodor.core.network.commands;

import com.dranodor.core.netrest.commands.Command;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/** Команда для получения текстовых ресурсов приложения в зависимости от бренда */
public class GetGuiResourceRestRequest extends Command {
    /** текстовые ресурсы */
    @SerializedName("Resources")    public HashMap<String, String>  Resources;
    /**
     * GET_GUI_ELEMENTS is set in the constructor, so every instance is sent with it.
     */
    @SerializedName("GetLost")      public boolean                  GetLost;
    /** id бренда */
    @SerializedName("BrandId")      public long                     BrandId;

    /** Команда для получения текстовых ресурсов приложения в зависимости от бренда */
    public GetGuiResourceRestRequest () { CMD = Command.GET_GUI_ELEMENTS; }
}
