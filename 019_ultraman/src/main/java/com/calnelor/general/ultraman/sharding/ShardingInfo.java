/*
 * Holds the tenant code that serves as the sharding key, and the constructor rejects blank codes.
 */
package com.calnelor.general.ultraman.sharding;

import com.google.common.base.Preconditions;

import lombok.Builder;
import lombok.Getter;
import org.apache.commons.lang3.StringUtils;

/**
 * 分库分表所需要的信息，且都是基于租户维度的，都会拥有租户信息.
 */
@Builder(builderClassName = "ShardingInfoBuilder")
@Getter
public class ShardingInfo {

    /**
     * 租户标识编码. 分库字段
     */
    private String tenantCode;

    private ShardingInfo(String tenantCode) {
        this.tenantCode = tenantCode;
        // Null, empty or whitespace-only codes throw IllegalArgumentException here, so no instance
        // ever escapes without a usable key.
        Preconditions.checkArgument(StringUtils.isNoneBlank(tenantCode), "tenantCode为分库依据，不会为空");
    }

    /**
     * sharding key.
     * 将 tenantCode 作为分库的唯一字段
     *
     * @return the string
     */
    public String getShardingInfo() {
        // Returns the same value as getTenantCode.
        return tenantCode;
    }

}
