package com.calnelor.general.utils.consumer;

/**
 * 自定义三性参数Consumer
 *
 * @param <A1> 参数一
 * @param <A2> 参数二
 * @param <A3> 参数三
 */
@FunctionalInterface
public interface Consumer3<A1, A2, A3> {

  /**
   * 执行方法
   *
   * @param a1 参数一
   * @param a2 参数二
   * @param a3 参数三
   */
  void accept(A1 a1, A2 a2, A3 a3);
}
