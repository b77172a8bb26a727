/*
 * Starts a MessageCentreReceiver application on a free port and points the message factory's
 * domain property at it. It then checks both what MessageFactory.send returns and what the
 * receiver records. The receiver context is a static field, so it exists as soon as the class
 * loads: before the DynamicPropertySource supplier reads its port, and for the whole class. It is
 * closed once after all tests. One test checks that an email to two receivers is recorded as one
 * message while SMS goes out once per number. The other checks the responses for empty and blank
 * receivers.
 */
package com.calnelor.general.message;

import com.calnelor.general.message.enums.SendType;
import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.general.message.model.MessageContext;
import com.calnelor.stubs.server.MessageCentreReceiver;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(classes = MessageFactoryTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE,
        properties = "xforce.tenant.security.appid=5")
class MessageFactoryTest {

    /**
     * server.port=0 lets the system choose a free port; Spring Boot publishes the chosen one as
     * local.server.port, which the property supplier below reads.
     */
    static final ConfigurableApplicationContext centre = new SpringApplicationBuilder(MessageCentreReceiver.class)
            .properties("server.port=0").run();

    @DynamicPropertySource
    static void gate(DynamicPropertyRegistry registry) {
        registry.add("xforce.tenant.security.domain",
                () -> "http://localhost:" + centre.getEnvironment().getProperty("local.server.port"));
    }

    @AfterAll
    static void stop() {
        // Closed only after all tests, because both tests send to the same receiver.
        centre.close();
    }

    @Autowired
    private MessageFactory messageFactory;

    @Test
    void emailAndSmsReachTheMessageCentre() {
        List<Map<String, Object>> received = centre.getBean(MessageCentreReceiver.class).messages();
        // The assertions below read this same list after sending, so clearing it first keeps
        // messages from the other test out of the size and index checks.
        received.clear();
        List<String> receivers = Arrays.asList("a@example.com", "b@example.com");
        // tenantId 9 is expected to come through as pathTenantId "9", a string, while appId 5
        // comes from the xforce.tenant.security.appid property set on the test.
        CommonResponse email = messageFactory.send(SendType.Email, MessageContext.builder().tenantId(9L)
                .receiverList(receivers).subject("s").content("hello").build());
        assertThat(email.getCode()).isEqualTo(CommonResponse.Ok);

        CommonResponse sms = messageFactory.send(SendType.Sms, MessageContext.builder().tenantId(9L)
                .receiverList(Arrays.asList("13800000001", "13800000002")).content("code 1234").build());
        assertThat(sms.getCode()).isEqualTo(CommonResponse.Ok);
        assertThat(sms.getMessage()).isEqualTo("发送短信成功");

        // Three entries: one for the email, which keeps both addresses in one receiverList, and
        // one for each of the two SMS numbers.
        assertThat(received).hasSize(3);
        // appId is compared with the Integer 5, as it is read back as a JSON number rather than a
        // string.
        assertThat(received.get(0)).containsEntry("type", "email").containsEntry("pathTenantId", "9")
                .containsEntry("subject", "s").containsEntry("appId", 5);
        assertThat((List<?>) received.get(0).get("receiverList")).hasSize(2);
        assertThat(received.get(0).get("token")).isNotNull();
        // The two SMS entries are expected in the same order as the receiver list, one mobile per
        // entry.
        assertThat(received.subList(1, 3)).extracting(m -> m.get("mobile")).containsExactly("13800000001", "13800000002");
    }

    @Test
    void refusalsAndMissingReceiversAreFailures() {
        // An empty receiver list gives a response whose message is "receiver is not empty".
        assertThat(messageFactory.send(SendType.Email, MessageContext.builder().tenantId(9L)
                .receiverList(Collections.emptyList()).build()).getMessage()).isEqualTo("receiver is not empty");

        // Both numbers are blank, so the whole send is Fail, and the result holds two entries for
        // the two rejected receivers.
        CommonResponse sms = messageFactory.send(SendType.Sms, MessageContext.builder().tenantId(9L)
                .receiverList(Arrays.asList("", "")).content("x").build());
        assertThat(sms.getCode()).isEqualTo(CommonResponse.Fail);
        assertThat((List<?>) sms.getResult()).hasSize(2);

        // With one valid and one blank number the code stays Ok; only the message changes, so a
        // partly failed batch is not reported as Fail.
        CommonResponse partly = messageFactory.send(SendType.Sms, MessageContext.builder().tenantId(9L)
                .receiverList(Arrays.asList("13800000003", "")).content("x").build());
        assertThat(partly.getCode()).isEqualTo(CommonResponse.Ok);
        assertThat(partly.getMessage()).isEqualTo("发送短信部分失败");
    }

    @Configuration
    @EnableAutoConfiguration
    @EnableMessage
    static class App {
    }
}
