package com.calnelor.stubs.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the message centre behind the tenant gateway (a server of an outside service that
 * cannot be had here). {@code POST /api/{tenantId}/message/v1/email} and {@code …/sms} record and print
 * each request with its {@code x-app-token}; the answer is {@code {"code":1,"desc":…}}, or code -1 when
 * the token, the receivers (email) or the mobile (SMS) are missing. {@code GET /api/messages} lists
 * what was received. Port: {@code --server.port} (default 18082).
 */
@StandInWebServer
public class MessageCentreReceiver {

    private static final Logger log = LoggerFactory.getLogger(MessageCentreReceiver.class);

    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();

    public static void main(String[] args) {
        new SpringApplicationBuilder(MessageCentreReceiver.class).properties("server.port=18082").run(args);
    }

    @PostMapping("/api/{tenantId}/message/v1/email")
    public Map<String, Object> email(@PathVariable String tenantId,
                                     @RequestHeader(value = "x-app-token", required = false) String token,
                                     @RequestBody Map<String, Object> email) {
        return receive("email", tenantId, token, email, email.get("receiverList") instanceof List
                && !((List<?>) email.get("receiverList")).isEmpty());
    }

    @PostMapping("/api/{tenantId}/message/v1/sms")
    public Map<String, Object> sms(@PathVariable String tenantId,
                                   @RequestHeader(value = "x-app-token", required = false) String token,
                                   @RequestBody Map<String, Object> sms) {
        return receive("sms", tenantId, token, sms, sms.get("mobile") != null && !sms.get("mobile").toString().isEmpty());
    }

    @GetMapping("/api/messages")
    public List<Map<String, Object>> messages() {
        return messages;
    }

    private Map<String, Object> receive(String type, String tenantId, String token, Map<String, Object> body, boolean addressed) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (token == null || token.isEmpty()) {
            answer.put("code", -1);
            answer.put("desc", "x-app-token missing");
        } else if (!addressed) {
            answer.put("code", -1);
            answer.put("desc", "no receiver");
        } else {
            Map<String, Object> received = new LinkedHashMap<>(body);
            received.put("type", type);
            received.put("pathTenantId", tenantId);
            received.put("token", token);
            messages.add(received);
            log.info("{} for tenant {}: {}", type, tenantId, received);
            answer.put("code", 1);
            answer.put("desc", "success");
        }
        return answer;
    }
}
