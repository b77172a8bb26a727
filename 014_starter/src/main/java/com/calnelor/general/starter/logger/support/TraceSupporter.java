package com.calnelor.general.starter.logger.support;

import com.google.common.base.Stopwatch;
import com.calnelor.general.starter.logger.TraceContext;
import com.calnelor.general.starter.logger.annotation.Trace;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times each call to a method marked with Trace, logs its trace id, owner class, arguments and
 * elapsed time, then clears the trace id it created after the call.
 */
@Aspect
public class TraceSupporter {
    private static final Logger log = LoggerFactory.getLogger(TraceSupporter.class);

    @Around("@annotation(com.calnelor.general.starter.logger.annotation.Trace)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable{
        Signature signature = joinPoint.getSignature();
        Class clz = joinPoint.getTarget().getClass();
        Method method;
        // The method is looked up on the runtime target class, so it must be public there, and the
        // Trace annotation read from it must be present on that class's method.
        method = clz.getMethod(((MethodSignature) signature).getName(),((MethodSignature) signature).getParameterTypes());
        String methodName = method.getName();
        Object[] params = joinPoint.getArgs();
        Trace trace = method.getAnnotation(Trace.class);
        Stopwatch stopwatch = Stopwatch.createStarted();
        // The trace id is computed before proceed so that nested calls share it.
        boolean created = StringUtils.isBlank(TraceContext.getTraceId());
        String trace_id = TraceContext.genericTraceIdIfAbsent();
        try{
            return joinPoint.proceed();
        }catch(final Exception e){
            log.warn("method:{} exception",method.getName(),e);
            throw e;
        }finally{
            log.info("trace {} method [{}.{}] value:{} request:{} cost[{}]",trace_id, clz.getSimpleName(), methodName,
                    trace.value(), params, stopwatch.toString());
            // Clearing runs on both normal return and exception, so the next call on this thread
            // gets a fresh id; only the call that created the id clears it.
            if (created) {
                TraceContext.clearTraceId();
            }
        }
    }
}
