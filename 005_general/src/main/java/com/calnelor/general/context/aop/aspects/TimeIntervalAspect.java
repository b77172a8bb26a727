/*
 * Times a method call: before starts a Stopwatch, and after stops it and logs the target class,
 * method name, elapsed time and return value. Both hooks always return true.
 */
package com.calnelor.general.context.aop.aspects;

import com.google.common.base.Stopwatch;
import com.calnelor.general.context.ReflectUtil;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 方法运行时间
 */
public class TimeIntervalAspect extends SimpleAspect {
    private static final Logger log = LoggerFactory.getLogger(TimeIntervalAspect.class);

    /**
     * 序列号ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * stopwatch
     */
    private Stopwatch stopwatch;

    @Override
    public boolean before(Object target, Method method, Object[] args) {
        if (ignoreMethod(method)) {
            return true;
        }
        // Each call replaces the one shared stopwatch, so after reports the time since the most
        // recent before on this instance.
        this.stopwatch = Stopwatch.createStarted();
        return true;
    }

    @Override
    public boolean after(Object target, Method method, Object[] args, Object returnVal) {
        if (ignoreMethod(method)) {
            return true;
        }
        // The stopwatch is null when after runs with no earlier before, and then nothing is
        // logged.
        if (null != this.stopwatch) {
            if (this.stopwatch.isRunning()) {
                this.stopwatch.stop();
            }
            log.info("Method [{}.{}] execute cost [{}] return value [{}]", target.getClass().getName(), method.getName(), this.stopwatch.toString(), returnVal);
        }
        return true;
    }

    /**
     * 过滤掉一些方法
     */
    private boolean ignoreMethod(Method method) {
        // True when ReflectUtil classes the method as an equals or hashCode method; such calls are
        // neither timed nor logged.
        return ReflectUtil.isEqualsMethod(method) || ReflectUtil.isEqualsMethod(method) || ReflectUtil.isHashCodeMethod(method);
    }
}
