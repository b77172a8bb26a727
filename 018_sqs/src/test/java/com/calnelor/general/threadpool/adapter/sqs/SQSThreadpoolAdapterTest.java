/*
 * Runs the sqs thread-pool adapter end to end. An in-process ElasticMQ server on a free port holds
 * the "orders" queue, a config server serves application.properties from a temporary directory,
 * and a Spring app with one ObservableSqsListener binds to that queue. The first test checks that
 * the listener's pool, taken from ThreadPool's static map, is the one the adapter exposes and is
 * measured as sqs-orders. It then rewrites the served properties and polls until the pool is
 * resized. The second test announces a different pool through NamespaceReadyEvent and checks that
 * the adapter then lists only that pool and refuses to resize "orders". The order is fixed because
 * the second test replaces the pools the first one reads.
 */
package com.calnelor.general.threadpool.adapter.sqs;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnelor.general.executor.thread.configuration.AdapterThreadPoolProperties;
import com.calnelor.general.sqs.ObservableSqsListener;
import com.calnelor.general.sqs.event.NamespaceReadyEvent;
import com.calnelor.stubs.server.ApolloConfigServer;
import com.calnelor.stubs.server.ElasticMqServer;

import io.micrometer.core.instrument.MeterRegistry;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import net.wicp.tams.common.thread.ThreadPool;
import org.elasticmq.rest.sqs.SQSRestServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsClient;

/**
 * Once the listeners' namespace is ready the sqs adapter announces their consumer pools
 * (016 binds their metrics), and a change of adapter-executors in Apollo (the stand-in config
 * service) resizes them. ElasticMQ and the Apollo stand-in run in-process.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SQSThreadpoolAdapterTest {

    /**
     * Prefix of the first adapter-executors entry; release writes mark, name, core-pool-size and
     * maximum-pool-size under it.
     */
    private static final String ADAPTER = "xforce.gen-tool.async.adapter-executors[0].";

    /**
     * Static so every test shares one directory: it is both the config server's stub dir and,
     * under "cache", the client's cache dir.
     */
    @TempDir
    static Path dir;

    static SQSRestServer sqs;
    static ConfigurableApplicationContext apollo;
    static ConfigurableApplicationContext app;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        @Bean
        ObservableSqsListener ordersListener() {
            return new ObservableSqsListener() {
                @Override
                public boolean onMessage(String messageId, Map header, String msg) {
                    // Returns true for every message; the tests only inspect the pool behind the
                    // listener.
                    return true;
                }
            };
        }
    }

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port; the socket is closed so ElasticMQ can
        // bind that port next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        sqs = ElasticMqServer.start(port);
        sqs.waitUntilStarted();
        // The SDK client needs a region and credentials to build, even against a local endpoint.
        try (SqsClient client = SqsClient.builder().endpointOverride(URI.create("http://localhost:" + port))
                .region(Region.US_EAST_1)
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("x", "x"))).build()) {
            // The queue is created before the app starts, because the listener property names
            // "orders".
            client.createQueue(b -> b.queueName("orders"));
        }
        // Writes core 1 and max 1 before the config server and app start, so bootstrap already
        // reads them; this is why the first gauge reads 1.0.
        release(1, 1);
        // server.port=0 picks a random port, read back below from local.server.port.
        apollo = new SpringApplicationBuilder(ApolloConfigServer.class)
                .run("--server.port=0", "--apollo.stub.dir=" + dir);
        // apollo.meta points the client at the config server, bootstrap loads the "application"
        // namespace early, the sqs endpoint targets ElasticMQ, and the ordersListener bean is
        // bound to the "orders" queue.
        app = new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).run(
                "--spring.application.name=sqs-adapter-test",
                "--app.id=sqs-adapter-test",
                "--apollo.meta=http://localhost:" + apollo.getEnvironment().getProperty("local.server.port"),
                "--apollo.cache-dir=" + dir.resolve("cache"),
                "--apollo.bootstrap.enabled=true",
                "--apollo.bootstrap.namespaces=application",
                "--xplat.aws.profile.accessKey=test",
                "--xplat.aws.sqs.endpoint=http://localhost:" + port,
                "--xplat.aws.sqs.listener.ordersListener.queueName=orders");
    }

    @AfterAll
    static void stop() {
        // Stops in reverse order of start, so the app no longer polls the config server or the
        // queue while they shut down.
        app.close();
        apollo.close();
        sqs.stopAndWait();
    }

    @Test
    @Order(1)
    void announcesTheListenersPoolsAndResizesThemWhenAdapterExecutorsChange() throws Exception {
        MeterRegistry registry = app.getBean(MeterRegistry.class);
        SQSThreadpoolAdapter adapter = app.getBean(SQSThreadpoolAdapter.class);
        // Taken from ThreadPool's map under the queue name, not from the adapter, so containsEntry
        // proves both refer to the same executor.
        ThreadPoolExecutor orders = (ThreadPoolExecutor) ThreadPool.getExecutorservicemap().get("orders");
        assertThat(adapter.executors()).containsEntry("orders", orders);
        assertThat(registry.get("executor.pool.core").tag("name", "sqs-orders").gauge().value()).isEqualTo(1.0);

        // Serves core 3 and max 5; the change arrives asynchronously, so the loop waits up to 200
        // × 100 ms, about 20 s, until the core size reads 3.
        release(3, 5);
        for (int i = 0; i < 200 && orders.getCorePoolSize() != 3; i++) {
            Thread.sleep(100);
        }

        // The loop ends without failing on timeout, so these assertions are what fail if the
        // change never arrived.
        assertThat(orders.getCorePoolSize()).isEqualTo(3);
        assertThat(orders.getMaximumPoolSize()).isEqualTo(5);
        // The gauges follow the resized pool, reporting 3 and 5.
        assertThat(registry.get("executor.pool.core").tag("name", "sqs-orders").gauge().value()).isEqualTo(3.0);
        assertThat(registry.get("executor.pool.max").tag("name", "sqs-orders").gauge().value()).isEqualTo(5.0);
    }

    @Test
    @Order(2)
    void aSingleNamespaceAnnouncesOnlyItsPoolAndAnUnknownPoolIsNotResized() {
        Properties other = new Properties();
        // Pool "other" with sizes 1, created through ThreadPool so it lands in the same static map
        // the adapter reads.
        other.setProperty("common.apiext.thread.pool.other.coreSize", "1");
        other.setProperty("common.apiext.thread.pool.other.maxSize", "1");
        other.setProperty("common.apiext.thread.pool.other.queueSize", "1");
        ThreadPool.getThreadPoolByName("other", other);
        SQSThreadpoolAdapter adapter = app.getBean(SQSThreadpoolAdapter.class);

        // Announces only the "other" namespace.
        app.publishEvent(new NamespaceReadyEvent(this, "other"));

        // After the event the adapter holds only "other", so "orders" has dropped out of its
        // executors, and "other" is measured as sqs-other.
        assertThat(adapter.executors()).containsOnlyKeys("other");
        assertThat(app.getBean(MeterRegistry.class).get("executor.pool.core").tag("name", "sqs-other").gauge()).isNotNull();
        AdapterThreadPoolProperties missing = new AdapterThreadPoolProperties();
        missing.setMark("sqs");
        missing.setName("orders");
        missing.setCorePoolSize(2);
        missing.setMaximumPoolSize(2);
        // "orders" is no longer among the adapter's pools, so a matching mark and name still
        // yields false.
        assertThat(adapter.updateThreadPool(missing)).isFalse();
    }

    /**
     * Each call replaces the whole served file with one entry; for example release(3, 5) serves
     * core-pool-size=3 and maximum-pool-size=5 for mark sqs, name orders.
     */
    private static void release(int core, int max) throws Exception {
        // written aside and moved in, so the config service never reads half a file
        Files.move(Files.writeString(dir.resolve("application.tmp"), ADAPTER + "mark=sqs\n" + ADAPTER + "name=orders\n"
                + ADAPTER + "core-pool-size=" + core + "\n" + ADAPTER + "maximum-pool-size=" + max + "\n"),
                dir.resolve("application.properties"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
