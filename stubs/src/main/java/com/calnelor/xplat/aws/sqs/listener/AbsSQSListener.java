package com.calnelor.xplat.aws.sqs.listener;

import com.calnelor.xplat.aws.SqsData;

/**
 * Stand-in for the AWS library's SQS listener base (outside code of the maker that cannot be had).
 * Each bean of a subclass is a listener on one queue: {@link SqsListenerContainer} polls that queue
 * on the SQS endpoint, hands each message to {@link #cusListener(SqsData)} on the listener's consumer
 * pool and deletes the message when it returns true (else, or when it throws, the message comes back
 * after its visibility timeout). Settings: see {@link SqsListenerAutoConfiguration}.
 */
public abstract class AbsSQSListener {

    /**
     * Consumes one message.
     *
     * @return true when the message is done with and may be deleted from the queue
     */
    public abstract boolean cusListener(SqsData sqsData);
}
