/*
 * Gathers the server endpoints and naming strings used by the SDK: HTTPS and secure WebSocket
 * hosts for the main, sandbox and two other board domains, regional resource servers, a URL scheme
 * and an email domain. All of these fields are static, and most are not final, so other code can
 * reassign them at runtime. The two GH resource servers are final.
 */
package com.belrazo.binder;

/**
 * sdk constant
 */
public class SDKConstant {
    /**
     * Board domain
     */
    public static String BOARD_DOMAIN_URL = "https://www.vendor.example";
    /**
     * Each WSS entry goes with the URL above it and states port 443 explicitly.
     */
    public static String BOARD_DOMAIN_WSS = "wss://wss.vendor.example:443";

    public static String SANDBOX_BOARD_DOMAIN_URL = "https://sandbox.vendor.example";
    public static String SANDBOX_BOARD_DOMAIN_WSS = "wss://sandbox.vendor.example:443";

    public static String MX_BOARD_DOMAIN_URL = "https://www.vendor.example";
    public static String MX_BOARD_DOMAIN_WSS = "wss://wss.vendor.example:443";

    public static String GH_BOARD_DOMAIN_URL = "https://www.groupapp.example";
    public static String GH_BOARD_DOMAIN_WSS = "wss://wss.groupapp.example:443";

    public static String RSC_SERVER_CN = "https://rscn.vendor.example";
    public static final String GH_RSC_SERVER_CN = "https://rscn.groupapp.example";
    public static String RSC_SERVER_US = "https://rsc.vendor.example";
    public static final String GH_RSC_SERVER_US = "https://rsc.groupapp.example";

    public static String scheme = "vendor";

    public static boolean CROSSDC_ENABLED = false;

    public static String GROUP_BOARD_UNREAD_SUFFIX = "Board_";

    public static String BINDER_EMAIL_DOMAIN = "vendor-mail.example";

    public static String KEYWORD_BELRAZO = "vendor"; // should be lowercase
}
