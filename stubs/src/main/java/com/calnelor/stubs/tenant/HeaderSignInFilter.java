package com.calnelor.stubs.tenant;

import com.calnelor.tech.base.core.context.ContextKeys;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.tenant.security.core.domain.IAuthorizedUser;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Stand-in for the tenant sign-in: a request acts as the tenant user its headers name
 * ({@code x-tenant-id}, {@code x-tenant-code}, {@code x-user-id}, {@code x-user-name}; optionally
 * {@code x-tenant-name}, {@code x-account-id}, {@code x-username}, {@code x-user-code},
 * {@code x-user-email}). The filter
 * fills {@link UserInfoHolder} and the {@link ContextService} for the request and clears them
 * after it. A request without {@code x-tenant-id} has no signed-in user.
 */
public class HeaderSignInFilter extends OncePerRequestFilter {

    public static final String TENANT_ID = "x-tenant-id";
    public static final String TENANT_CODE = "x-tenant-code";
    public static final String USER_ID = "x-user-id";
    public static final String USER_NAME = "x-user-name";
    public static final String TENANT_NAME = "x-tenant-name";
    public static final String ACCOUNT_ID = "x-account-id";
    public static final String USERNAME = "x-username";
    public static final String USER_CODE = "x-user-code";
    public static final String USER_EMAIL = "x-user-email";

    private final ContextService contextService;

    public HeaderSignInFilter(ContextService contextService) {
        this.contextService = contextService;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String tenantId = request.getHeader(TENANT_ID);
        if (tenantId == null) {
            chain.doFilter(request, response);
            return;
        }
        Long userId = request.getHeader(USER_ID) == null ? null : Long.valueOf(request.getHeader(USER_ID));
        SignedInUser user = new SignedInUser(userId, Long.valueOf(tenantId), request);
        try {
            UserInfoHolder.put(user);
            contextService.set(ContextKeys.StringKeys.TENANTID_KEY, tenantId);
            contextService.set(ContextKeys.StringKeys.TENANTCODE_KEY, request.getHeader(TENANT_CODE));
            contextService.set(ContextKeys.StringKeys.USER_DISPLAYNAME, request.getHeader(USER_NAME));
            contextService.set(ContextKeys.LongKeys.ID, userId);
            chain.doFilter(request, response);
        } finally {
            UserInfoHolder.clear();
            contextService.clear();
        }
    }

    private static final class SignedInUser implements IAuthorizedUser {

        private final Long id;
        private final Long tenantId;
        private final String tenantCode;
        private final String tenantName;
        private final Long accountId;
        private final String username;
        private final String userName;
        private final String userCode;
        private final String email;

        private SignedInUser(Long id, Long tenantId, HttpServletRequest request) {
            this.id = id;
            this.tenantId = tenantId;
            this.tenantCode = request.getHeader(TENANT_CODE);
            this.tenantName = request.getHeader(TENANT_NAME);
            this.accountId = request.getHeader(ACCOUNT_ID) == null ? null : Long.valueOf(request.getHeader(ACCOUNT_ID));
            this.username = request.getHeader(USERNAME);
            this.userName = request.getHeader(USER_NAME);
            this.userCode = request.getHeader(USER_CODE);
            this.email = request.getHeader(USER_EMAIL);
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public Long getTenantId() {
            return tenantId;
        }

        @Override
        public String getTenantCode() {
            return tenantCode;
        }

        @Override
        public String getTenantName() {
            return tenantName;
        }

        @Override
        public Long getAccountId() {
            return accountId;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getUserName() {
            return userName;
        }

        @Override
        public String getUserCode() {
            return userCode;
        }

        @Override
        public String getEmail() {
            return email;
        }
    }
}
