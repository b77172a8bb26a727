package com.calnelor.general.message;

import org.springframework.web.client.RestTemplate;

/**
 * @Description MessageProvider 提供
 **/
public interface MessageProvider {

    /**
     * 获取token
     *
     * @return
     */
    String getToken();

    /**
     * 获取RestTemplate
     * @return
     */
    RestTemplate getRestTemplate();
}
