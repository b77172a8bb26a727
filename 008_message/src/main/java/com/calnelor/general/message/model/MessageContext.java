/*
 * Holds one outgoing message's tenant, recipients, subject, body, attachments and template code as
 * a Lombok value object.
 */
package com.calnelor.general.message.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Builder;
import lombok.Data;

import java.util.List;

@Data
@Builder
public class MessageContext {
    @ApiModelProperty("租户ID")
    private Long tenantId;
    @ApiModelProperty("收件人")
    private List<String> receiverList;
    @ApiModelProperty("邮件主题")
    private String subject;
    @ApiModelProperty("内容")
    private String content;
    @ApiModelProperty("邮件附件")
    private List<EmailAttachment> attachments;
    @ApiModelProperty("模板code")
    private String templateCode;
}
