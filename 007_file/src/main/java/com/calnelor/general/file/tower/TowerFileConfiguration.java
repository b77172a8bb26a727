/*
 * Enables the storage client through EnableFileService and binds TowerFileProperties, so
 * TowerFileService can inject both.
 */
package com.calnelor.general.file.tower;

import com.calnelor.tower.storage.config.EnableFileService;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableFileService
@EnableConfigurationProperties(TowerFileProperties.class)
public class TowerFileConfiguration {

}
