package com.calnelor.general.starter.logging.configuration;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "xforce.gen-tool.logging")
@Setter
@Getter
@ToString
@EqualsAndHashCode
public final class RecordProperties {
  /**
   * 日志记录级别
   */
  private String  level;
  /**
   * 记录规则,比如 include[input#package==special]和exclude[]
   */
  private String  expression;

  /**
   * 要记录的服务路径，比如文件服务，数据服务
   */
  private String patterns="/api/**";
  /**
   * 不进行记录的服务路径
   */
  private String excludePatterns;
}
