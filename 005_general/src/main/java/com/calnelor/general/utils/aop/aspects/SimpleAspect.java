/*
 * Aspect base whose before, after and afterException hooks do nothing and return true, so a
 * subclass overrides only the hooks it needs and inherits a true result for the rest.
 */
package com.calnelor.general.utils.aop.aspects;

import com.calnelor.general.utils.aop.AspectContext;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * 空实现的切面，每个钩子都返回 true，子类按需覆盖
 */
public class SimpleAspect implements Aspect, Serializable {

  private static final long serialVersionUID = 1L;

  @Override
  public boolean before(Object target, Method method, Object[] args, AspectContext context) {
    return true;
  }

  @Override
  public boolean after(Object target, Method method, Object[] args, AspectContext context, Object returnVal) {
    return true;
  }

  @Override
  public boolean afterException(Object target, Method method, Object[] args,
      AspectContext context, Throwable throwable) {
    return true;
  }
}
