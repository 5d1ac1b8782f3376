/*
 * Holds the full name of the app's RECEIVE_ADM_MESSAGE permission as a compile-time string
 * constant.
 */
package com.zenvetix.huntermaster;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE = "com.zenvetix.huntermaster.permission.RECEIVE_ADM_MESSAGE";
    }
}
