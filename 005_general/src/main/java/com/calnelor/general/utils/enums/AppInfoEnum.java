/*
 * Lists known applications as a display name plus an id, and finds the running application's
 * constant. The id comes from the app.id system property, or else from the same key in
 * /META-INF/app.properties. It is then matched against each constant's value through EnumUtil.
 */
package com.calnelor.general.utils.enums;

import com.calnelor.general.utils.EnumUtil;
import com.calnelor.general.utils.EnumValue;
import com.calnelor.general.utils.PropsUtil;

import java.util.Optional;

/**
 * 应用信息.
 */

public enum AppInfoEnum implements EnumValue<String> {

  // 4.0，phoenix
  VERIFY("进项验真服务", "phoenix-invoice-verify-service"),
  NEW_INVOICE_POOL("新发票池服务", "purchaser-invoice-service"),
  RECOG_SERVICE("4.0识别服务", "phoenix-invoice-recog-service"),
  IMAGE_SERVICE("影像服务", "elephant-image-service"),
  ARCHIVE_SERVICE("档案服务", "elephant-archives-service"),
  AUTH_SERVICE("认证中台服务", "purchaser-auth-service"),
  PHOENIX_AUTH_SERVICE("4.0认证服务", "phoenix-invoice-auth-service"),
  ATHENA_SELLER_SERVICE("3.0销项服务", "athena-seller"),
  ATHENA_PURCHASER_SERVICE("3.0进项服务", "athena-purchaser-service"),
  MNGT_SERVICE("老发票池服务", "purchaser-invoice-mngt-service"),
  GENERAL_TOOL("工具包", "general-tool"),
  AUTO("自动获取", "");

  public final static String APP_PATH = "/META-INF/app.properties";

  private final String name;
  private final String value;

  AppInfoEnum(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * Optional.orElse evaluates its argument eagerly, so the properties file is read even when the
   * system property is set. The result is null when no constant's value matches the id.
   */
  public static AppInfoEnum appInfo() {
    String appId = Optional
        .ofNullable(System.getProperty("app.id")).orElse(PropsUtil
            .getString(APP_PATH, "app.id"));
    return Optional.ofNullable(EnumUtil.fromValue(AppInfoEnum.class, appId)).orElse(null);
  }

  /**
   * Same lookup as appInfo, but for an id the caller supplies; null when nothing matches.
   */
  public static AppInfoEnum fromValue(String appId) {
    return Optional.ofNullable(EnumUtil.fromValue(AppInfoEnum.class, appId)).orElse(null);
  }

  /**
   * Resolves appInfo again on each call, rereading property and file; null when unresolved.
   */
  public static String appName() {
    return Optional.ofNullable(appInfo()).map(AppInfoEnum::getName).orElse(null);
  }

  /**
   * Same as appName but returns the id, for example "athena-seller" for ATHENA_SELLER_SERVICE.
   */
  public static String appId() {
    return Optional.ofNullable(appInfo()).map(AppInfoEnum::getValue).orElse(null);
  }

  public String getName() {
    return name;
  }

  @Override
  public String getValue() {
    return value;
  }
}
