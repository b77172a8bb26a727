/*
 * Tests the two-level cache, with Caffeine locally and Redis shared, and RedisService against a
 * real Redis on localhost:6379. node builds the same configured context wherever it is needed:
 * once in this JVM for all tests, and once in a child JVM started through main. The two processes
 * talk through stdout. The child reports the value it read and its load count, then whether the
 * evicts from the first node removed its local entries. The "orders" special cache expires after
 * one second, while "users" keeps default settings.
 */
package com.calnelor.general.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.general.utils.exception.BusinessException;

import io.vavr.control.Try;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Needs a Redis server on localhost:6379 (.ci/run starts one).
 */
class TwoLevelCacheTest {

    @Configuration
    @EnableAutoConfiguration
    static class Node {
        @Bean
        Loader loader() {
            return new Loader();
        }
    }

    /**
     * calls counts only real executions of load; a cache hit skips the method body, so the count
     * shows how many times the cache was missed.
     */
    static class Loader {
        final AtomicInteger calls = new AtomicInteger();

        @Cacheable(cacheNames = "users", key = "#id")
        public String load(int id) {
            calls.incrementAndGet();
            return "user-" + id;
        }

        public int calls() {
            return calls.get();
        }

        @CacheEvict(cacheNames = "users", key = "#id")
        public void evict(int id) {
        }
    }

    /**
     * Enables Redis and the Redis level of the cache with app id cache-test. It also defines
     * "orders" as a special cache limited to 10 entries that expire one second after being
     * written.
     */
    static ConfigurableApplicationContext node() {
        return new SpringApplicationBuilder(Node.class).web(WebApplicationType.NONE).run(
            "--xforce.gen-tool.redis.enable=true", "--xforce.gen-tool.redis.host=localhost",
            "--xforce.gen-tool.redis.app-id=cache-test", "--xforce.gen-tool.cache.enable-redis=true",
            "--xforce.gen-tool.cache.special-cache[0].cache-name=orders",
            "--xforce.gen-tool.cache.special-cache[0].maximum-size=10",
            "--xforce.gen-tool.cache.special-cache[0].expire-after-write-seconds=1");
    }

    /**
     * The second node, in its own JVM: reads the entry and caches a null (local only), then waits
     * until the first node's evicts drop both from its local cache.
     */
    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext node = node()) {
            Loader loader = node.getBean(Loader.class);
            // calls=0 shows the value came from the shared Redis level, which the first node
            // filled, and that load never ran here.
            System.out.println("READ " + loader.load(1) + " calls=" + loader.calls());
            CacheManager cacheManager = node.getBean(CacheManager.class);
            cacheManager.getCache("users").put(2, null);
            // Waits at most 20 s. Both keys must disappear from this node before it prints
            // EVICTED.
            long until = System.currentTimeMillis() + 20_000;
            while ((cacheManager.getCache("users").get(1) != null || cacheManager.getCache("users").get(2) != null)
                && System.currentTimeMillis() < until) {
                Thread.sleep(100);
            }
            // The parent reads exactly one of these two words as the result.
            System.out.println(cacheManager.getCache("users").get(1) == null
                && cacheManager.getCache("users").get(2) == null ? "EVICTED" : "KEPT");
        }
    }

    static ConfigurableApplicationContext first;

    @BeforeAll
    static void start() {
        first = node();
        // Clears "users" so that entries left in Redis by an earlier run do not turn the first
        // load into a hit.
        first.getBean(CacheManager.class).getCache("users").clear();
    }

    @AfterAll
    static void stop() {
        first.close();
    }

    @Test
    void cachedOnBothLevelsAndEvictReachesOtherNode() throws Exception {
        Loader loader = first.getBean(Loader.class);
        assertEquals("user-1", loader.load(1));
        assertEquals("user-1", loader.load(1));
        // The second load is a hit, so load ran only once.
        assertEquals(1, loader.calls());

        // Starts this class's main in a new JVM with the same classpath, so it runs as a separate
        // cache node against the same Redis.
        Process other = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), TwoLevelCacheTest.class.getName())
            .redirectErrorStream(true).start();
        // Errors are merged into the same stream, so log lines come first. The loop skips them
        // until the READ line, and a null line means the child ended without reporting.
        BufferedReader out = new BufferedReader(new InputStreamReader(other.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("READ ")) {
        }
        assertEquals("READ user-1 calls=0", line);
        // Evicting only after the READ line guarantees the child has already cached both keys
        // locally, so the eviction must reach the other node.
        loader.evict(1);
        loader.evict(2);
        while ((line = out.readLine()) != null && !line.equals("EVICTED") && !line.equals("KEPT")) {
        }
        assertEquals("EVICTED", line);
        // The child exits once its context closes after printing.
        assertTrue(other.waitFor(20, TimeUnit.SECONDS));
    }

    @Test
    void loaderGetAndPutIfAbsentKeepWhatIsCached() {
        Cache users = first.getBean(CacheManager.class).getCache("users");
        // A cached null counts as present, so the loader is not called and null comes back.
        users.put(7, null);
        assertNull(users.get(7, () -> "loaded"));
        // An exception from the loader reaches the caller wrapped in ValueRetrievalException.
        assertThrows(Cache.ValueRetrievalException.class, () -> users.get(8, () -> {
            throw new IllegalStateException("backend down");
        }));
        // putIfAbsent returns null when it stores, and the existing wrapper otherwise. The second
        // value is not stored.
        assertNull(users.putIfAbsent(9, "first"));
        assertEquals("first", users.putIfAbsent(9, "second").get());
        assertEquals("first", users.get(9).get());
    }

    @Test
    void specialCacheExpiresAfterItsOwnTimeOnBothLevels() throws InterruptedException {
        CacheManager cacheManager = first.getBean(CacheManager.class);
        cacheManager.getCache("orders").put("o1", "order-1");
        cacheManager.getCache("users").put(99, "user-99");
        assertEquals("order-1", cacheManager.getCache("orders").get("o1").get());
        // 1.5 s is past the one-second expiry of "orders"; "users" has no such limit.
        Thread.sleep(1500);
        // a miss in Caffeine falls through to Redis: both levels have expired
        assertNull(cacheManager.getCache("orders").get("o1"));
        assertEquals("user-99", cacheManager.getCache("users").get(99).get());
    }

    @Test
    void redisServiceRoundTripAndLock() throws InterruptedException {
        RedisService redisService = first.getBean(RedisService.class);
        // set stores with a one-minute TTL; delete reports true when the key existed.
        assertTrue(redisService.set("k", "v", 1, TimeUnit.MINUTES));
        assertEquals("v", redisService.get("k"));
        assertTrue(redisService.delete("k"));
        assertNull(redisService.get("k"));
        // The loader's result is stored on a miss. The next call finds it, so the "again" loader
        // is never used.
        assertEquals("loaded-k", redisService.get("k", key -> "loaded-" + key, 1, TimeUnit.MINUTES));
        assertEquals("loaded-k", redisService.get("k", key -> "again", 1, TimeUnit.MINUTES));
        // A loader failure comes out as the loader's own IllegalStateException, not a wrapper.
        assertThrows(IllegalStateException.class, () -> redisService.get("missing", key -> {
            throw new IllegalStateException("no record " + key);
        }, 1, TimeUnit.MINUTES));
        redisService.delete("k");

        AtomicInteger ran = new AtomicInteger();
        // The cast selects the Runnable form of lock. The method reference returns an int, so it
        // could also fit a value-returning form.
        redisService.lock("job", (Runnable) ran::incrementAndGet);
        assertEquals(1, ran.get());
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The holder keeps the lock until release opens. Try.run gives the lambda a return value,
        // and the latch wait inside it does not throw out.
        Thread holder = new Thread(() -> redisService.lock("job", () -> {
            held.countDown();
            return Try.run(release::await);
        }));
        holder.start();
        held.await();
        // While the lock is held, a second attempt fails with BusinessException instead of
        // waiting.
        assertThrows(BusinessException.class, () -> redisService.lock("job", () -> 0));
        // Releasing the latch lets the holder finish, and join makes sure the lock is released
        // before the test ends.
        release.countDown();
        holder.join();
    }
}
