/*
 * Holds logging settings that Spring Boot binds from properties under the xforce.gen-tool.logging
 * prefix: a level, an expression, and include and exclude path patterns, all kept as plain
 * strings.
 */
package com.calnelor.general.starter.logger.configuration;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "xforce.gen-tool.logging")
public final class RecordProperties {

    private String level;

    private String expression;

    private String patterns = "/**";

    private String excludePatterns;

    public String getLevel() {
        return level;
    }

    public String getExpression() {
        return expression;
    }

    public String getPatterns() {
        return patterns;
    }

    public String getExcludePatterns() {
        return excludePatterns;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setPatterns(String patterns) {
        this.patterns = patterns;
    }

    public void setExcludePatterns(String excludePatterns) {
        this.excludePatterns = excludePatterns;
    }
}
