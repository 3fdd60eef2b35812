/*
 * Reply to order creation with no fields of its own. The outcome is held entirely in the inherited
 * ErrorCode, which isSuccess and getStatus interpret.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

public class CreateOrderResponse extends Command implements Serializable {

    public boolean isSuccess() {
        return (ErrorCode == 0 );
    }

    /**
     * Codes 1 to 6 each map to a create-order string, and 665 and 666 map to the shared messages.
     * Anything else, for example 12, becomes "12 - " followed by the generic ec_common_xx text.
     */
    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 1:
                return context.getString(R.string.ec_create_order_01);
            case 2:
                return context.getString(R.string.ec_create_order_02);
            case 3:
                return context.getString(R.string.ec_create_order_03);
            case 4:
                return context.getString(R.string.ec_create_order_04);
            case 5:
                return context.getString(R.string.ec_create_order_05);
            case 6:
                return context.getString(R.string.ec_create_order_06);
            case 665:
                return context.getString(R.string.ec_common_665);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
