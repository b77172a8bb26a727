package com.calnelor.general.ultraman.domain;

import com.calnelor.general.ultraman.domain.vo.TenantInfo;

import lombok.Data;

/**
 * UltramanLog, contains common fields of Ultraman
 */
@Data
public class UltramanLog {

    /**
     * Set when the log object is created, so the recorded start is construction time, not the call
     * time.
     */
    private long startTimestamp = System.currentTimeMillis();

    /**
     * oqs method
     */
    private String method;

    /**
     * params of execute method
     */
    private Object[] params;

    /**
     * entity's code
     */
    private String entityCode;

    /**
     * request of oqs operation
     */
    private String requestText;

    /**
     * size of request
     */
    private int requestSize;

    /**
     * response of oqs response
     */
    private String responseText;

    /**
     * size of response
     */
    private int responseSize;

    /**
     * if is successful
     */
    private boolean successful = true;

    /**
     * error
     */
    private Throwable throwable;

    /**
     * tenant info before oqs's execution
     */
    private TenantInfo preTenantInfo;

    /**
     * tenant info after oqs's execution
     */
    private TenantInfo tenantInfo;
}
