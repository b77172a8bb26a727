/*
 * Binds the xforce.gen-tool.logging properties. patterns and excludePatterns are comma-separated
 * path lists; patterns defaults to all paths.
 */
package com.calnelor.general.starter.logging.configuration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("xforce.gen-tool.logging")
public final class RecordProperties {
    private String level;
    private String expression;
    private String patterns = "/**";
    private String excludePatterns;
}
