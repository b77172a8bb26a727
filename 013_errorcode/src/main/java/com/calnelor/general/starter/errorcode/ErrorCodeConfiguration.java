/*
 * Binds properties under PREFIX: enabled switches the interceptor on, and repositoryType picks
 * which repository bean serves the lookups.
 */
package com.calnelor.general.starter.errorcode;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(ErrorCodeConfiguration.PREFIX)
@Data
public class ErrorCodeConfiguration {
    static final String PREFIX = "xforce.gen-tool.errorcode";

    private boolean enabled = false;
    private RepositoryType repositoryType;
}
