/*
 * Around advice for methods annotated with LogRecord. It times the call, gives it a trace id when
 * the annotation asks for one and MDC has none, and logs the class, method, title, arguments and
 * elapsed time once the call ends, whether it returns or throws. A title containing '#' or '$'
 * also brackets the call with a LogRecordHolder variable stack.
 */
package com.calnelor.general.starter.logger.web;

import com.google.common.base.Stopwatch;
import com.calnelor.general.starter.logger.configuration.LoggerProperties;
import com.calnelor.general.starter.logger.constants.LoggingConstants;
import com.calnelor.general.starter.logger.web.annotation.LogRecord;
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

@Aspect
public class LogRecordInterceptor {
    private static final Logger log = LoggerFactory.getLogger(LogRecordInterceptor.class);

    @Resource
    private LoggerProperties recordProperties;

    @Pointcut("@annotation(com.calnelor.general.starter.logger.web.annotation.LogRecord)")
    public void recordCut() {
    }

    @Around("recordCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        Signature signature = joinPoint.getSignature();
        Class<?> targetClass = joinPoint.getTarget().getClass();
        MethodSignature methodSignature = (MethodSignature) signature;
        // Looks the method up on the target's runtime class, so the annotation on the implementing
        // method is read; getMethod finds only public methods and throws NoSuchMethodException for
        // any other.
        Method method = targetClass.getMethod(methodSignature.getName(), methodSignature.getParameterTypes());
        String methodName = method.getName();
        Object[] params = joinPoint.getArgs();
        LogRecord logRecord = method.getAnnotation(LogRecord.class);
        String title = logRecord.title();
        // Example: the title "order #id" contains '#', so hasExpression is true; "plain" contains
        // neither mark and skips the variable stack.
        boolean hasExpression = Stream.of("#", "$").anyMatch(p -> StringUtils.contains(logRecord.title(), p));

        Stopwatch stopwatch = Stopwatch.createStarted();
        // Only an id created by this call is removed later, so an id already in MDC survives; when
        // genTrace is false, MDC is left untouched.
        boolean genTrace = logRecord.genTrace() && null == MDC.get(LoggingConstants.TRACE_ID);

        try {
            if (genTrace) {
                String traceId = IdUtil.fastSimpleUUID();
                MDC.put(LoggingConstants.TRACE_ID, traceId);
            }
            if (hasExpression) {
                LogRecordHolder.createVariableStack();
            }
            // Exceptions from the target propagate unchanged, and the finally block still logs and
            // cleans up.
            return joinPoint.proceed();
        } finally {
            if (hasExpression) {
                title = parse(title);
                // Pops this call's map, so the stack is removed once the outermost call ends.
                LogRecordHolder.getVariables();
                LogRecordHolder.removeIfEmpty();
            }
            stopwatch.stop();
            // The annotation's debug flag picks DEBUG level; otherwise the line is logged at INFO.
            if (logRecord.debug()) {
                log.debug("genInterceptor Method [{}.{}] title:{} request:{} cost[{}]", targetClass.getSimpleName(), methodName, title, params, stopwatch.toString());
            } else {
                log.info("genInterceptor Method [{}.{}] title:{} request:{} cost:[{}]", targetClass.getSimpleName(), methodName, title, params, stopwatch.toString());
            }
            // Removed only after logging, so the log line itself still carries the generated id.
            if (genTrace) {
                MDC.remove(LoggingConstants.TRACE_ID);
            }
        }
    }

    /**
     * TODO: Title动态变量支持
     */
    private String parse(String title) {
        return title;
    }


}
