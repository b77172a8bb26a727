/*
 * Holds the tenant code used as the sharding key; instances are created only through the nested
 * builder, which checks the code when build() runs.
 */
package com.calnelor.general.ultraman.sharding;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

public class ShardingInfo {

    private String tenantCode; //数据权限分库的界定依据代码

    /**
     * 返回分库依据，即 tenantCode
     */
    public String getShardingInfo() {
        return this.tenantCode;
    }


    private ShardingInfo(String tenantCode) {
        // Rejects a code that is null, empty or only whitespace with IllegalArgumentException, so
        // calling build() without tenantCode(...) fails here.
        Preconditions.checkArgument(StringUtils.isNoneBlank(tenantCode), "tenantCode为分库依据，不会为空");
        this.tenantCode = tenantCode;
    }


    public static ShardingInfoBuilder builder() {
        return new ShardingInfoBuilder();
    }

    public static class ShardingInfoBuilder {
        private String tenantCode;

        /**
         * Package-private, so code outside this package obtains a builder only through
         * ShardingInfo.builder().
         */
        ShardingInfoBuilder() {
        }

        public ShardingInfoBuilder tenantCode(String tenantCode) {
            this.tenantCode = tenantCode;
            return this;
        }

        public ShardingInfo build() {
            return new ShardingInfo(tenantCode);
        }

        public String toString() {
            return "ShardingInfo.ShardingInfoBuilder(tenantCode=" + this.tenantCode + ")";
        }
    }

    public String getTenantCode() {
        return tenantCode;
    }

}
