/*
 * Holds an error code and message; toString joins them as "code - message".
 */
package com.dranodor.core.lpb.structures;

public class LpbError {
    public String ERROR_CODE;
    public String ERROR_MESSAGE;

    @Override
    public String toString() {
        return String.format("%s - %s", ERROR_CODE, ERROR_MESSAGE);
    }
}
