package com.calnelor.tenant.security.client.feign.service;

/**
 * Stand-in for the tenant sign-in's client service: the access token of this application.
 */
public interface ClientService {

    String token();
}
