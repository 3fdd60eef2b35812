/*
 * Response to a leave request that carries an ExternalChannel value beside the inherited
 * ErrorCode, which drives both isSuccess and getStatus.
 */
package com.dranodor.core.netrest.commands.rso;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.netrest.commands.Command;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeaveRsoResponse extends Command implements Serializable
{
    @SerializedName("ExternalChannel")
    public int ExternalChannel;

    public boolean isSuccess()
    {
        return ErrorCode == 0;
    }

    /**
     * Besides 0, 665 and 666, only code 3 has a leave-specific string; e.g. code 2 returns "2 - "
     * plus the ec_common_xx text.
     */
    public String getStatus(Context ctx)
    {
        switch (ErrorCode) {
            case 0:   return ctx.getString(R.string.ec_common_ok);
            case 3:   return ctx.getString(R.string.ec_leave_rso_03);
            case 665: return ctx.getString(R.string.ec_common_665);
            case 666: return ctx.getString(R.string.ec_common_666);
        }
        return ErrorCode + " - " + ctx.getString(R.string.ec_common_xx);
    }
}
