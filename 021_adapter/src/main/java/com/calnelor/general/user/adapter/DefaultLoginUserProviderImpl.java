/*
 * Adapts the authorized user held by UserInfoHolder into a UserContext for callers of
 * LoginUserProvider, copying identity and tenant fields. It keeps no state of its own, and each
 * get() call reads the holder afresh.
 */
package com.calnelor.general.user.adapter;

import com.calnelor.general.context.user.LoginUserProvider;
import com.calnelor.general.context.user.UserContext;
import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.tenant.security.core.domain.IAuthorizedUser;

import java.util.Optional;

public class DefaultLoginUserProviderImpl implements LoginUserProvider {

    @Override
    public UserContext get() {
        IAuthorizedUser user = UserInfoHolder.get();
        // When the holder has no user, get() returns null rather than an empty context, so callers
        // must null-check the result.
        return Optional.ofNullable(user).map(u -> {
            UserContext context = new UserContext();
            context.setId(user.getId());
            context.setAccountId(user.getAccountId());
            context.setUserCode(user.getUserCode());

            // getUsername() fills the user name, getUserName() the real name
            context.setUserName(user.getUsername());
            context.setRealName(user.getUserName());
            context.setTenantId(user.getTenantId());
            context.setTenantCode(user.getTenantCode());
            context.setTenantName(user.getTenantName());
            return context;
        }).orElse(null);
    }
}
