/*
 * Names the token header and the response body keys that both services read.
 */
package com.calnelor.general.message.contants;

/**
 * @Description ConfigConstants
 **/
public class ConfigConstants {


    public static final String X_APP_TOKEN = "x-app-token";
    public static final String CODE = "code";
    public static final String DESC = "desc";
}
