/*
 * Boots a web app whose /order endpoint returns code E100 with the message "stock", plus a
 * repository bean that has a replacement message only for GET /order, tenant t1 and code E100.
 * Through MockMvc, one test checks that tenant t1 gets the replacement while tenant t2 and a
 * request without tenant headers keep the original. The other test builds a context without that
 * repository bean under the LOCAL type, puts a mocked user of tenant t1 in UserInfoHolder, and
 * expects the request to fail with a VerifyException root cause.
 */
package com.calnelor.general.starter.errorcode;

import com.calnelor.tenant.security.core.context.UserInfoHolder;
import com.calnelor.tenant.security.core.domain.IAuthorizedUser;
import com.google.common.base.VerifyException;
import lombok.AllArgsConstructor;
import lombok.Data;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import java.util.Optional;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The properties switch the feature on and choose the LOCAL repository type, and LocalRepository
 * is one of the context classes, so the application supplies that repository.
 */
@SpringBootTest(classes = {ErrorCodeInterceptorTest.Web.class, ErrorCodeInterceptorTest.LocalRepository.class},
        properties = {"xforce.gen-tool.errorcode.enabled=true", "xforce.gen-tool.errorcode.repository-type=LOCAL"})
@AutoConfigureMockMvc
class ErrorCodeInterceptorTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void localReplacementRewritesTheMessageForItsTenantOnly() throws Exception {
        // The test expects these headers to yield a user of tenant code t1, the one case
        // LocalRepository replaces.
        mvc.perform(get("/order").header("x-tenant-id", "1").header("x-tenant-code", "t1"))
                .andExpect(jsonPath("$.code").value("E100")).andExpect(jsonPath("$.message").value("库存不足"));
        // Tenant code t2 matches no entry in the repository, so the original message comes back.
        mvc.perform(get("/order").header("x-tenant-id", "2").header("x-tenant-code", "t2"))
                .andExpect(jsonPath("$.message").value("stock"));
        // no signed-in user: the message is left as it is
        mvc.perform(get("/order")).andExpect(status().isOk()).andExpect(jsonPath("$.message").value("stock"));
    }

    @Test
    void localWithoutTheApplicationsRepositoryIsRefused() {
        // Only Web is given as user configuration, so this context has no application repository
        // although LOCAL is still chosen.
        new WebApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, JacksonAutoConfiguration.class,
                        HttpMessageConvertersAutoConfiguration.class, WebMvcAutoConfiguration.class))
                .withUserConfiguration(Web.class)
                .withPropertyValues("xforce.gen-tool.errorcode.enabled=true", "xforce.gen-tool.errorcode.repository-type=LOCAL")
                .run(context -> {
                    MockMvc mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
                    IAuthorizedUser user = Mockito.mock(IAuthorizedUser.class);
                    Mockito.when(user.getTenantCode()).thenReturn("t1");
                    // No tenant headers are sent here, so the user is put into UserInfoHolder
                    // directly; clear in finally removes it even when the assertion fails.
                    UserInfoHolder.put(user);
                    try {
                        // The failure surfaces as the exception MockMvc throws from perform, with
                        // Guava's VerifyException at the bottom of its cause chain.
                        assertThatThrownBy(() -> mockMvc.perform(get("/order"))).hasRootCauseInstanceOf(VerifyException.class);
                    } finally {
                        UserInfoHolder.clear();
                    }
                });
    }

    // Its code and message properties become the $.code and $.message JSON fields the first test
    // reads.
    @Data
    @AllArgsConstructor
    static class Result {
        private String code;
        private String message;
    }

    @Configuration
    @EnableAutoConfiguration
    @EnableTenantErrorCoder
    @RestController
    static class Web {

        @GetMapping("/order")
        public Result order() {
            // Always code E100, so only the tenant and the repository decide whether the message
            // is replaced.
            return new Result("E100", "stock");
        }
    }

    @Configuration
    static class LocalRepository {

        @Bean
        public ErrorCodeConfigRepository localErrorCodeRepository() {
            // All four parts must match: GET, "/order", "t1", "E100" gives ErrorCode E100 with the
            // replacement message, while tenant t2 or any other path, method or code gives an
            // empty Optional.
            return (method, path, tenantCode, code) -> HttpMethod.GET.equals(method) && "/order".equals(path)
                    && "t1".equals(tenantCode) && "E100".equals(code)
                    ? Optional.of(new ErrorCode(code, "库存不足")) : Optional.empty();
        }
    }
}
