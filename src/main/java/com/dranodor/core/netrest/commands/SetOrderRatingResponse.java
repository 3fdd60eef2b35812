/*
 * Reply to an order-rating request, with no payload. The inherited ErrorCode is 0 on success, and
 * getStatus maps codes 1 to 5 to rating-specific messages and 665 and 666 to the shared ones.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

public class SetOrderRatingResponse extends Command implements Serializable {

    /**
     * True only when ErrorCode is 0.
     */
    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        // Codes 1 to 5 match the ec_rate_order_01 to ec_rate_order_05 strings in order.
        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 1:
                return context.getResources().getString(R.string.ec_rate_order_01);
            case 2:
                return context.getResources().getString(R.string.ec_rate_order_02);
            case 3:
                return context.getResources().getString(R.string.ec_rate_order_03);
            case 4:
                return context.getResources().getString(R.string.ec_rate_order_04);
            case 5:
                return context.getResources().getString(R.string.ec_rate_order_05);
            case 665:
                return context.getResources().getString(R.string.ec_common_665);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            default:
                // Other codes, e.g. 6, become "6 - " followed by the generic text.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
