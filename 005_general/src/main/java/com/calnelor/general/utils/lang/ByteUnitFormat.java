/*
 * Converts a size between byte units with exact BigDecimal arithmetic and formats it with the unit
 * name.
 */
package com.calnelor.general.utils.lang;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字节单位换算
 */
public enum ByteUnitFormat {

    B(1L),
    K(1L << 10);

    private final long bytes;

    ByteUnitFormat(long bytes) {
        this.bytes = bytes;
    }

    /**
     * 将本单位的 size 换算为 target 单位，保留两位小数并带单位名，例如 B.to(K, 1536) 为 "1.50K"
     */
    public String to(ByteUnitFormat target, long size) {
        // Multiplying by the source unit before dividing keeps full precision; e.g. K.to(B, 3)
        // gives 3 * 1024 / 1 = "3072.00B".
        BigDecimal value = BigDecimal.valueOf(size).multiply(BigDecimal.valueOf(bytes))
                .divide(BigDecimal.valueOf(target.bytes), 2, RoundingMode.HALF_UP);
        return value.toPlainString() + target.name();
    }
}
