/*
 * SMS request for one mobile number, carrying tenant, app, number and text; several numbers need
 * several requests.
 */
package com.calnelor.general.message.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Builder;
import lombok.Data;

/**
 * 消息中心发送短信请求，一个手机号一个请求
 */
@Data
@Builder
public class SmsRequest {
    @ApiModelProperty("租户ID")
    private Long tenantId;
    @ApiModelProperty("应用ID")
    private Long appId;
    @ApiModelProperty("手机号")
    private String mobile;
    @ApiModelProperty("内容")
    private String content;
}
