/*
 * Runs a JDK HttpServer on a free port that answers /users/1 with a user JSON body, and any path
 * not ending in "/1" with a 404 error body. A Feign client is built through ApiClient on the
 * OkHttpClient bean that GeneralOkHttpAutoConfiguration registers. The test checks that a 200 body
 * decodes into User, and that FeignErrorDecoder turns the 404 body into a MyFeignException whose
 * code, message and result are the body's fields.
 */
package com.calnelor.general.okhttp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnelor.general.okhttp.client.ApiClient;
import com.calnelor.general.okhttp.client.FeignErrorDecoder;
import com.calnelor.general.okhttp.configuration.GeneralOkHttpAutoConfiguration;
import com.calnelor.general.okhttp.exception.MyFeignException;
import com.sun.net.httpserver.HttpServer;

import feign.Param;
import feign.Request;
import feign.RequestLine;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class ApiClientTest {

    interface UserApi extends ApiClient.Api {
        @RequestLine("GET /users/{id}")
        User get(@Param("id") String id);
    }

    static class User {
        String name;
    }

    @Test
    void feignClientDecodesSuccessAndErrorBody() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 lets the JDK use its system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/users/", exchange -> {
            // "/users/1" matches; "/users/2" and "/users/11" do not, since the path must end with
            // slash then 1.
            boolean found = exchange.getRequestURI().getPath().endsWith("/1");
            byte[] body = (found ? "{\"name\":\"tom\"}" : "{\"code\":\"U404\",\"message\":\"用户不存在\",\"result\":\"2\"}")
                .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The content length is the UTF-8 byte count, which differs from the character count
            // for the Chinese message in the error body.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange completes the response so the client is not left waiting.
            exchange.close();
        });
        server.start();
        try {
            // through the starter's client bean, as an application gets it
            new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(GeneralOkHttpAutoConfiguration.class))
                .run(context -> {
                    // The bean is fetched by the name generalOkHttpClient, so renaming that bean
                    // in the auto-configuration breaks this lookup; default Request.Options supply
                    // the timeouts.
                    UserApi api = new ApiClient(new Request.Options(), context.getBean("generalOkHttpClient", OkHttpClient.class))
                        .getFeignBuilder(new FeignErrorDecoder())
                        .basePath("http://localhost:" + server.getAddress().getPort())
                        .buildClient(UserApi.class);
                    assertEquals("tom", api.get("1").name);
                    // Id 2 gets the 404 body, which the decoder maps to MyFeignException;
                    // getMessage returns the body's message because the constructor passes it to
                    // RuntimeException.
                    MyFeignException e = assertThrows(MyFeignException.class, () -> api.get("2"));
                    assertEquals("U404", e.getCode());
                    assertEquals("用户不存在", e.getMessage());
                    assertEquals("2", e.getResult());
                });
        } finally {
            // In finally so the server stops even when the context run or an assertion fails; 0
            // means no grace period.
            server.stop(0);
        }
    }
}
