/*
 * Times method calls and logs the result. before starts a stopwatch and stores it in the shared
 * context; after stops that stopwatch and logs the class, method, elapsed time and return value.
 * Object's equals, toString and hashCode are passed through untimed.
 */
package com.calnelor.general.utils.aop.aspects;

import com.google.common.base.Stopwatch;
import com.calnelor.general.utils.ReflectUtil;
import com.calnelor.general.utils.aop.AspectContext;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeIntervalAspect extends SimpleAspect {

  private static final Logger log = LoggerFactory.getLogger(TimeIntervalAspect.class);

  private static final long serialVersionUID = 1L;

  @Override
  public boolean before(final Object target, final Method method,
      final Object[] args, final AspectContext context) {
    // Skipping here means no stopwatch is stored for these methods.
    if (ignoreMethod(method)) {
      return true;
    }
    // Kept on the context so the matching after call, given the same context, can read it.
    context.setStopwatch(Stopwatch.createStarted());
    return true;
  }

  /**
   * 成功之后
   */
  @Override
  public boolean after(final Object target, final Method method,
      final Object[] args, final AspectContext context, final Object returnVal) {
    if (ignoreMethod(method)) {
      return true;
    }
    // The stopwatch is null when before was skipped or not called, and then nothing is logged.
    if (null != context.getStopwatch()) {
      context.getStopwatch().stop();
      log.info("Method [{}.{}] execute cost [{}] return value [{}]",
          target.getClass().getName(), method.getName(), context.getStopwatch().toString(),
          returnVal);
    }
    return true;
  }

  /**
   * True when ReflectUtil judges the method to be equals, toString or hashCode.
   */
  private boolean ignoreMethod(Method method) {
    return ReflectUtil.isEqualsMethod(method)
        || ReflectUtil.isToStringMethod(method)
        || ReflectUtil.isHashCodeMethod(method);
  }
}
