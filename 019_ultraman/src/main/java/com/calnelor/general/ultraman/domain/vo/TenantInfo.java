package com.calnelor.general.ultraman.domain.vo;

import lombok.Data;

/**
 * tenant info of an oqs operation
 */
@Data
public class TenantInfo {

    private String tenantId;

    private String tenantName;

    private String tenantCode;

    private String username;

    private String clientId;
}
