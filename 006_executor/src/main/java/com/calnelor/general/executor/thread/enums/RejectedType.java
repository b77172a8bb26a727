/*
 * Maps a policy name to a supplier of one of the four standard ThreadPoolExecutor rejection
 * policies. rejectedExecutionHandler looks the name up among the constants and asks the matching
 * supplier for a handler.
 */
package com.calnelor.general.executor.thread.enums;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.codec.binary.StringUtils;

@Slf4j
@Getter
public enum RejectedType {

    ABORT_POLICY("AbortPolicy", () -> new ThreadPoolExecutor.AbortPolicy()),
    CALLER_RUNS_POLICY("CallerRunsPolicy", () -> new ThreadPoolExecutor.CallerRunsPolicy()),
    DISCARD_OLDEST_POLICY("DiscardOldestPolicy", () -> new ThreadPoolExecutor.DiscardOldestPolicy()),
    DISCARD_POLICY("DiscardPolicy", () -> new ThreadPoolExecutor.DiscardPolicy()),
    ;

    RejectedType(String name, Supplier<RejectedExecutionHandler> rejectedExecutionHandler) {
        this.name = name;
        this.rejectedExecutionHandler = rejectedExecutionHandler;
    }

    private final String name;
    private final Supplier<RejectedExecutionHandler> rejectedExecutionHandler;

    /**
     * Unlike QueueType.blockingQueue, an unknown or null name does not throw here. The lookup logs
     * an error and falls back to a new CallerRunsPolicy, so the caller always receives a handler.
     */
    public static RejectedExecutionHandler rejectedExecutionHandler(String name) {
        Optional<Supplier<RejectedExecutionHandler>> rejectedExecutionHandlerSupplier = Arrays.stream(RejectedType.values())
                .filter(handler -> StringUtils.equals(name, handler.getName()))
                .map(RejectedType::getRejectedExecutionHandler).findFirst();
        if (rejectedExecutionHandlerSupplier.isPresent()) {
            // Calling the supplier creates a new handler instance on every lookup, so callers
            // never share one.
            return rejectedExecutionHandlerSupplier.get().get();
        } else {
            log.error("Cannot find specified RejectedExecutionHandler {}", name);
            return CALLER_RUNS_POLICY.getRejectedExecutionHandler().get();
        }


    }
}
