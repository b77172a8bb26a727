package com.calnelor.tenant.security.core.domain;

import com.calnelor.tenant.security.token.domain.ITokenUser;

/**
 * Stand-in for the tenant sign-in's authorized user: the signed-in user with its tenant.
 */
public interface IAuthorizedUser extends ITokenUser {

    Long getTenantId();

    String getTenantCode();

    String getTenantName();

    Long getAccountId();

    /** login name */
    String getUsername();

    /** real name */
    String getUserName();

    String getUserCode();

    String getEmail();
}
