package com.calnelor.tenant.security.core.domain;

import com.calnelor.tenant.security.token.domain.ITokenUser;

/**
 * Stand-in for the tenant sign-in library's authorized user (the token user the holder keeps).
 */
public interface IAuthorizedUser extends ITokenUser {
}
