package com.galrodex.dodsdk.util;

/**
 * Values set from the manifest at init, and the pay platform names WebApiImpl maps to order urls.
 */
public class Constants {
    /**
     * Set at init from the manifest; read it only after init.
     */
    public static String WX_APP_ID = "";
    public static boolean Hidden_Close_Btn = false;

    public static final String PLATFORM_WX = "wx";
    public static final String PLATFORM_ALIPAY = "alipay";
    public static final String PLATFORM_WX_H5 = "wx_h5";
}
