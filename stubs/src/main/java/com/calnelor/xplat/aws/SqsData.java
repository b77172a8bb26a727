package com.calnelor.xplat.aws;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import software.amazon.awssdk.services.sqs.model.Message;

/**
 * Stand-in for the AWS library's SQS message as handed to a listener (outside code of the maker
 * that cannot be had): the queue it came from, its id and body, its message attributes as a JSON
 * object of name to string value ({@code properties}) and the SDK message it was made from
 * ({@code context}).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SqsData {

    private String queueName;

    private String messageId;

    private String msg;

    private String properties;

    private Message context;
}
