/*
 * Turns exceptions escaping web handlers into a CommonResponse failure body, with Spring choosing
 * the handler whose exception type is closest to the one thrown. Validation failures are joined
 * into a comma-separated message. Most other handlers expose the exception message, and
 * UltramanException from AlarmAspect gets a fixed busy message. Runtime exceptions without a
 * closer handler have one level of cause unwrapped before falling to the generic handler.
 */
package com.calnelor.monitoring.service.infrastructure.aspect;

import com.alibaba.fastjson.JSONException;
import com.calnelor.general.utils.exception.BusinessException;
import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.monitoring.service.infrastructure.exception.UltramanException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.ValidationException;

import org.codehaus.groovy.syntax.TokenException;
import org.omg.CORBA.portable.ApplicationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ResponseBody makes each returned CommonResponse the response body instead of a view name.
 */
@ResponseBody
@ControllerAdvice
public class ExceptionAdvice {
    private static final Logger logger = LoggerFactory.getLogger(ExceptionAdvice.class);

    @ExceptionHandler(JSONException.class)
    public CommonResponse handleJSONException(JSONException ex) {
        logger.error("[JSONException]传参异常", ex);
        return CommonResponse.failed(ex.getMessage());
    }

    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public CommonResponse handleHttpRequestMethodNotSupportedException(HttpRequestMethodNotSupportedException ex) {
        logger.error("[HttpRequestMethodNotSupportedException]方法类型调用错误", ex);
        return CommonResponse.failed(ex.getMessage());
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    public CommonResponse handleHttpMessageNotReadableException(HttpMessageNotReadableException ex) {
        logger.error("[HttpMessageNotReadableException]传参格式异常", ex);
        return CommonResponse.failed(ex.getMessage());
    }

    @ExceptionHandler({MethodArgumentNotValidException.class})
    public CommonResponse handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        logger.warn("MethodArgumentNotValidException interceptor,{}", e.getMessage());
        // Includes field and object-level errors; two failures "name required" and "age too small"
        // give "name required,age too small".
        List<ObjectError> objectErrors = e.getBindingResult().getAllErrors();
        String msg = objectErrors.stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage).collect(Collectors.joining(","));
        return CommonResponse.failed(msg);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    public CommonResponse handleConstraintViolationException(ConstraintViolationException exception) {
        logger.warn("ConstraintViolationException interceptor,{}", exception.getMessage());
        // A Set has no fixed order, so the joined messages may come out in a different order
        // between calls.
        Set<ConstraintViolation<?>> objectErrors = exception.getConstraintViolations();
        String msg = objectErrors.stream()
                .map(ConstraintViolation::getMessage).collect(Collectors.joining(","));
        return CommonResponse.failed(msg);
    }

    @ExceptionHandler(TokenException.class)
    public CommonResponse handleTokenException(Exception ex) {
        logger.error("[Exception]用户登入异常", ex);
        return CommonResponse.failed(ex.getMessage());
    }

    //@Valid 验证异常
    @ExceptionHandler(ValidationException.class)
    public CommonResponse handleValidationException(ValidationException ex) {
        logger.error("[ValidationException]请求验证失败", ex);
        return CommonResponse.failed(ex.getMessage());
    }

    @ExceptionHandler(BusinessException.class)
    public CommonResponse handleBusinessException(BusinessException ex) {
        // Not logged; the business message goes back to the client unchanged.
        return CommonResponse.failed(ex.getMessage());
    }

    @ExceptionHandler({ApplicationException.class,IllegalArgumentException.class})
    public CommonResponse handleBusinessException(Exception ex) {
        logger.error("系统异常！", ex);
        return CommonResponse.failed("系统异常!" + ex.getMessage());
    }

    @ExceptionHandler(RuntimeException.class)
    public CommonResponse handleRuntimeException(RuntimeException ex) {
        // Reached only by runtime exceptions with no closer handler, so IllegalArgumentException,
        // BusinessException and UltramanException never arrive here.
        Throwable e = ex.getCause();
        if(e==null){
            return handleException(ex);
        }
        // The cause goes straight to the generic handler, not through dispatch, so a wrapped
        // BusinessException "bad id" returns "系统异常!bad id" instead of plain "bad id".
        return handleException((Exception) e);
    }

    @ExceptionHandler(UltramanException.class)
    public CommonResponse handleUltramanException(UltramanException ex) {
        logger.error("handleUltramanException", ex);
        // The real cause appears only in the log; the client gets this fixed text.
        return CommonResponse.failed("系统繁忙，请稍后再试");
    }

    @ExceptionHandler(Exception.class)
    public CommonResponse handleException(Exception ex) {
        logger.error("handleException", ex);
        return CommonResponse.failed("系统异常!" + ex.getMessage());
    }

}
