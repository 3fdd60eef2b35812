/*
 * Reply to a card registration that carries no payload beyond the inherited fields. Only ErrorCode
 * matters here: zero counts as success, and getStatus maps 0, 665 and 666 to fixed strings and
 * builds "code - generic text" for everything else.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

public class BankLpbCardRegisterResponse extends Command implements Serializable {

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 665:
                return context.getString(R.string.ec_common_665);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
