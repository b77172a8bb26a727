/*
 * Returns the local host name, or an empty string when the lookup throws.
 */
package com.calnelor.general.alarm.message;

import io.vavr.control.Try;

import java.net.InetAddress;

public class IpUtil {

    /**
     * 本机主机名，取不到时为空串
     */
    public static String getHostname() {
        return Try.of(() -> InetAddress.getLocalHost().getHostName()).getOrElse("");
    }
}
