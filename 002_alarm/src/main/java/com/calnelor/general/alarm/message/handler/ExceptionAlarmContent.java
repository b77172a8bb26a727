/*
 * Turns a thrown exception into alarm content. The constructor builds a message that includes the
 * chain of causes. It keeps the stack frames whose class name starts with the filter prefix and
 * takes the method and class from the first frame kept. It then hashes the message together with
 * that frame to get a uid. The three- and five-argument constructors chain to it and add the call
 * arguments, a trace id and notifyProperties, which createText later reads to render a
 * CRLF-separated alert.
 */
package com.calnelor.general.alarm.message.handler;

import com.calnelor.general.alarm.configuration.NotifyProperties;

import io.vavr.control.Try;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;

@Data
public class ExceptionAlarmContent {

    protected String traceId;

    private int times;

    protected String project;

    protected NotifyProperties notifyProperties;

    protected String uid;

    protected String methodName;

    protected List<Object> parames;

    protected String classPath;

    protected String exceptionMessage;

    protected Throwable exception;

    protected List<String> traceInfo = new ArrayList<>();

    /**
     * A null or empty filterTrace keeps every frame; otherwise only frames whose class name starts
     * with the prefix are kept, in stack order.
     */
    public ExceptionAlarmContent(Throwable ex,String filterTrace){
        exception = ex;
        exceptionMessage = gainExceptionMessage(ex);
       List<StackTraceElement> list = new ArrayList<>();
        for(StackTraceElement x:ex.getStackTrace()){
            if( x != null & x.getClassName()!=null){
                if(StringUtils.isEmpty(filterTrace)){
                    list.add(x);
                }else{
                    if(x.getClassName().startsWith(filterTrace)){
                        list.add(x);
                    }
                }
            }
        }


        // If no frame matches, traceInfo stays the initial empty list, and methodName and
        // classPath stay null.
        if(list.size()>0){
            traceInfo = list.stream().map(x->x.toString()).collect(Collectors.toList());
            methodName = list.get(0).getMethodName();
            classPath = list.get(0).getClassName();
        }

        // This must come after exceptionMessage and traceInfo are set, because calUid reads both.
        uid = calUid();
    }


    public ExceptionAlarmContent(NotifyProperties notifyProperties,String traceId, Throwable ex, String filterTrace, Object[] args){
        this(ex, filterTrace, args);
        this.traceId = traceId;
        this.notifyProperties = notifyProperties;
    }

    public ExceptionAlarmContent(Throwable ex, String filterTrace, Object[] args){
        this(ex,filterTrace);
        // A null args array leaves parames null rather than making it an empty list.
        parames =   args==null?null: Arrays.stream(args).collect(Collectors.toList());
    }


  /**
   * Recurses through the causes, so an exception A caused by B caused by C gives "A\r\n\tcaused by
   * : B\r\n\tcaused by : C".
   */
  private   String gainExceptionMessage(Throwable exception){
        String em =exception.toString();
        if(exception.getCause()!=null){
            em = String.format("%s\r\n\tcaused by : %s",em, gainExceptionMessage(exception.getCause()));
        }

        return em;
    }

    /**
     * The same message and the same first kept frame always give the same 32-character hex MD5, so
     * repeats of one failure share a uid.
     */
    protected  String calUid(){
       String traceInfoFirst ="";

        if(traceInfo != null && traceInfo.size()>0 ){
            traceInfoFirst =traceInfo.get(0);
        }

        return DigestUtils.md5DigestAsHex(String.format("%s-%s", exceptionMessage,traceInfoFirst).getBytes());
    }



    public String createText(){
       StringBuilder stringBuilder = new StringBuilder();
       stringBuilder.append("["+notifyProperties.getKeyword()+"]\r\n");
       stringBuilder.append("traceId:").append(traceId).append("\r\n");
       stringBuilder.append("appName：").append(notifyProperties.getProjectName()).append("\r\n");
       stringBuilder.append("env：").append(System.getProperty("env")).append("\r\n");

       // If the local host cannot be resolved, Try yields null, which is appended as "null".
       stringBuilder.append("host：").append(Try.of(InetAddress::getLocalHost).map(addr -> {
                   return StringUtils.arrayToDelimitedString(new String[]{addr.getHostName(), addr.getHostAddress()},  ":");
       }).getOrNull()).append("\r\n");
        stringBuilder.append("className：").append(classPath).append("\r\n");
        stringBuilder.append("methodName：").append(methodName).append("\r\n");
        stringBuilder.append("tag：").append(notifyProperties.getTag()).append("\r\n");
        stringBuilder.append("exceptionMessage：").append(exceptionMessage).append("\r\n");

        // An empty traceInfo leaves the stack trace section blank.
        stringBuilder.append("stackTrace：").append("\r\n").append(String.join("\r\n",traceInfo)).append("\r\n");
        stringBuilder.append("times：").append(getTimes()).append("\r\n");

        return  stringBuilder.toString();
    }


}
