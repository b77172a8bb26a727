package com.calnelor.general.context.user;

/**
 * 获取用户信息
 */
public interface UserService {

    /**
     * @return 当前用户, 未登录时为 null
     */
    UserContext get();
}
