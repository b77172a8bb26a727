package com.calnelor.general.context.user;

/**
 * 提供当前登录用户
 */
public interface LoginUserProvider {

    /**
     * @return 当前登录用户, 未登录时为 null
     */
    UserContext get();
}
