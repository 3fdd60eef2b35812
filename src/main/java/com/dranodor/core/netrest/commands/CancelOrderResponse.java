/*
 * Reply to an order cancellation whose only data is the inherited ErrorCode. isSuccess accepts
 * just zero, while getStatus picks a message.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

public class CancelOrderResponse extends Command implements Serializable {

    public boolean isSuccess() {
        return (ErrorCode == 0 );
    }

    /**
     * Codes 1 to 4 each have their own cancel-order string, and 665 and 666 use the shared ones.
     * Any other value, such as 7, is shown as "7 - " plus the generic ec_common_xx text.
     */
    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 1:
                return context.getString(R.string.ec_cancel_order_01);
            case 2:
                return context.getString(R.string.ec_cancel_order_02);
            case 3:
                return context.getString(R.string.ec_cancel_order_03);
            case 4:
                return context.getString(R.string.ec_cancel_order_04);
            case 665:
                return context.getString(R.string.ec_common_665);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
