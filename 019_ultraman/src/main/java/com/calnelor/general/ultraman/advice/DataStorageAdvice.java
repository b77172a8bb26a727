/*
 * Wraps every method annotated with UltramanLog in an around advice that times the call and
 * records it as an UltramanLogEvent. Before the call, the event is built from the arguments after
 * the first; the first argument is read as the IEntityClass whose code names the event. After the
 * call, the serialized result or the caught exception is stored on the event. Every call, whether
 * it succeeds or fails, then passes through record, which prints a log line, may ship the event
 * through LogSender, and feeds a Prometheus summary keyed by method. Failures also go to the
 * optional alarm service and are rethrown wrapped in UltramanException.
 */
package com.calnelor.general.ultraman.advice;

import com.google.common.base.Stopwatch;
import com.calnelor.general.starter.logger.TraceContext;
import com.calnelor.general.ultraman.configuration.UltramanStoreProperties;
import com.calnelor.general.ultraman.exception.UltramanException;
import com.calnelor.general.ultraman.log.UltramanLog;
import com.calnelor.general.utils.json.JsonUtil;
import com.calnelor.tech.base.core.context.ContextKeys;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.xlog.core.model.LogContext;
import com.calnelor.xlog.core.model.TenantInfo;
import com.calnelor.xlog.core.model.impl.UltramanLogEvent;
import com.calnelor.xlog.logsender.model.LogSender;
import com.calnelor.xlog.springboot.autoconfiguration.model.XlogProperties;
import com.calnelor.xplatalarm.service.XplatExceptionAlarmService;

import io.prometheus.client.Summary;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class DataStorageAdvice {

    private static final Logger log = LoggerFactory.getLogger(DataStorageAdvice.class);


    /**
     * Matches any method carrying UltramanLog; around binds to it by the name logCut().
     */
    @Pointcut("@annotation(com.calnelor.general.ultraman.log.UltramanLog)")
    public void logCut() {

    }

    /**
     * Sends a notice with the current trace id only when an alarm service bean exists; params is
     * copied into a new Object array first, and around calls this with no extra params.
     */
    public void warning(String method, Exception exception, Object... params) {
        alarmService.ifPresent(x -> x.createNotice(TraceContext.getTraceId(), exception, method, new ArrayList<>(
                Arrays.asList(params)).toArray()));
    }


    /**
     * Returns the code when the first argument is an IEntityClass; otherwise it logs a warning and
     * returns an empty string, so a first argument such as a Long never fails the call.
     */
    private String getEntityClassCode(Object entity) {
        IEntityClass entityClass = null;
        if (entity instanceof IEntityClass) {
            entityClass = (IEntityClass) entity;
        } else {
            log.warn("getEntityClass error,first param is not entity");
        }
        return Optional.ofNullable(entityClass).map(IEntityClass::code).orElse(StringUtils.EMPTY);
    }

    @Around("logCut()")
    public Object around(ProceedingJoinPoint jp) throws Throwable {
        Signature signature = jp.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        // Looks the method up again on the target's runtime class, so the annotation is read from
        // the implementing class's method. getMethod only finds public methods, so an annotated
        // method that is not public throws NoSuchMethodException here.
        Method method = jp.getTarget().getClass().getMethod(methodSignature.getName(), methodSignature.getParameterTypes());
        String methodName = method.getName();
        Object[] params = jp.getArgs();
        // The intercepted method must have at least one argument, and the first one is treated as
        // the entity class.
        String entityCode = getEntityClassCode(params[0]);
        Object ret;
        Stopwatch stopwatch = Stopwatch.createStarted();
        // The event is built before proceed so that the request data is captured even when the
        // call fails.
        UltramanLogEvent ultramanLogEvent = createUltramanLogEvent(method, params, entityCode);
        String error = "";
        try {
            ret = jp.proceed();
            ultramanLogEvent.setResponseText(JsonUtil.toJsonString(ret));
            ultramanLogEvent.setResponseSize(ultramanLogEvent.getResponseText().getBytes(StandardCharsets.UTF_8).length);
            ultramanLogEvent.setSuccessful(true);
        } catch (Exception e) {
            error = e.getMessage();
            // Only Exception is caught. An Error passes through unwrapped, setSuccessful is never
            // called, and the finally block still records the event.
            warning(methodName, e);
            log.error("ultraman error,method:{},{}", methodName, error, e);
            ultramanLogEvent.setThrowable(e);
            ultramanLogEvent.setSuccessful(false);
            // The original exception is kept as the cause; the message is the method name plus a
            // marker, e.g. findOneById异常.
            throw new UltramanException(methodName + "异常", e);
        } finally {
            // Runs on both paths, so every call is logged and measured; on failure the response
            // text was never set.
            record(entityCode, stopwatch, ultramanLogEvent);
        }
        return ret;
    }

    @NotNull
    private UltramanLogEvent createUltramanLogEvent(Method method, Object[] params, String entityCode) {
        UltramanLogEvent ultramanLogEvent = new UltramanLogEvent();
        // Drops the first argument, the entity class, so only the remaining arguments are
        // serialized; for (entityClass, 42L) only 42L goes into the request text. Sizes are UTF-8
        // byte counts, so each CJK character counts as three bytes.
        Object[] logParams = ArrayUtils.subarray(params, 1, params.length);
        ultramanLogEvent.setRequestText(JsonUtil.toJsonString(logParams));
        ultramanLogEvent.setRequestSize(ultramanLogEvent.getRequestText().getBytes(StandardCharsets.UTF_8).length);
        // The event name joins the Java method name and the entity code, e.g. findOneById:order.
        ultramanLogEvent.setName(method.getName() + ":" + entityCode);

        //获取注解
        UltramanLog ultramanLog = method.getAnnotation(UltramanLog.class);
        // A non-blank method() on the annotation replaces the Java method name here, and so also
        // the metric label in record; a blank value falls back to method.getName().
        String methodName = StringUtils.defaultIfBlank(ultramanLog.method(), method.getName());
        ultramanLogEvent.setMethod(methodName);
        ultramanLogEvent.setStoreName(xlogProperties.map(XlogProperties::getStoreName).orElse(""));
        ultramanLogEvent.setType("Ultraman");
        ultramanLogEvent.setTraceId(LogContext.getTraceId());
        ultramanLogEvent.setEntityCode(entityCode);

        // Tenant and user details are read from the per-request context when the event is created.
        String tenantId = contextService.get(ContextKeys.StringKeys.TENANTID_KEY);
        String tenantCode = contextService.get(ContextKeys.StringKeys.TENANTCODE_KEY);
        String userName = contextService.get(ContextKeys.StringKeys.USER_DISPLAYNAME);
        TenantInfo tenantInfo = new TenantInfo();
        tenantInfo.setTenantId(tenantId);
        tenantInfo.setTenantCode(tenantCode);
        tenantInfo.setUsername(userName);
        ultramanLogEvent.setTenantInfo(tenantInfo);
        return ultramanLogEvent;
    }

    private void record(String entityCode, Stopwatch stopwatch, UltramanLogEvent ultramanLogEvent) {
        printLog(ultramanLogEvent, stopwatch);
        // Sending needs xlog properties with the ultraman switch on and a LogSender bean;
        // otherwise the event is only printed.
        if (xlogProperties.map(p -> p.getUltraman().isEnabled()).orElse(false)) {
            logSender.ifPresent(s -> s.send(ultramanLogEvent));
        }
        try {
            // 采集 Ultraman QPS 和 Lat
            long cost = stopwatch.elapsed().toMillis();
            // Labeled with the event's method (the annotation override, if set) and observed in
            // milliseconds.
            this.ultramanSummary.labels(ultramanLogEvent.getMethod()).observe(cost);
        } catch (Exception ex) {
            // Metric errors are logged and swallowed so they cannot replace the call's result or
            // exception.
            log.error("uploadOqsInfo error entityClass[{}][{}] {}", entityCode, ultramanLogEvent.getMethod(), ex.getMessage(), ex);
        }
    }

    private void printLog(UltramanLogEvent ultramanLogEvent, Stopwatch stopwatch) {
        // When this switch is off nothing is printed, but record still sends the event and
        // measures it.
        if (!ultramanStoreProperties.isLogEnabled()) {
            return;
        }
        // userId is read from the context at print time, unlike the tenant fields captured earlier
        // in the event.
        Long userId = contextService.get(ContextKeys.LongKeys.ID);
        // Request and response text appear as "nonlog" unless their own switches are on; after a
        // failure the response text logs as never set.
        String parameters = "nonlog";
        if (ultramanStoreProperties.isLogRequestEnabled()) {
            parameters = ultramanLogEvent.getRequestText();
        }
        String result = "nonlog";
        if (ultramanStoreProperties.isLogResponseEnabled()) {
            result = ultramanLogEvent.getResponseText();
        }

        log.info("method:{},entity:{},userName:{},userId:{},tenantId:{},tenantCode:{},duration:{},params:【{}】,result:【{}】," +
                        "success:{}",
                ultramanLogEvent.getMethod(), ultramanLogEvent.getEntityCode(),
                ultramanLogEvent.getTenantInfo().getUsername(), userId, ultramanLogEvent.getTenantInfo().getTenantId(),
                ultramanLogEvent.getTenantInfo().getTenantCode(), stopwatch.toString(), parameters, result,
                ultramanLogEvent.isSuccessful());
    }


    /**
     * The Optional-typed dependencies let the advice run when the alarm service, xlog properties
     * or log sender beans are absent.
     */
    private final Optional<XplatExceptionAlarmService> alarmService;
    private final UltramanStoreProperties ultramanStoreProperties;
    private final Optional<XlogProperties> xlogProperties;
    private final Optional<LogSender> logSender;
    private final ContextService contextService;
    @Qualifier("ultramanSummary")
    private final Summary ultramanSummary;

    /**
     * Constructor injection; the qualifier selects the Summary bean named ultramanSummary.
     */
    public DataStorageAdvice(Optional<XplatExceptionAlarmService> alarmService,
                             UltramanStoreProperties ultramanStoreProperties,
                             Optional<XlogProperties> xlogProperties,
                             Optional<LogSender> logSender,
                             ContextService contextService,
                             @Qualifier("ultramanSummary") Summary ultramanSummary) {
        this.alarmService = alarmService;
        this.ultramanStoreProperties = ultramanStoreProperties;
        this.xlogProperties = xlogProperties;
        this.logSender = logSender;
        this.contextService = contextService;
        this.ultramanSummary = ultramanSummary;
    }
}
