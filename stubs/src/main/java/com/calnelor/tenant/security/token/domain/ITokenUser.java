package com.calnelor.tenant.security.token.domain;

/**
 * Stand-in for the tenant sign-in's token user: the signed-in user.
 */
public interface ITokenUser {

    Long getId();
}
