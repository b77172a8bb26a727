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
 * ({@code x-tenant-id}, {@code x-tenant-code}, {@code x-user-id}, {@code x-user-name}). The filter
 * fills {@link UserInfoHolder} and the {@link ContextService} for the request and clears them
 * after it. A request without {@code x-tenant-id} has no signed-in user.
 */
public class HeaderSignInFilter extends OncePerRequestFilter {

    public static final String TENANT_ID = "x-tenant-id";
    public static final String TENANT_CODE = "x-tenant-code";
    public static final String USER_ID = "x-user-id";
    public static final String USER_NAME = "x-user-name";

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
        SignedInUser user = new SignedInUser(userId, Long.valueOf(tenantId));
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

        private SignedInUser(Long id, Long tenantId) {
            this.id = id;
            this.tenantId = tenantId;
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public Long getTenantId() {
            return tenantId;
        }
    }
}
