/*
 * Wraps each method carrying Alarm, times it, and on an exception sends a warning through
 * AlarmService and rethrows it wrapped in UltramanException. After the call, whether it succeeded
 * or failed, it writes one info line when the annotation's log flag is set. That line holds tenant
 * and user context, JSON of the arguments and result, the duration and the error message.
 * recordLog reads the request context from ContextService and needs the proxied object to offer a
 * getEntityClass method.
 */
package com.calnelor.monitoring.service.infrastructure.aspect;

import cn.hutool.core.util.ReflectUtil;

import com.google.common.base.Stopwatch;
import com.calnelor.general.utils.json.JsonUtil;
import com.calnelor.monitoring.service.infrastructure.annotation.Alarm;
import com.calnelor.monitoring.service.infrastructure.exception.UltramanException;
import com.calnelor.monitoring.service.infrastructure.port.AlarmService;
import com.calnelor.tech.base.core.context.ContextKeys;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class AlarmAspect {

    private static final Logger log = LoggerFactory.getLogger(AlarmAspect.class);
    private final AlarmService alarmService;
    private final ContextService contextService;

    @Pointcut("@annotation(com.calnelor.monitoring.service.infrastructure.annotation.Alarm)")
    public void alarmCut() {
    }

    @Around("alarmCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {

        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // Looked up on the target's runtime class so the Alarm read below is the one on the
        // implementing method; getMethod sees only public methods and throws NoSuchMethodException
        // otherwise.
        Method method = joinPoint.getTarget().getClass()
                .getMethod(methodSignature.getName(), methodSignature.getParameterTypes());
        String methodName = method.getName();
        Object[] params = joinPoint.getArgs();
        Alarm alarm = method.getAnnotation(Alarm.class);
        // The stopwatch is never stopped, so the duration logged is the time up to when recordLog
        // formats it.
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Stays empty on success, so the log line shows an empty error field.
        String error = "";
        Object result = null;
        try {
            result = joinPoint.proceed();
        } catch (Exception e) {
            error = e.getMessage();
            alarmService.warning(methodName, e);
            // Callers see UltramanException rather than the original, which ExceptionAdvice turns
            // into its fixed busy message.
            throw new UltramanException(methodName + "异常", e);
        } finally {
            // Runs on both paths; after a failure result is still null when it is logged.
            if (alarm.log()) {
                recordLog(joinPoint.getThis(), method, params, stopwatch, result, error);
            }
        }

        return result;
    }

    private void recordLog(Object facade, Method method, Object[] params, Stopwatch stopwatch, Object result,
                           String error) {

        // Tenant and user values come from the current ContextService context and are logged
        // exactly as returned.
        String tenantId = this.contextService.get(ContextKeys.StringKeys.TENANTID_KEY);
        String tenantCode = this.contextService.get(ContextKeys.StringKeys.TENANTCODE_KEY);
        Long userId = this.contextService.get(ContextKeys.LongKeys.ID);
        String userName = this.contextService.get(ContextKeys.StringKeys.USER_DISPLAYNAME);
        String parameters = JsonUtil.toJsonString(params);
        String ret = JsonUtil.toJsonString(result);
        // Invoked reflectively on the proxy from getThis, so each class with an Alarm method that
        // logs needs getEntityClass; its code() names the entity in the log line.
        IEntityClass entityClass = ReflectUtil.invoke(facade, "getEntityClass");
        // log
        log.info("method:{},entity:{},userName:{},userId:{},tenantId:{},tenantCode:{},duration:{},params:【{}】,result:【{}】,error:【{}】",
                method.getName(), entityClass.code(), userName, userId, tenantId, tenantCode, stopwatch.toString(), parameters,
                ret, error);
    }

    public AlarmAspect(final AlarmService alarmService, final ContextService contextService) {
        this.alarmService = alarmService;
        this.contextService = contextService;
    }
}
