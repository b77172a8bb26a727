/*
 * Pairs a receiver whose send failed with the reason it failed.
 */
package com.calnelor.general.message.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Builder;
import lombok.Data;

/**
 * 发送失败的接收人及原因
 */
@Data
@Builder
public class ErrorMessage {
    @ApiModelProperty("接收人")
    private String receiver;
    @ApiModelProperty("失败原因")
    private String message;
}
