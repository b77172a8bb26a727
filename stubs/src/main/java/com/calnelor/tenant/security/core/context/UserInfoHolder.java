package com.calnelor.tenant.security.core.context;

import com.calnelor.tenant.security.core.domain.IAuthorizedUser;

/**
 * Stand-in for the tenant sign-in's holder of the current thread's signed-in user.
 */
public final class UserInfoHolder {

    private static final ThreadLocal<IAuthorizedUser> USER = new ThreadLocal<>();

    public static IAuthorizedUser get() {
        return USER.get();
    }

    public static void put(IAuthorizedUser user) {
        USER.set(user);
    }

    public static void clear() {
        USER.remove();
    }

    private UserInfoHolder() {
    }
}
