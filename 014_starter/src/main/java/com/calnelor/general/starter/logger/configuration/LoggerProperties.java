/*
 * Holds the logger starter's settings, bound from properties under xforce.gen-tool.logger, with
 * the application name taken from spring.application.name. Two derived getters turn raw strings
 * into usable forms: the comma-separated exclude list into a trimmed list, and the annotation name
 * map into loaded classes.
 */
package com.calnelor.general.starter.logger.configuration;

import com.google.common.base.Splitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;
import lombok.SneakyThrows;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "xforce.gen-tool.logger")
public final class LoggerProperties {

  @Value("${spring.application.name}")
  private String appName;

  /**
   * 是否启用慢调用报警
   */
  private boolean slowAlarmEnabled = true;

  /**
   * 超过多少毫秒认为是慢调用
   */
  private long slowAlarmLongMillSeconds = 3000;

  /**
   * 打印请求最大长度
   */
  private int maxRequestPayloadLength = 2048;

  /**
   * 打印请求响应最大长度
   */
  private int maxResponsePayloadLength = 2048;

  /**
   * 是否记录请求信息
   */
  private boolean logRequestEnabled = true;

  /**
   * 是否记录响应信息
   */
  private boolean logResponseEnabled = true;

  /**
   * 是否包含请求体
   */
  private boolean includeRequestPayload = false;

  /**
   * 是否包含请求响应体
   */
  private boolean includeResponsePayload = false;

  private String expression;

  private String patterns = "/**";

  private int sample = 5;

  private String excludePatterns = "/health,/xplat/health,/prometheus,/general-tool/actuator/health";

  private Map<String, String> traceSupportAnnotations;

  public List<String> getExcludePatternList() {

    // A null value gives an empty list, blank entries are dropped and each entry is trimmed, so
    // "/a, ,/b" yields [/a, /b].
    return Optional.ofNullable(excludePatterns).map(s -> Splitter.on(",").omitEmptyStrings().trimResults().splitToList(s)).orElse(Collections.emptyList());
  }

  public Map<Class, Class> getTraceSupportAnnotationsClass() {

    // Null or empty config gives an empty map rather than loading anything.
    if (MapUtils.isEmpty(traceSupportAnnotations)) {
      return Collections.emptyMap();
    }

    Map<Class, Class> result = new HashMap<>();

    traceSupportAnnotations.forEach((k,v) -> {
      // Both the key and the value are class names resolved through this class's loader.
      result.put(getClass(k), getClass(v));
    });

    return result;
  }

  /**
   * A missing class surfaces as an unchecked rethrow of ClassNotFoundException, which fails the
   * whole conversion.
   */
  @SneakyThrows
  private Class getClass(String className) {
    return this.getClass().getClassLoader().loadClass(className);
  }

}
