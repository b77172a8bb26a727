/*
 * Functional interface that maps three arguments to one result.
 */
package com.calnelor.general.context.consumer;

/**
 * 函数3
 */
@FunctionalInterface
public interface Function3<A1, A2, A3, R> {
    R apply(A1 a1, A2 a2, A3 a3);
}
