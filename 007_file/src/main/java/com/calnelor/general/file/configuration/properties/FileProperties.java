/*
 * Binds settings under xforce.gen-tool.file; Lombok generates the accessors, and the field
 * initializers serve as defaults when a key is unset.
 */
package com.calnelor.general.file.configuration.properties;

import com.calnelor.general.file.contants.ConfigConstants;
import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = ConfigConstants.FILE_PREFIX_KEY)
@Data
public class FileProperties {

    /**
     * 存储id
     */
    private String storageAppId = "purchaser";

    /**
     * 过期时间
     */
    private Integer expireInDays = 3650;
}
