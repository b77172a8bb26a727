package com.calnelor.tenant.security.token.domain;

/**
 * Stand-in for the tenant sign-in library's token user: the signed-in user's id.
 */
public interface ITokenUser {

    Long getId();
}
