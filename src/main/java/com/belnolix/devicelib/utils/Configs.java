/*
 * Holds the compile-time debug flag that TaskManager uses as its default.
 */
package com.belnolix.devicelib.utils;

public class Configs {

    public static final boolean DEBUG= false;

}
