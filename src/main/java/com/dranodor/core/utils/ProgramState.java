/*
 * Byte codes for the app's stages, numbered in order from NONE through authorization and
 * registration to runtime, order created, car assigned and client in.
 */
package com.dranodor.core.utils;

public class ProgramState {
    public static final byte NONE = 0;
    public static final byte AUTHORIZATION = 1;
    public static final byte REGISTRATION = 2;
    public static final byte RUNTIME = 3;
    public static final byte ORDER_CREATED = 4;
    public static final byte CAR_ASSIGNED = 5;
    public static final byte CLIENT_IN = 6;

    public ProgramState() {
    }
}
