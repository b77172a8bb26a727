/*
 * Serves the apollo-client HTTP API from local properties files, one namespace per file, rescanned
 * every half second. Polls waiting on /notifications/v2 are answered from the scanner thread when
 * a release changes.
 */
package com.calnelor.stubs.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.async.DeferredResult;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Apollo config service and its meta server (a server of an outside service that
 * cannot be had here), speaking the HTTP API the public apollo-client calls:
 * {@code GET /services/config} (service discovery, points at this server),
 * {@code GET /configs/{appId}/{cluster}/{namespace}} (the namespace's key/values, 304 when the
 * client's releaseKey is current) and {@code GET /notifications/v2} (long poll, answered as soon as
 * a namespace file changes, 304 after 60 s). Each namespace is served from
 * {@code <dir>/<namespace>.properties} (a {@code .properties} suffix of the namespace name is
 * dropped), read as UTF-8 and checked for changes every half second.
 * Settings: {@code --server.port} (default 18080), {@code --apollo.stub.dir} (default {@code apollo-config}).
 */
@StandInWebServer
public class ApolloConfigServer {

    private static final Logger log = LoggerFactory.getLogger(ApolloConfigServer.class);

    private static final long LONG_POLL_TIMEOUT_MILLIS = 60_000L;

    private final ObjectMapper objectMapper = new ObjectMapper();

    /** Per namespace file: the content last seen and its notification id (raised on each change). */
    private final Map<String, Release> releases = new ConcurrentHashMap<>();

    private final List<Poll> polls = new CopyOnWriteArrayList<>();

    private final ScheduledExecutorService watcher = Executors.newSingleThreadScheduledExecutor();

    @Value("${apollo.stub.dir:apollo-config}")
    private String dir;

    public static void main(String[] args) {
        new SpringApplicationBuilder(ApolloConfigServer.class).properties("server.port=18080").run(args);
    }

    @PostConstruct
    public void watch() {
        log.info("serving Apollo namespaces from {}", Paths.get(dir).toAbsolutePath());
        watcher.scheduleWithFixedDelay(this::scan, 0, 500, TimeUnit.MILLISECONDS);
    }

    @PreDestroy
    public void stop() {
        watcher.shutdownNow();
    }

    @GetMapping("/services/config")
    public List<Map<String, String>> services() {
        Map<String, String> service = new LinkedHashMap<>();
        service.put("appName", "APOLLO-CONFIGSERVICE");
        service.put("instanceId", "apollo-config-stand-in");
        service.put("homepageUrl", ServletUriComponentsBuilder.fromCurrentContextPath().path("/").toUriString());
        return Collections.singletonList(service);
    }

    @GetMapping("/configs/{appId}/{cluster}/{namespace:.+}")
    public ResponseEntity<Map<String, Object>> config(@PathVariable String appId, @PathVariable String cluster,
                                                      @PathVariable String namespace,
                                                      @RequestParam(value = "releaseKey", required = false) String releaseKey) {
        // Releases are looked up by namespace alone, and appId and cluster are only echoed back.
        // The real Apollo config service keeps separate releases per appId, cluster and namespace.
        Release release = releases.get(fileName(namespace));
        if (release == null) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        }
        if (release.releaseKey().equals(releaseKey)) {
            return ResponseEntity.status(HttpStatus.NOT_MODIFIED).build();
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("appId", appId);
        config.put("cluster", cluster);
        config.put("namespaceName", namespace);
        config.put("configurations", release.configurations);
        config.put("releaseKey", release.releaseKey());
        log.info("config {}/{}/{} -> release {}", appId, cluster, namespace, release.releaseKey());
        return ResponseEntity.ok(config);
    }

    @GetMapping("/notifications/v2")
    public DeferredResult<ResponseEntity<List<Map<String, Object>>>> notifications(
            @RequestParam("appId") String appId, @RequestParam("cluster") String cluster,
            @RequestParam("notifications") String notifications) throws IOException {
        Map<String, Long> known = new LinkedHashMap<>();
        for (Map<String, Object> notification : objectMapper.readValue(notifications,
                new TypeReference<List<Map<String, Object>>>() { })) {
            known.put((String) notification.get("namespaceName"), ((Number) notification.get("notificationId")).longValue());
        }
        Poll poll = new Poll(appId, cluster, known);
        poll.result.onCompletion(() -> polls.remove(poll));
        polls.add(poll);
        poll.answerIfChanged();
        return poll.result;
    }

    private void scan() {
        try {
            Path root = Paths.get(dir);
            Map<String, Map<String, String>> current = new LinkedHashMap<>();
            if (Files.isDirectory(root)) {
                try (var files = Files.list(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = file.getFileName().toString();
                        if (Files.isRegularFile(file) && name.endsWith(".properties")) {
                            current.put(name.substring(0, name.length() - ".properties".length()), read(file));
                        }
                    }
                }
            }
            // a namespace whose file is gone is released empty, so its ids keep rising
            releases.keySet().forEach(namespace -> current.putIfAbsent(namespace, Collections.emptyMap()));
            boolean changed = false;
            for (Map.Entry<String, Map<String, String>> entry : current.entrySet()) {
                Release last = releases.get(entry.getKey());
                if (last == null || !last.configurations.equals(entry.getValue())) {
                    // Notification ids here count per namespace from 1. In Apollo they are ids of
                    // release messages shared by all namespaces.
                    long id = last == null ? 1 : last.notificationId + 1;
                    releases.put(entry.getKey(), new Release(id, entry.getValue()));
                    log.info("namespace {} released (notification {}): {}", entry.getKey(), id, entry.getValue());
                    changed = true;
                }
            }
            if (changed) {
                polls.forEach(Poll::answerIfChanged);
            }
        } catch (Exception e) {
            log.warn("scan of {} failed: {}", dir, e.toString());
        }
    }

    private static Map<String, String> read(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, String> configurations = new LinkedHashMap<>();
        properties.stringPropertyNames().stream().sorted()
                .forEach(key -> configurations.put(key, properties.getProperty(key)));
        return configurations;
    }

    /** The namespace file a client namespace name is served from. */
    private static String fileName(String namespace) {
        return namespace.endsWith(".properties")
                ? namespace.substring(0, namespace.length() - ".properties".length()) : namespace;
    }

    private static final class Release {
        private final long notificationId;
        private final Map<String, String> configurations;

        private Release(long notificationId, Map<String, String> configurations) {
            this.notificationId = notificationId;
            this.configurations = configurations;
        }

        private String releaseKey() {
            return notificationId + "-" + Integer.toHexString(configurations.hashCode());
        }
    }

    /** One waiting long poll: the client's namespaces with the notification ids it already knows. */
    private final class Poll {
        private final String appId;
        private final String cluster;
        private final Map<String, Long> known;
        private final DeferredResult<ResponseEntity<List<Map<String, Object>>>> result =
                new DeferredResult<>(LONG_POLL_TIMEOUT_MILLIS, ResponseEntity.status(HttpStatus.NOT_MODIFIED).build());

        private Poll(String appId, String cluster, Map<String, Long> known) {
            this.appId = appId;
            this.cluster = cluster;
            this.known = known;
        }

        private void answerIfChanged() {
            List<Map<String, Object>> changes = new ArrayList<>();
            known.forEach((namespace, notificationId) -> {
                // The same namespace-only lookup applies here, so every app and cluster polling a
                // namespace is told of the same change. In Apollo, notifications follow each app's
                // and cluster's own releases.
                Release release = releases.get(fileName(namespace));
                if (release != null && release.notificationId != notificationId) {
                    Map<String, Object> change = new LinkedHashMap<>();
                    change.put("namespaceName", namespace);
                    change.put("notificationId", release.notificationId);
                    change.put("messages", Collections.singletonMap("details", Collections.singletonMap(
                            String.join("+", appId, cluster, fileName(namespace)), release.notificationId)));
                    changes.add(change);
                }
            });
            if (!changes.isEmpty() && result.setResult(ResponseEntity.ok(changes))) {
                log.info("notify {} {}: {}", appId, cluster, changes);
            }
        }
    }
}
