/*
 * Maps a queue name to a factory that builds a new Runnable blocking queue with a given capacity.
 * blockingQueue scans the constants for an exact name match and applies that constant's factory.
 * An unknown name makes it throw instead.
 */
package com.calnelor.general.executor.thread.enums;

import com.calnelor.general.executor.thread.queue.ResizableCapacityLinkedBlockingQueue;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.codec.binary.StringUtils;

@Slf4j
@Getter
public enum QueueType {

    /**
     * The int capacity is autoboxed into the Function. The JDK queues reject a capacity below 1
     * with IllegalArgumentException.
     */
    ARRAY_BLOCKING_QUEUE("ArrayBlockingQueue", capacity -> new ArrayBlockingQueue<>(capacity)),
    LINKED_BLOCKING_QUEUE("LinkedBlockingQueue", capacity -> new LinkedBlockingQueue<>(capacity)),
    RESIZABLE_CAPACITY_LINKED_BLOCKING_QUEUE(
            "ResizableCapacityLinkedBlockingQueue", capacity -> new ResizableCapacityLinkedBlockingQueue<>(capacity));

    QueueType(String name, Function<Integer, BlockingQueue<Runnable>> queueFunction) {
        this.name = name;
        this.queueFunction = queueFunction;
    }

    private final String name;
    private final Function<Integer, BlockingQueue<Runnable>> queueFunction;

    /**
     * Matching is case-sensitive and null-safe. No constant has a null name, so a null name
     * reaches the exception below. Each call builds a new queue instance.
     */
    public static BlockingQueue<Runnable> blockingQueue(String name, int capacity) {
        Optional<Function<Integer, BlockingQueue<Runnable>>> queueOptional = Arrays.stream(QueueType.values())
                .filter(type -> StringUtils.equals(name, type.getName())).map(QueueType::getQueueFunction).findFirst();
        if (queueOptional.isPresent()) {
            return queueOptional.get().apply(capacity);
        } else {
            log.error("Cannot find specified BlockingQueue {}", name);
            throw new IllegalArgumentException("Cannot find specified BlockingQueue " + name);
        }
    }
}
