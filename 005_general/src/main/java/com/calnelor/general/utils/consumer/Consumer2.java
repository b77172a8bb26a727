package com.calnelor.general.utils.consumer;

/**
 * 自定义两个参数Consumer
 *
 * @param <A1> 参数一
 * @param <A2> 参数二
 */
@FunctionalInterface
public interface Consumer2<A1, A2> {

  /**
   * 执行方法
   *
   * @param a1 参数一
   * @param a2 参数二
   */
  void accept(A1 a1, A2 a2);
}
