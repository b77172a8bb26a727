/*
 * Captures one exception as alarm data and renders it as a text alarm. The constructors record the
 * cause chain as a message, keep the stack frames whose class name starts with a filter prefix,
 * and take the method and class of the first kept frame. They also derive an MD5 uid from the
 * message plus that frame. The longer constructors add key/value parameters, a trace id and
 * notification settings, and createText formats every field into CRLF-separated lines.
 */
package com.calnelor.general.alarm.message.handler.ding;

import com.google.common.base.Joiner;
import com.calnelor.general.alarm.configuration.NotifyProperties;

import io.vavr.control.Try;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Data;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;

/**
 * 异常告警内容
 */
@Data
public class ExceptionAlarmContent {

    /**
     * 链路id
     */
    protected String traceId;
    /**
     * 项目名称
     */
    protected String project;

    /**
     * 项目配置
     */
    protected NotifyProperties notifyProperties;

    /**
     * 告警唯一id,组成方式异常信息+调用栈
     */
    protected String uid;

    /**
     * 方法名
     */
    protected String methodName;

    /**
     * 参数
     */
    protected Map<String, String> parames;

    /**
     * 类名称
     */
    protected String classPath;

    /**
     * 异常信息
     */
    protected String exceptionMessage;

    protected Throwable exception;

    /**
     * 异常跟踪信息
     */
    protected List<String> traceInfo = new ArrayList<>();

    /**
     * 告警次数
     */
    private int times;

    /**
     * @param filterTrace 过滤指定包的追踪栈
     */
    public ExceptionAlarmContent(Throwable ex, String filterTrace) {
        this.exception = ex;
        this.exceptionMessage = gainExceptionMessage(ex);
        List<StackTraceElement> list = new ArrayList<>();
        for (StackTraceElement x : ex.getStackTrace()) {
            // A null or empty filterTrace keeps every frame; otherwise only frames whose class
            // name begins with the prefix are kept.
            if (x != null & x.getClassName() != null) {
                if (StringUtils.isEmpty(filterTrace)){
                    list.add(x);
                }else{
                    if (x.getClassName().startsWith(filterTrace)) {
                        list.add(x);
                    }
                }
            }
        }
        // When no frame is kept, traceInfo stays the empty initial list and methodName and
        // classPath stay null.
        if(list.size()>0){
            traceInfo = list.stream().map(frame -> frame.toString()).collect(Collectors.toList());
            this.methodName = list.get(0).getMethodName();
            this.classPath = list.get(0).getClassName();
        }
        // uid is computed here, before the chaining constructors set parames or traceId, so it
        // never depends on them.
        this.uid = calUid();
    }

    public ExceptionAlarmContent(NotifyProperties notifyProperties, String traceId, Throwable ex, String filterTrace, Object[] args) {
        this(ex, filterTrace, args);
        this.traceId = traceId;
        this.notifyProperties = notifyProperties;
    }
    public ExceptionAlarmContent(Throwable ex, String filterTrace, Object[] args) {
        this(ex, filterTrace);
        // args is read as alternating key, value pairs: {"id", 5, "name"} gives range 1 and the
        // map {id=5}, dropping the unpaired last element. A null array gives an empty map, and a
        // repeated key makes toMap throw IllegalStateException.
        int range = ArrayUtils.getLength(args) / 2;
        this.parames = IntStream.range(0,range)
            .boxed()
            .collect(Collectors.toMap(i->String.valueOf(args[2*i]), i->String.valueOf(args[2*i+1])));
    }

    /**
     * Recurses down the cause chain, so an A caused by a B yields "A: x\r\n\tcaused by : B: y".
     */
    private String gainExceptionMessage(Throwable exception){
        String em = exception.toString();
        if(exception.getCause() != null){
            em = String.format("%s\r\n\tcaused by : %s", em, gainExceptionMessage(exception.getCause()));
        }
        return em;
    }

    protected String calUid() {
        String traceInfoFirst = "";
        // Exceptions with the same message and the same top kept frame share a uid. With no
        // frames, the hash covers the message followed by "-", and getBytes uses the platform
        // default charset.
        if(traceInfo!=null && traceInfo.size()>0){
            traceInfoFirst = traceInfo.get(0);
        }
        return DigestUtils.md5DigestAsHex(String.format("%s-%s", this.exceptionMessage, traceInfoFirst).getBytes());
    }

    /**
     * Requires notifyProperties, which only the five-argument constructor sets.
     */
    public String createText() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[" + this.notifyProperties.getKeyword() + "]\r\n");
        stringBuilder.append("traceId:").append(this.traceId).append("\r\n");
        stringBuilder.append("appName：").append(this.notifyProperties.getProjectName()).append("\r\n");
        stringBuilder.append("env：").append(Joiner.on("-").join(System.getProperty("apollo.cluster"), System.getProperty("env"))).append("\r\n");
        // If the local host lookup fails, Try yields null and the line reads "host：null".
        stringBuilder.append("host：").append(Try.of(() -> InetAddress.getLocalHost()).map(addr -> StringUtils.arrayToDelimitedString(
            new String[]{addr.getHostName(), addr.getHostAddress()}, ":")).getOrNull()).append("\r\n");
        stringBuilder.append("className：").append(this.classPath).append("\r\n");
        stringBuilder.append("methodName：").append(this.methodName).append("\r\n");
        stringBuilder.append("tag：").append(this.notifyProperties.getTag()).append("\r\n");
        if (this.parames != null && this.parames.size() > 0) {
            stringBuilder.append("parames：").append(Joiner.on(",").withKeyValueSeparator(":").join(this.parames)).append("\r\n");
        }
        stringBuilder.append("exceptionMessage：").append(this.exceptionMessage).append("\r\n");
        stringBuilder.append("stackTrace：").append("\r\n").append(String.join("\r\n", this.traceInfo)).append("\r\n");
        // times is never changed in this class, so it prints 0 unless set through the
        // Lombok-generated setter.
        stringBuilder.append("times：").append(this.getTimes()).append("\r\n");
        return stringBuilder.toString();
    }

}
