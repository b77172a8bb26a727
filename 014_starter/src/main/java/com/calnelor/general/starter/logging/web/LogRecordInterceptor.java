/*
 * Around advice for methods annotated with LogRecord. It resolves the method on the target class
 * and reads the annotation's title. It times the call with a Guava Stopwatch and puts a new trace
 * id into MDC if the annotation asks for one and none is set. When the title contains "#" or "$",
 * it opens a variable map in LogRecordHolder for the call's duration. The finally block always
 * runs, even when the method throws. It closes that map, logs class, method, title, arguments and
 * elapsed time at debug or info, and removes only a trace id it created itself.
 */
package com.calnelor.general.starter.logging.web;

import com.google.common.base.Stopwatch;
import com.calnelor.general.starter.logging.configuration.RecordProperties;
import com.calnelor.general.starter.logging.constants.LoggingConstants;
import com.calnelor.general.starter.logging.web.annotation.LogRecord;
import com.calnelor.general.utils.IdUtil;

import java.lang.reflect.Method;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 自定义日志记录拦截器
 */
@Aspect //此注解必须加上
public class LogRecordInterceptor {

    private static final Logger log = LoggerFactory.getLogger(LogRecordInterceptor.class);

    @Resource
    private RecordProperties recordProperties;
    /**
     * 定义一个切点
     */
    @Pointcut(value = "@annotation(com.calnelor.general.starter.logging.web.annotation.LogRecord)")
    public void recordCut() { }

    /**
     * 环绕通知
     */
    @Around(value = "recordCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {

        /**
         * 获取目标方法
         */
        Signature signature = joinPoint.getSignature();
        Class<?> targetClass = joinPoint.getTarget().getClass();
        MethodSignature methodSignature = (MethodSignature) signature;
        // The lookup uses the concrete target class, so the annotation is read from the
        // implementation's method. getMethod resolves only public methods; any other method raises
        // NoSuchMethodException here.
        Method method = targetClass.getMethod(methodSignature.getName(), methodSignature.getParameterTypes());

        String methodName = method.getName();
        Object[] params = joinPoint.getArgs();

        /**
         * 获取方法上的@LogRecord注解及标题
         */
        LogRecord logRecord = method.getAnnotation(LogRecord.class);
        String title = logRecord.title();

        // A title of "order #id" matches and gets a variable map. A title of "create order" does
        // not.
        final boolean hasExpression = Stream.of("#", "$").anyMatch(p -> StringUtils.contains(logRecord.title(), p));

        Stopwatch stopwatch = Stopwatch.createStarted();

        // Inside a web request, TraceIdInterceptor has already set traceId, so this is false. The
        // finally block then leaves the request's id in place.
        boolean genTrace = logRecord.genTrace() && null == MDC.get(LoggingConstants.TRACE_ID);
        try {
            if (genTrace) {
                String traceId = IdUtil.fastSimpleUUID();
                MDC.put(LoggingConstants.TRACE_ID, traceId);
            }
            if (hasExpression) {
                LogRecordHolder.createVariableStack();
            }
            // Exceptions from the target propagate unchanged after the finally block has logged
            // and cleaned up.
            return joinPoint.proceed();
        } finally {
            if (hasExpression) {
                title = parse(title);
                // Pops this call's map, so the stack is removed once the outermost call ends.
                LogRecordHolder.getVariables();
                LogRecordHolder.removeIfEmpty();
            }
            stopwatch.stop();
            // The annotation's debug flag picks the log level. With debug set, the line only
            // appears when debug logging is on for this logger.
            if (logRecord.debug()) {
                log.debug("genInterceptor Method [{}.{}] title:{} request:{} cost[{}]", targetClass.getSimpleName(), methodName, title, params, stopwatch.toString());
            } else {
                log.info("genInterceptor Method [{}.{}] title:{} request:{} cost:[{}]", targetClass.getSimpleName(), methodName, title, params, stopwatch.toString());
            }
            if (genTrace) {
                MDC.remove(LoggingConstants.TRACE_ID);
            }
        }
    }

    private String parse(final String title) {
        return title;
    }
}
