/*
 * Intercepts every method annotated with UltramanLog. For each call it records the request, the
 * response or the exception, the entity code and the timing. The call is first described in an
 * UltramanLogEvent. The target then runs. In a finally block, record writes an optional log line,
 * optionally sends the event through LogSender, and adds the elapsed milliseconds to the shared
 * summary. Any Exception raises an alarm when an alarm service is present, and is rethrown wrapped
 * in UltramanException.
 */
package com.calnelor.general.ultraman.log;

import com.google.common.base.Stopwatch;
import com.calnelor.general.starter.logger.TraceContext;
import com.calnelor.general.ultraman.configuration.UltramanStoreProperties;
import com.calnelor.general.ultraman.exception.UltramanException;
import com.calnelor.tech.base.core.context.ContextKeys;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.xlog.core.model.LogContext;
import com.calnelor.xlog.core.model.impl.UltramanLogEvent;
import com.calnelor.xlog.logsender.model.LogSender;
import com.calnelor.xlog.springboot.autoconfiguration.model.XlogProperties;
import com.calnelor.xplat.logger.JsonUtil;
import com.calnelor.xplatalarm.service.XplatExceptionAlarmService;

import io.prometheus.client.Summary;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class DataStorageLog {


    private static final Logger log = LoggerFactory.getLogger(DataStorageLog.class);


    /**
     * Optional so the aspect still works when no alarm service bean exists, in which case warning
     * does nothing.
     */
    private final Optional<XplatExceptionAlarmService> alarmService;

    private final UltramanStoreProperties ultramanStoreProperties;

    private final XlogProperties xlogProperties;

    private final LogSender logSender;

    private final ContextService contextService;

    /**
     * Receives one observation per intercepted call, in milliseconds, labelled with the method
     * name.
     */
    @Qualifier("ultramanSummary")
    private final Summary ultramanSummary;

    @Pointcut("@annotation(com.calnelor.general.ultraman.log.UltramanLog)")
    public void logCut() {
        // 切点设置
    }

    /**
     * 告警.
     * @param methodName methodName
     * @param error error
     * @param args args
     */
    public void warning(String methodName, Exception error, Object... args) {
        // The trailing args become an Object array for the notice; around passes none, so it is
        // empty there.
        alarmService.ifPresent(service -> service.createNotice(TraceContext.getTraceId(), error, methodName,
                new ArrayList<>(Arrays.asList(args)).toArray()));

    }

    private String getEntityClassCode(ProceedingJoinPoint joinPoint) {
        IEntityClass entityClass = null;
        try {
            // Calls a no-argument entityClass method on the executing object by reflection; if it
            // is absent or fails, the error is logged and the code falls back to "".
            entityClass = (IEntityClass) MethodUtils.invokeMethod(joinPoint.getThis(), "entityClass");
        } catch (Exception e) {
            log.warn("getEntityClass error:{}", e.getMessage(), e);
        }
        return Optional.ofNullable(entityClass).map(IEntityClass::code).orElse("");
    }

    /**
     * 记录方法调用日志、上报耗时指标，异常时告警并包装抛出。
     *
     * @param joinPoint joinPoint
     * @return Object
     */
    @Around("logCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {

        Signature signature = joinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        // Resolves the Method on the target's concrete class by name and parameter types, so the
        // logged name comes from the implementation class rather than the declaring interface.
        Method method = joinPoint.getTarget().getClass().getMethod(methodSignature.getName(),
                methodSignature.getParameterTypes());
        String methodName = method.getName();

        Object[] params = joinPoint.getArgs();
        String entityCode = getEntityClassCode(joinPoint);

        // Started before the request is serialized, so the timing also covers JSON conversion and
        // the later logging steps.
        Stopwatch stopwatch = Stopwatch.createStarted();
        UltramanLogEvent ultramanLogEvent = new UltramanLogEvent();
        ultramanLogEvent.setRequestText(JsonUtil.toJson(params));
        // Size is the UTF-8 byte count, not the character count, so non-ASCII text counts more
        // than once per character.
        ultramanLogEvent.setRequestSize(ultramanLogEvent.getRequestText().getBytes(StandardCharsets.UTF_8).length);
        // For example, method save with entity code order gives "save:order", and with no entity
        // class it gives "save:".
        ultramanLogEvent.setName(method.getName() + ":" + entityCode);
        ultramanLogEvent.setMethod(method.getName());
        ultramanLogEvent.setStoreName(xlogProperties.getStoreName());
        ultramanLogEvent.setType("Ultraman");
        ultramanLogEvent.setTraceId(LogContext.getTraceId());
        ultramanLogEvent.setEntityCode(entityCode);

        Object result = null;
        // Stays empty on success; printLog treats a blank error as success, so an exception without
        // a message records its class name.
        String error = "";
        try {
            result = joinPoint.proceed();
            ultramanLogEvent.setResponseText(com.calnelor.general.utils.json.JsonUtil.toJsonString(result));
            ultramanLogEvent.setResponseSize(ultramanLogEvent.getResponseText().getBytes(StandardCharsets.UTF_8).length);
            ultramanLogEvent.setSuccessful(true);
        } catch (Exception e) {
            error = StringUtils.defaultIfBlank(e.getMessage(), e.getClass().getName());
            warning(methodName, e);
            log.error("ultraman error,method:{},{}", methodName, error, e);
            ultramanLogEvent.setThrowable(e);
            ultramanLogEvent.setSuccessful(false);
            // The finally block runs record before this wrapped exception leaves, so failed calls
            // are still logged and measured with a null result.
            throw new UltramanException(methodName + "异常", e);
        } finally {
            record(method, entityCode, params, stopwatch, result, error, ultramanLogEvent);
        }
        return result;
    }

    private void record(Method method, String entityCode, Object[] params, Stopwatch stopwatch,
                        Object result, String error, UltramanLogEvent ultramanLogEvent) {

        printLog(method, entityCode, params, stopwatch, result, error);

        // Sending to xlog is switched separately from the plain log line, so either can be enabled
        // without the other.
        if (ultramanStoreProperties.isXlogEnabled()) {
            logSender.send(ultramanLogEvent);
        }

        // Guarded so that a metrics failure inside finally cannot replace the method's result or
        // its wrapped exception.
        try {
            // Read after printLog and the send, so the observed cost includes their time as well
            // as the call itself.
            long cost = stopwatch.elapsed().toMillis();
            ultramanSummary.labels(method.getName()).observe(cost);
        } catch (Exception e) {
            log.error("uploadOqsInfo error entityClass[{}][{}] {}", entityCode, method.getName(), e.getMessage(), e);
        }
    }

    /**
     * Does nothing unless logging is enabled. Params and result are serialized again with a
     * different JsonUtil than the event uses.
     */
    private void printLog(Method method, String entityCode, Object[] params, Stopwatch stopwatch,
                          Object result, String error) {
        if (ultramanStoreProperties.isLogEnabled()) {
            String tenantId = contextService.get(ContextKeys.StringKeys.TENANTID_KEY);
            String tenantCode = contextService.get(ContextKeys.StringKeys.TENANTCODE_KEY);
            Long userId = contextService.get(ContextKeys.LongKeys.ID);
            String userName = contextService.get(ContextKeys.StringKeys.USER_DISPLAYNAME);

            String parameters = com.calnelor.general.utils.json.JsonUtil.toJsonString(params);
            String ret = com.calnelor.general.utils.json.JsonUtil.toJsonString(result);
            log
                    .info("xlog:{},method:{},entity:{},userName:{},userId:{},tenantId:{},tenantCode:{}," +
                                    "duration:{},params:【{}】,result:【{}】,success:{}",
                            LogContext.getTraceId(),
                            method.getName(), entityCode, userName, userId, tenantId, tenantCode,
                            stopwatch.toString(), parameters, ret, StringUtils.isBlank(error));
        }
    }

    public DataStorageLog(Optional<XplatExceptionAlarmService> alarmService,
                          UltramanStoreProperties ultramanStoreProperties,
                          XlogProperties xlogProperties, LogSender logSender,
                          ContextService contextService,
                          Summary ultramanSummary) {
        this.alarmService = alarmService;
        this.ultramanStoreProperties = ultramanStoreProperties;
        this.xlogProperties = xlogProperties;
        this.logSender = logSender;
        this.contextService = contextService;
        this.ultramanSummary = ultramanSummary;
    }
}
