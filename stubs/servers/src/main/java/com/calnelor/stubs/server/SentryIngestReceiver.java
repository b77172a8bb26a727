package com.calnelor.stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Sentry's ingest (a server of an outside service that cannot be had here).
 * {@code POST /api/{projectId}/envelope/} takes the envelopes a Sentry SDK sends to a DSN such as
 * {@code http://key@localhost:18083/1} (gzip or plain), records and prints each event item and answers
 * with the envelope's event id; {@code GET /api/events} lists the events received.
 * Port: {@code --server.port} (default 18083).
 */
@StandInWebServer
public class SentryIngestReceiver {

    private static final Logger log = LoggerFactory.getLogger(SentryIngestReceiver.class);

    private final ObjectMapper objectMapper = new ObjectMapper();

    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    public static void main(String[] args) {
        new SpringApplicationBuilder(SentryIngestReceiver.class).properties("server.port=18083").run(args);
    }

    @PostMapping("/api/{projectId}/envelope/")
    public Map<String, Object> envelope(@PathVariable String projectId,
                                        @RequestHeader(value = "Content-Encoding", required = false) String encoding,
                                        @RequestBody byte[] body) throws IOException {
        InputStream in = new ByteArrayInputStream(body);
        if ("gzip".equalsIgnoreCase(encoding)) {
            in = new GZIPInputStream(in);
        }
        String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
        Map<?, ?> header = objectMapper.readValue(lines[0], Map.class);
        // after the envelope header: item header, item payload, item header, …
        for (int i = 1; i + 1 < lines.length; i += 2) {
            Map<?, ?> itemHeader = objectMapper.readValue(lines[i], Map.class);
            if ("event".equals(itemHeader.get("type"))) {
                Map<String, Object> event = objectMapper.readValue(lines[i + 1], Map.class);
                events.add(event);
                log.info("sentry event for project {}: {}", projectId, event);
            }
        }
        return Collections.singletonMap("id", header.get("event_id"));
    }

    @GetMapping("/api/events")
    public List<Map<String, Object>> events() {
        return events;
    }
}
