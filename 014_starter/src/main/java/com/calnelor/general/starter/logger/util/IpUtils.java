/*
 * Finds the client IP from proxy headers, falling back to the connection's remote address when
 * none holds a usable value.
 */
package com.calnelor.general.starter.logger.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 客户端 IP 工具
 */
public class IpUtils {

    /**
     * Checked in this order, so X-Forwarded-For wins over X-Real-IP when both are set; a header
     * that is blank or "unknown" in any case is skipped, and a value "a, b" yields "a".
     */
    private static final String[] PROXY_HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP"};

    /**
     * 取客户端 IP：优先取代理头中的第一个有效地址，否则取连接的远端地址
     */
    public static String getIpAddr(HttpServletRequest request) {
        for (String header : PROXY_HEADERS) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                return StringUtils.trim(StringUtils.substringBefore(ip, ","));
            }
        }
        return request.getRemoteAddr();
    }
}
