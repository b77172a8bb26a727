package com.calnelor.general.utils.consumer;

/**
 * 自定义三性参数Function
 *
 * @param <A1> 参数一
 * @param <A2> 参数二
 * @param <A3> 参数三
 */
@FunctionalInterface
public interface Function3<A1, A2, A3, R> {

  /**
   * 执行方法
   *
   * @param a1 参数一
   * @param a2 参数二
   * @param a3 参数三
   */
  R apply(A1 a1, A2 a2, A3 a3);
}
