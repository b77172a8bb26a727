/*
 * Wraps each method annotated with UltramanLog in around advice that logs, times and reports the
 * storage call. The first argument must be an IEntityClass, whose code names the call. When a
 * ShardingInfo comes second, its value replaces the tenant code in the shared ContextService for
 * the duration of the call, and afterwards the previous code is put back or the key removed. A log
 * event is built before the call and completed with the serialized result or the exception. It is
 * then printed, optionally sent through LogSender and timed into a Prometheus summary, and
 * failures raise an alarm when an AlarmService exists and reach the caller wrapped in
 * UltramanException.
 */
package com.calnelor.general.ultraman.advice;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.calnelor.general.alarm.service.AlarmService;
import com.calnelor.general.starter.logger.TraceContext;
import com.calnelor.general.ultraman.configuration.UltramanStoreProperties;
import com.calnelor.general.ultraman.exception.UltramanException;
import com.calnelor.general.ultraman.log.UltramanLog;
import com.calnelor.general.ultraman.sharding.ShardingInfo;
import com.calnelor.general.utils.json.JsonUtil;
import com.calnelor.tech.base.core.context.ContextKeys;
import com.calnelor.tech.base.core.context.ContextService;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.xlog.core.model.LogContext;
import com.calnelor.xlog.core.model.TenantInfo;
import com.calnelor.xlog.core.model.impl.UltramanLogEvent;
import com.calnelor.xlog.logsender.model.LogSender;
import com.calnelor.xlog.springboot.autoconfiguration.model.XlogProperties;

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

/**
 * 日志aop增强
 * 注意：入参，第一个参数为代表Entity的，第二个参数为分库标识用途的
 */
@Aspect
@Component
public class DataStorageAdvice {

	private static final Logger log = LoggerFactory.getLogger(DataStorageAdvice.class);

	/**
	 * Optional dependencies let the aspect run without an alarm service, xlog configuration or log
	 * sender; each use checks presence first.
	 */
	private final Optional<AlarmService> alarmService;

	private final UltramanStoreProperties ultramanStoreProperties;

	private final Optional<XlogProperties> xlogProperties;

	private final Optional<LogSender> logSender;

	private final ContextService contextService;

	/**
	 * Prometheus summary observed once per advised call, labelled with the logged method name and
	 * fed milliseconds.
	 */
	@Qualifier("ultramanSummary")
	private final Summary ultramanSummary;


	/**
	 * Matches every method carrying the UltramanLog annotation; around binds to this pointcut.
	 */
	@Pointcut("@annotation(com.calnelor.general.ultraman.log.UltramanLog)")
	public void logCut() {

	}

	//报警
	public void warning(String name, Exception e, Object... args) {
		// Does nothing when no AlarmService bean exists; otherwise alarms with the current trace
		// id, the exception, the name and a copy of args.
		alarmService.ifPresent(
				s -> s.alarm(
						TraceContext.getTraceId(),
						e,
						name,
						new ArrayList<>(Arrays.asList(args)).toArray()
				));
	}

	/**
	 * A null code from the entity class becomes an empty string, so the event name and entity code
	 * never hold null.
	 */
	private String getEntityClassCode(Method method, Object param) {
		Preconditions.checkArgument(param instanceof IEntityClass,
				String.format("%s first param must be of IEntityClass type", method.getName()));
		IEntityClass entityClass = (IEntityClass) param;
		return Optional.ofNullable(entityClass).map(IEntityClass::code).orElse("");
	}

	/**
	 * 获取分库参数
	 *
	 * @param method
	 * @param paramSecond
	 *
	 * @return
	 */
	private String getShardingInfo(Method method, Object paramSecond) {
		Preconditions.checkArgument(paramSecond instanceof ShardingInfo,
				String.format("%s second param must be of ShardingInfo type", method.getName()));
		ShardingInfo shardingInfo = (ShardingInfo) paramSecond;
		// Throws IllegalArgumentException when the ShardingInfo holds a null value, so a sharded
		// call cannot run with a null tenant code.
		return Optional.of(shardingInfo)
				.map(ShardingInfo::getShardingInfo)
				.orElseThrow(() -> new IllegalArgumentException("ShardingInfo is null"));
	}


	/**
	 * 是否分库入参
	 *
	 * @param method
	 * @param paramSecond
	 *
	 * @return
	 */
	private boolean isShardingInfo(Method method, Object paramSecond) {
		// Decides sharding without throwing, so a second argument of any other type just means no
		// tenant switch; getShardingInfo's own check then cannot fail when called from around.
		return paramSecond instanceof ShardingInfo;
	}

	@Around(value = "logCut()")
	public Object around(final ProceedingJoinPoint joinPoint) throws Throwable {
		final Signature signature = joinPoint.getSignature();
		final MethodSignature methodSignature = (MethodSignature) signature;
		// Resolves the method on the target's concrete class, so the UltramanLog read later comes
		// from the implementing method; getMethod only sees public methods and throws
		// NoSuchMethodException otherwise.
		final Method method = joinPoint.getTarget().getClass().getMethod(methodSignature.getName(),
				methodSignature.getParameterTypes());
		final String methodName = method.getName();

		final Object[] params = joinPoint.getArgs();
		// This throws IllegalArgumentException before the call if parameter 0 is not an
		// IEntityClass, including when it is null.
		String entityCode = getEntityClassCode(method, params[0]);

		//保存原有租户
		final String preTenantCode = contextService.get(ContextKeys.StringKeys.TENANTCODE_KEY);


		//是否分库
		final boolean isSharding = params.length > 1 && isShardingInfo(method, params[1]);

		// The tenant switch happens before the log event is built, so createUltramanLogEvent reads
		// the switched code as tenantCode and can compare it with preTenantCode.
		if (isSharding) {
			String shardingInfo = getShardingInfo(method, params[1]);
			contextService.set(ContextKeys.StringKeys.TENANTCODE_KEY, shardingInfo);
		}

		// Timing starts before the request is serialized, so the duration covers building the log
		// event, the call and serializing the result.
		final Stopwatch stopwatch = Stopwatch.createStarted();

		UltramanLogEvent ultramanLogEvent = createUltramanLogEvent(method, params, entityCode, preTenantCode);

		String error = StringUtils.EMPTY;
		Object result = null;

		try {
			result = joinPoint.proceed();
			// Serializes the result once; its UTF-8 byte length becomes the response size.
			ultramanLogEvent.setResponseText(JsonUtil.toJsonString(result));
			ultramanLogEvent.setResponseSize(ultramanLogEvent.getResponseText().getBytes(StandardCharsets.UTF_8).length);
			ultramanLogEvent.setSuccessful(true);
		} catch (final Exception e) {
			// Only Exception is caught; an Error skips the alarm and wrapping, but the finally
			// block still restores the tenant and records the event.
			error = e.getMessage();
			warning(methodName, e);
			log.error("ultraman error,method:{},{}", methodName, error, e);
			ultramanLogEvent.setThrowable(e);
			ultramanLogEvent.setSuccessful(false);
			// Every caught exception, checked or not, reaches the caller as UltramanException with
			// the original as its cause.
			throw new UltramanException(methodName + "异常", e);
		} finally {
			//设置多租户的情况，还原租户
			if (isSharding) {
				// Restores only when this call switched the tenant; a blank or absent previous
				// code removes the key through getAll instead of storing a blank value.
				if (StringUtils.isNotBlank(preTenantCode)) {
					contextService.set(ContextKeys.StringKeys.TENANTCODE_KEY, preTenantCode);
				} else {
					contextService.getAll().remove(ContextKeys.StringKeys.TENANTCODE_KEY);
				}
			}

			//记录日志
			record(entityCode, stopwatch, ultramanLogEvent);
		}

		return result;
	}

	@NotNull
	private UltramanLogEvent createUltramanLogEvent(Method method, Object[] params, String entityCode, String preTenantCode) {
		UltramanLogEvent ultramanLogEvent = new UltramanLogEvent();
		// Drops the first argument, the entity class, from the logged request; a call with one
		// argument logs an empty array.
		Object[] logParams = ArrayUtils.subarray(params, 1, params.length);
		ultramanLogEvent.setRequestText(JsonUtil.toJsonString(logParams));
		ultramanLogEvent.setRequestSize(ultramanLogEvent.getRequestText().getBytes(StandardCharsets.UTF_8).length);
		ultramanLogEvent.setName(method.getName() + ":" + entityCode);

		UltramanLog ultramanLog = method.getAnnotation(UltramanLog.class);
		// The annotation's method value names the event when not blank, otherwise the Java method
		// name is used, e.g. a blank value on findOneById gives findOneById.
		String methodName = StringUtils.defaultIfBlank(ultramanLog.method(), method.getName());
		ultramanLogEvent.setMethod(methodName);
		ultramanLogEvent.setStoreName(xlogProperties.map(XlogProperties::getStoreName).orElse(""));
		ultramanLogEvent.setType("Ultraman");
		ultramanLogEvent.setTraceId(LogContext.getTraceId());
		ultramanLogEvent.setEntityCode(entityCode);
		ultramanLogEvent.setExtValue("preTenantCode", StringUtils.defaultString(preTenantCode));

		String tenantCode = contextService.get(ContextKeys.StringKeys.TENANTCODE_KEY);
		String userName = contextService.get(ContextKeys.StringKeys.USER_DISPLAYNAME);

		// True only when the sharding switch changed the tenant, e.g. previous a and sharded b
		// gives true; without sharding both reads match and it is false.
		ultramanLogEvent.setExtValue("isMultiTenant", !StringUtils.equals(preTenantCode, tenantCode));
		TenantInfo tenantInfo = new TenantInfo();
		tenantInfo.setTenantCode(tenantCode);
		tenantInfo.setUsername(userName);

		ultramanLogEvent.setTenantInfo(tenantInfo);
		return ultramanLogEvent;
	}

	private void record(String entityCode, Stopwatch stopwatch, UltramanLogEvent ultramanLogEvent) {
		printLog(ultramanLogEvent, stopwatch);

		// Sending needs xlog properties present with the ultraman flag on and a LogSender bean; if
		// either is missing, sending is skipped.
		if (xlogProperties.map(p -> p.getUltraman().isEnabled()).orElse(false)) {
			logSender.ifPresent(s -> s.send(ultramanLogEvent));
		}


		// Metric failures are logged and swallowed, so they never replace the call's result or
		// exception.
		try {
			long cost = stopwatch.elapsed().toMillis();
			ultramanSummary.labels(ultramanLogEvent.getMethod()).observe(cost);
		} catch (Exception e) {
			log.error("uploadOqsInfo error entityClass[{}][{}] {}", entityCode, ultramanLogEvent.getMethod(), e.getMessage(), e);
		}
	}

	private void printLog(UltramanLogEvent ultramanLogEvent, Stopwatch stopwatch) {
		// With logging off nothing is printed, though sending and metrics in record still run.
		if (!ultramanStoreProperties.isLogEnabled()) {
			return;
		}

		Long userId = contextService.get(ContextKeys.LongKeys.ID);

		String parameters = "nonlog";
		// Request and response text are printed only when their flags are on, otherwise as nonlog;
		// on failure responseText was never set.
		if (ultramanStoreProperties.isLogRequestEnabled()) {
			parameters = ultramanLogEvent.getRequestText();
		}

		String result = "nonlog";
		if (ultramanStoreProperties.isLogResponseEnabled()) {
			result = ultramanLogEvent.getResponseText();
		}

		log.info(
				"method:{},entity:{},userName:{},userId:{},tenantId:{},tenantCode:{},duration:{},params:【{}】,result:【{}】,success:{}",
				ultramanLogEvent.getMethod(),
				ultramanLogEvent.getEntityCode(),
				ultramanLogEvent.getTenantInfo().getUsername(),
				userId,
				ultramanLogEvent.getTenantInfo().getTenantId(),
				ultramanLogEvent.getTenantInfo().getTenantCode(),
				stopwatch.toString(),
				parameters,
				result,
				ultramanLogEvent.isSuccessful()
		);
	}

	/**
	 * Constructor injection; the Qualifier selects the summary bean named ultramanSummary.
	 */
	public DataStorageAdvice(Optional<AlarmService> alarmService, UltramanStoreProperties ultramanStoreProperties,
							 Optional<XlogProperties> xlogProperties, Optional<LogSender> logSender,
							 ContextService contextService, @Qualifier("ultramanSummary") Summary ultramanSummary) {
		this.alarmService = alarmService;
		this.ultramanStoreProperties = ultramanStoreProperties;
		this.xlogProperties = xlogProperties;
		this.logSender = logSender;
		this.contextService = contextService;
		this.ultramanSummary = ultramanSummary;
	}
}
