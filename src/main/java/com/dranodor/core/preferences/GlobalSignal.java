package com.dranodor.core.preferences;

public class GlobalSignal {
    /** глобальное событие для всех активити */
    public static final String ACTION_KILL_ALL = "com.dranodor.core.ACTION_KILL_ALL";
}
