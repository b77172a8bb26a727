/*
 * Defines three callbacks run around a method call (before it, after it returns, after it throws),
 * each given the target, method, arguments and one shared AspectContext.
 */
package com.calnelor.general.utils.aop.aspects;

import com.calnelor.general.utils.aop.AspectContext;

import java.lang.reflect.Method;

public interface Aspect {

  /** 之前 */
  boolean before(Object target, Method method, Object[] args, AspectContext context);

  /** 成功之后 */
  boolean after(Object target, Method method, Object[] args, AspectContext context, Object returnVal);

  /** 异常之后 */
  boolean afterException(Object target, Method method, Object[] args,
      AspectContext context, Throwable throwable);
}
