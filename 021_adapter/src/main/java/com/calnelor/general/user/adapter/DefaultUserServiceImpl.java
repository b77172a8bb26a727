/*
 * Turns the security layer's current authorized user into a UserContext by copying identity and
 * tenant fields one by one, and returns null when no user is held.
 */
package com.calnelor.general.user.adapter;

import com.calnelor.general.context.user.UserContext;
import com.calnelor.general.context.user.UserService;
import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.tenant.security.core.domain.IAuthorizedUser;

import java.util.Optional;

/**
 * 获取用户信息
 */
public class DefaultUserServiceImpl implements UserService {

    @Override
    public UserContext get() {
        IAuthorizedUser user = UserInfoHolder.get();
        // When the holder has no user, the result is null rather than an empty context, so callers
        // must check for null.
        return Optional.ofNullable(user).map(u -> {
            UserContext context = new UserContext();
            context.setId(user.getId());
            context.setAccountId(user.getAccountId());
            context.setUserCode(user.getUserCode());
            // userName comes from getUsername and realName from getUserName; the two getters
            // differ only in letter case.
            context.setUserName(user.getUsername());
            context.setRealName(user.getUserName());
            context.setTenantId(user.getTenantId());
            context.setTenantCode(user.getTenantCode());
            context.setTenantName(user.getTenantName());
            return context;
        }).orElse(null);
    }

}
