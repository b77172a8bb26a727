/*
 * Functional interface that takes three arguments and returns nothing.
 */
package com.calnelor.general.context.consumer;

/**
 * 消费者3
 */
@FunctionalInterface
public interface Consumer3<A1, A2, A3> {
    void accept(A1 a1, A2 a2, A3 a3);
}
