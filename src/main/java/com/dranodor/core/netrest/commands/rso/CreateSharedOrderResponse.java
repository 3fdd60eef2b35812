/*
 * Response to a create-shared-order command; it reads the inherited ErrorCode to report success
 * and to pick a localized status message from Android string resources through the given Context.
 */
package com.dranodor.core.netrest.commands.rso;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.netrest.commands.Command;

import java.io.Serializable;

public class CreateSharedOrderResponse extends Command implements Serializable
{
    public boolean isSuccess()
    {
        return ErrorCode == 0;
    }

    /**
     * Codes 0 to 6, 665 and 666 each map to their own string; any other code, e.g. 7, falls
     * through to "7 - " followed by the generic ec_common_xx text.
     */
    public String getStatus(Context ctx)
    {
        switch (ErrorCode) {
            case 0:   return ctx.getString(R.string.ec_common_ok);
            case 1:   return ctx.getString(R.string.ec_create_order_01);
            case 2:   return ctx.getString(R.string.ec_create_order_02);
            case 3:   return ctx.getString(R.string.ec_create_order_03);
            case 4:   return ctx.getString(R.string.ec_create_order_04);
            case 5:   return ctx.getString(R.string.ec_create_order_05);
            case 6:   return ctx.getString(R.string.ec_create_order_06);
            case 665: return ctx.getString(R.string.ec_common_665);
            case 666: return ctx.getString(R.string.ec_common_666);
        }
        return ErrorCode + " - " + ctx.getString(R.string.ec_common_xx);
    }
}
