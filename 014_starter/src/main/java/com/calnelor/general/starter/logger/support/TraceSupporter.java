package com.calnelor.general.starter.logger.support;

import com.google.common.base.Stopwatch;
import com.calnelor.general.starter.logger.TraceContext;
import com.calnelor.general.starter.logger.annotation.Trace;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times each call to a method marked with Trace, logs its trace id, owner class, arguments and
 * elapsed time, then clears the trace id after the call.
 */
public class TraceSupporter {
    private static final Logger log = LoggerFactory.getLogger(TraceSupporter.class);

    @Pointcut("@annotation(com.calnelor.general.starter.logger.annotation.Trace)")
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
            // gets a fresh id.
            TraceContext.clearTraceId();
        }
    }
}
