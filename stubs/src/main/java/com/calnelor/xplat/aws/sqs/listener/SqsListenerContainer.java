package com.calnelor.xplat.aws.sqs.listener;

import com.calnelor.xplat.aws.SqsData;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.wicp.tams.common.thread.ThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import software.amazon.awssdk.services.sqs.SqsClient;
import software.amazon.awssdk.services.sqs.model.Message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

/**
 * Part of the stand-in for the AWS library's SQS listener (see {@link AbsSQSListener}): polls one
 * listener's queue and hands each message to the listener, as the context hands the listener out
 * (so advice on {@code cusListener} applies), on its consumer pool, the pool of its namespace in
 * {@link ThreadPool#getExecutorservicemap()}.
 */
class SqsListenerContainer {

    private static final Logger log = LoggerFactory.getLogger(SqsListenerContainer.class);

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Long-poll wait of one receive call, in seconds. */
    private static final int WAIT_SECONDS = 2;

    private final AbsSQSListener listener;

    private final String queueName;

    private final String namespace;

    private final SqsClient client;

    private final String queueUrl;

    private final ExecutorService pool;

    private final Thread poller;

    private volatile boolean running = true;

    SqsListenerContainer(AbsSQSListener listener, String queueName, String namespace, SqsClient client,
                         Properties poolProperties) {
        this.listener = listener;
        this.queueName = queueName;
        this.namespace = namespace;
        this.client = client;
        this.queueUrl = client.getQueueUrl(b -> b.queueName(queueName)).queueUrl();
        this.pool = ThreadPool.getThreadPoolByName(namespace, poolProperties);
        this.poller = new Thread(this::poll, "sqs-poller-" + queueName);
        this.poller.setDaemon(true);
        this.poller.start();
        log.info("SQS listener started on queue {} ({}), namespace {}", queueName, queueUrl, namespace);
    }

    private void poll() {
        while (running) {
            try {
                List<Message> messages = client.receiveMessage(b -> b.queueUrl(queueUrl).maxNumberOfMessages(10)
                        .waitTimeSeconds(WAIT_SECONDS).messageAttributeNames("All")).messages();
                for (Message message : messages) {
                    pool.execute(() -> consume(message));
                }
            } catch (Exception e) {
                if (!running) {
                    return;
                }
                log.warn("SQS receive from queue {} failed, retrying: {}", queueName, e.toString());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private void consume(Message message) {
        try {
            Map<String, String> attributes = new LinkedHashMap<>();
            message.messageAttributes().forEach((name, value) -> attributes.put(name, value.stringValue()));
            SqsData sqsData = new SqsData(queueName, message.messageId(), message.body(),
                    JSON.writeValueAsString(attributes), message);
            if (listener.cusListener(sqsData)) {
                client.deleteMessage(b -> b.queueUrl(queueUrl).receiptHandle(message.receiptHandle()));
            }
        } catch (Exception e) {
            log.warn("SQS message {} of queue {} not consumed, it comes back after its visibility timeout",
                    message.messageId(), queueName, e);
        }
    }

    void stop() {
        running = false;
        poller.interrupt();
        try {
            poller.join((WAIT_SECONDS + 3) * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (ThreadPool.getExecutorservicemap().remove(namespace, pool)) {
            pool.shutdown();
        }
        client.close();
        log.info("SQS listener on queue {} stopped", queueName);
    }
}
