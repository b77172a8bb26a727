/*
 * Checks that both user adapters return the user that HeaderSignInFilter builds from the request's
 * x- headers, and only while the filter's chain runs. Both adapters are called inside the chain
 * lambda, where the user is in context. After doFilter returns, calls made outside the filter give
 * null.
 */
package com.calnelor.general.user.adapter;

import com.calnelor.general.context.user.UserContext;
import com.calnelor.stubs.tenant.HeaderSignInFilter;
import com.calnelor.tech.base.core.context.ContextService;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;

class UserAdapterTest {

    @Test
    void adaptersReturnTheSignedInUserAndNullWithoutOne() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("x-tenant-id", "3");
        request.addHeader("x-tenant-code", "t3");
        request.addHeader("x-tenant-name", "Tenant Three");
        request.addHeader("x-user-id", "42");
        request.addHeader("x-account-id", "7");
        request.addHeader("x-username", "zhangsan");
        request.addHeader("x-user-name", "Zhang San");
        request.addHeader("x-user-code", "U42");
        List<UserContext> contexts = new ArrayList<>();
        // Both adapters are called from inside the chain because the signed-in user is only
        // expected in context while the filter runs. The list keeps both results so they can be
        // checked after doFilter returns.
        new HeaderSignInFilter(new ContextService()).doFilter(request, new MockHttpServletResponse(), (req, res) -> {
            contexts.add(new DefaultLoginUserProviderImpl().get());
            contexts.add(new DefaultUserServiceImpl().get());
        });

        for (UserContext context : contexts) {
            assertThat(context.getId()).isEqualTo(42L);
            assertThat(context.getAccountId()).isEqualTo(7L);
            assertThat(context.getUserCode()).isEqualTo("U42");
            // x-username feeds the user name and x-user-name feeds the real name, so these two
            // similar headers must not be swapped in the request above.
            assertThat(context.getUserName()).isEqualTo("zhangsan");
            assertThat(context.getRealName()).isEqualTo("Zhang San");
            assertThat(context.getTenantId()).isEqualTo(3L);
            assertThat(context.getTenantCode()).isEqualTo("t3");
            assertThat(context.getTenantName()).isEqualTo("Tenant Three");
        }
        // Without this check, a chain that never ran would leave the list empty and the loop above
        // would pass with nothing checked.
        assertThat(contexts).hasSize(2);
        // Once the filter has returned, no user is in context, so neither adapter hands back the
        // user from the request above.
        assertThat(new DefaultLoginUserProviderImpl().get()).isNull();
        assertThat(new DefaultUserServiceImpl().get()).isNull();
    }
}
