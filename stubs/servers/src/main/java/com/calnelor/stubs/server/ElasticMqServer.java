package com.calnelor.stubs.server;

import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;

/**
 * Stand-in for Amazon SQS (an outside service that cannot be had here): starts ElasticMQ's
 * SQS-compatible server in this process. Port: {@code -Delasticmq.port=…} (default 9324); queues are
 * created by the clients (CreateQueue) and live in memory. Endpoint {@code http://localhost:<port>},
 * any access key, secret and region.
 */
public class ElasticMqServer {

    public static void main(String[] args) {
        start(Integer.getInteger("elasticmq.port", 9324)).waitUntilStarted();
        System.out.println("ElasticMQ (SQS) listening on http://localhost:" + Integer.getInteger("elasticmq.port", 9324));
    }

    /**
     * Starts the server on localhost at the given port (0: a free one) and returns it; {@code stopAndWait()} stops it.
     */
    public static SQSRestServer start(int port) {
        return SQSRestServerBuilder.withInterface("localhost").withPort(port).start();
    }
}
