/*
 * Builds random version-4 UUID strings without hyphens, drawing bits from ThreadLocalRandom.
 */
package com.calnelor.general.utils;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * ID 生成工具
 */
public final class IdUtil {

    private IdUtil() {
    }

    /**
     * 不带横线的随机 UUID（32 位十六进制），使用 ThreadLocalRandom 生成
     */
    public static String fastSimpleUUID() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Clears the four version bits and sets them to 4.
        long most = (random.nextLong() & ~0xF000L) | 0x4000L;
        // Forces the two top variant bits to binary 10.
        long least = (random.nextLong() & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
        return new UUID(most, least).toString().replace("-", "");
    }
}
