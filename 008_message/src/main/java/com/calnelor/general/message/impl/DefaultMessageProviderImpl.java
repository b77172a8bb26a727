/*
 * Default MessageProvider, built only when no other provider bean exists. It passes token requests
 * to ClientService and hands out the RestTemplate qualified as tenantRestTemplate; the container
 * injects both.
 */
package com.calnelor.general.message.impl;

import com.calnelor.general.message.MessageProvider;
import com.calnelor.tenant.security.client.feign.service.ClientService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.client.RestTemplate;

/**
 * @Description DefaultMessageProviderImpl
 **/
public class DefaultMessageProviderImpl implements MessageProvider {


    @Resource
    @Qualifier("tenantRestTemplate")
    private RestTemplate restTemplate;


    @Resource
    private ClientService clientService;

    @Override
    public String getToken() {
        // Nothing is cached here, so each send asks ClientService again.
        return clientService.token();
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }
}
