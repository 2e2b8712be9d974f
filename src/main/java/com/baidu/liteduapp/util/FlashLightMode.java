/*
 * Integer codes for the flash-light setting that SharePrefManager stores; MODE_AUTO is its
 * default.
 */
package com.baidu.liteduapp.util;

public class FlashLightMode {
    public static final int MODE_AUTO = 0;
    public static final int MODE_ON = 1;
    public static final int MODE_OFF = 2;
}
