/*
 * Wraps each call to a method annotated with Trace, logging its start with the annotation's
 * settings and its end with the elapsed time. Around the call it makes sure a trace id exists
 * through the shared TraceManager. In finally it removes that id only when this call found none on
 * entry, so nested traced calls share one id. Exceptions are logged and rethrown unchanged.
 */
package com.calnelor.general.starter.logger.support;

import com.google.common.base.Stopwatch;
import com.calnelor.general.starter.logger.TraceManager;
import com.calnelor.general.starter.logger.annotation.Trace;

import java.lang.reflect.Method;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Slf4j
@RequiredArgsConstructor
public class TraceSupport {

    private final TraceManager traceManager;

    @Around(value = "@annotation(com.calnelor.general.starter.logger.annotation.Trace)")
    public Object around(ProceedingJoinPoint pjp) throws Throwable {

        Signature signature = pjp.getSignature();
        Class<?> clazz = pjp.getTarget().getClass();
        final MethodSignature methodSignature = (MethodSignature) signature;
        Method method = clazz.getMethod(methodSignature.getName(), methodSignature.getParameterTypes());
        String methodName = method.getName();
        Object[] params = pjp.getArgs();
        Trace trace = method.getAnnotation(Trace.class);
        Stopwatch stopwatch = Stopwatch.createStarted();

        // Read before the id is ensured, so created is true only when no non-blank id existed on
        // entry, as for the outermost traced call.
        boolean created = StringUtils.isBlank(traceManager.getTraceId());
        traceManager.genericTraceIdIfAbsent();

        log.info("trace method [{}.{}] start.value:{} logParams:{},request:{}",
                clazz.getSimpleName(),
                methodName,
                trace.value(),trace.logParams(),
                trace.logParams()?params:"");
        try {
            // 一定要返回,否者代理类返回为null
           return pjp.proceed();
        } catch (Exception e) {
            // Only Exception subclasses reach this log; an Error skips it but still runs the
            // finally block.
            log.error("method:" + method.getName() + " exception", e);
            throw e;
        } finally {
            // Runs on both success and failure, and the Stopwatch prints its elapsed time with a
            // unit.
            log.info("trace method [{}.{}] end. cost[{}]",
                    clazz.getSimpleName(),
                    methodName,
                    stopwatch);
            // Clears only a trace id this call created, so an outer call keeps its own.
            if (created) {
                traceManager.clearTraceId();
            }

        }
    }

}
