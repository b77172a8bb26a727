/*
 * Activates the file module's Spring beans only when xforce.gen-tool.file.enable is "true",
 * binding FileProperties and scanning com.calnelor.general.file for components.
 */
package com.calnelor.general.file.configuration;

import com.calnelor.general.file.configuration.properties.FileProperties;
import com.calnelor.general.file.contants.ConfigConstants;
import com.calnelor.tower.storage.config.EnableFileService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * If the enable property is absent or set to any other value, none of these annotations take
 * effect.
 */
@EnableFileService
@Configuration
@ConditionalOnProperty(
        prefix = ConfigConstants.FILE_PREFIX_KEY,
        name   = ConfigConstants.ENABLE_KEY,
        havingValue = "true"
)
@EnableConfigurationProperties(FileProperties.class)
@ComponentScan(basePackages = {"com.calnelor.general.file"})
public class FileConfiguration {

}
