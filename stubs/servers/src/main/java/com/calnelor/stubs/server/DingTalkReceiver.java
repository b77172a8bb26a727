package com.calnelor.stubs.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the DingTalk robot webhook (a server of an outside service that cannot be had here).
 * {@code POST /robot/send?access_token=…} records and prints each robot message
 * and answers as the robot API does ({@code {"errcode":0,"errmsg":"ok"}});
 * {@code GET /robot/messages} lists what was received. Port: {@code --server.port} (default 18081).
 */
@StandInWebServer
public class DingTalkReceiver {

    private static final Logger log = LoggerFactory.getLogger(DingTalkReceiver.class);

    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();

    public static void main(String[] args) {
        new SpringApplicationBuilder(DingTalkReceiver.class).properties("server.port=18081").run(args);
    }

    @PostMapping("/robot/send")
    public Map<String, Object> send(@RequestParam("access_token") String accessToken,
                                    @RequestBody Map<String, Object> message) {
        Map<String, Object> received = new LinkedHashMap<>(message);
        received.put("access_token", accessToken);
        messages.add(received);
        log.info("robot message: {}", received);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", 0);
        answer.put("errmsg", "ok");
        return answer;
    }

    @GetMapping("/robot/messages")
    public List<Map<String, Object>> messages() {
        return messages;
    }
}
