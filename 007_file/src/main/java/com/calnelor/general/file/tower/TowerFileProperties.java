/*
 * Holds settings bound from the xforce.gen-tool.file.tower prefix. appId defaults to the purchaser
 * entry's name, and expires has no default.
 */
package com.calnelor.general.file.tower;

import com.calnelor.general.file.AppIdEnum;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("xforce.gen-tool.file.tower")
public final class TowerFileProperties {

  private String appId = AppIdEnum.PURCHASER.getName();
  private Integer expires;
}
