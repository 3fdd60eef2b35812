/*
 * Response to a join request; success means the inherited ErrorCode is 0, and getStatus turns that
 * code into a localized message.
 */
package com.dranodor.core.netrest.commands.rso;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.netrest.commands.Command;

import java.io.Serializable;

public class JoinRsoResponse extends Command implements Serializable
{
    public boolean isSuccess()
    {
        return ErrorCode == 0;
    }

    /**
     * Codes 2, 3, 5 and 6 have join-specific strings, while 1 and 4 have none here, so a 1 yields
     * "1 - " plus the generic ec_common_xx text.
     */
    public String getStatus(Context ctx)
    {
        switch (ErrorCode) {
            case 0:   return ctx.getString(R.string.ec_common_ok);
            case 2:   return ctx.getString(R.string.ec_join_rso_02);
            case 3:   return ctx.getString(R.string.ec_join_rso_03);
            case 5:   return ctx.getString(R.string.ec_join_rso_05);
            case 6:   return ctx.getString(R.string.ec_join_rso_06);
            case 665: return ctx.getString(R.string.ec_common_665);
            case 666: return ctx.getString(R.string.ec_common_666);
        }
        return ErrorCode + " - " + ctx.getString(R.string.ec_common_xx);
    }
}
