/*
 * Response holding the shared orders returned for a list request, with success and status text
 * both derived from the inherited ErrorCode.
 */
package com.dranodor.core.netrest.commands.rso;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.netrest.commands.Command;
import com.dranodor.core.network.structures.RSOrderSimple;

import java.io.Serializable;
import java.util.ArrayList;

public class GetRsoListResponse extends Command implements Serializable
{
    public ArrayList<RSOrderSimple> Orders;

    public boolean isSuccess()
    {
        return ErrorCode == 0;
    }

    /**
     * Only 0, 665 and 666 have dedicated strings; every other code is shown as the number, " - ",
     * and the generic ec_common_xx text.
     */
    public String getStatus(Context ctx)
    {
        switch (ErrorCode) {
            case 0:   return ctx.getString(R.string.ec_common_ok);
            case 665: return ctx.getString(R.string.ec_common_665);
            case 666: return ctx.getString(R.string.ec_common_666);
        }
        return ErrorCode + " - " + ctx.getString(R.string.ec_common_xx);
    }
}
