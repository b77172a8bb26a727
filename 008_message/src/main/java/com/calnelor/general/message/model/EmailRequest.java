/*
 * A single send-email request: tenant, app, recipient list, subject, content, attachments and
 * template code, built with the Lombok builder.
 */
package com.calnelor.general.message.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Builder;
import lombok.Data;

import java.util.List;

/**
 * 消息中心发送邮件请求
 */
@Data
@Builder
public class EmailRequest {
    @ApiModelProperty("租户ID")
    private Long tenantId;
    @ApiModelProperty("应用ID")
    private Long appId;
    @ApiModelProperty("收件人")
    private List<Receiver> receiverList;
    @ApiModelProperty("邮件主题")
    private String subject;
    @ApiModelProperty("内容")
    private String content;
    @ApiModelProperty("邮件附件")
    private List<EmailAttachment> attachments;
    @ApiModelProperty("模板code")
    private String templateCode;

    /**
     * Wraps one address, so the recipient list holds objects rather than plain strings.
     */
    @Data
    public static class Receiver {
        @ApiModelProperty("收件人")
        private String receiver;
    }
}
