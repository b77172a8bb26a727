/*
 * Lombok-generated data holder for the logged-in user, carrying user, account and tenant
 * identifiers and names.
 */
package com.calnelor.general.context.user;

import lombok.Data;

/**
 * 当前登录用户信息
 */
@Data
public class UserContext {

    private Long id;

    private Long accountId;

    private String userCode;

    /**
     * 用户名(登录名)
     */
    private String userName;

    /**
     * 真实姓名
     */
    private String realName;

    private Long tenantId;

    private String tenantCode;

    private String tenantName;
}
