package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

/**
 * Reply to a payment-type request, with no payload besides the inherited ErrorCode. Codes 1, 2 and
 * 3 have their own messages, and 665 and 666 use the shared ones.
 */
public class NeedPaymentTypeResponse extends Command implements Serializable {

    /**
     * True only when ErrorCode is 0.
     */
    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 1:
                return context.getResources().getString(R.string.ec_need_pay_01);
            case 665:
                return context.getResources().getString(R.string.ec_common_665);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            // Case order in a switch does not affect matching, so listing 2 and 3 after 666
            // changes nothing.
            case 2:
                return context.getResources().getString(R.string.ec_need_pay_02);
            case 3:
                return context.getResources().getString(R.string.ec_need_pay_03);
            default:
                // A code such as 4 gives "4 - " followed by the generic message.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
