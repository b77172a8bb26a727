/*
 * One email attachment, given by its name and url.
 */
package com.calnelor.general.message.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class EmailAttachment {
    @ApiModelProperty("附件名称")
    private String name;
    @ApiModelProperty("附件地址")
    private String url;
}
