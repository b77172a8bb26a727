/*
 * Maps application ids to display names and resolves the running application's constant: appInfo
 * reads the id, and appName and appId read the matched constant's fields, giving null when nothing
 * matches.
 */
package com.calnelor.general.context.enums;

import com.calnelor.general.context.EnumUtil;
import com.calnelor.general.context.EnumValue;
import com.calnelor.general.context.PropsUtil;

import java.util.Optional;

/**
 * 应用枚举
 */
public enum AppInfoEnum implements EnumValue<String> {
    // 项目身份 id 定义
    VERIFY("进项验真服务", "phoenix-invoice-verify-service"),
    NEW_INVOICE_POOL("新发票池服务", "purchaser-invoice-service"),
    RECOG_SERVICE("4.0识别服务", "phoenix-invoice-recog-service"),
    IMAGE_SERVICE("影像服务", "elephant-image-service"),
    ARCHIVE_SERVICE("档案服务", "elephant-archives-service"),
    AUTH_SERVICE("认证中台服务", "purchaser-auth-service"),
    PHOENIX_AUTH_SERVICE("4.0认证服务", "phoenix-invoice-auth-service"),
    ATHENA_SELLER_SERVICE("3.0销项服务", "athena-seller"),
    ATHENA_PURCHASER_SERVICE("3.0进项服务", "athena-purchaser-service"),
    GENERAL_TOOL("工具包", "general-tool"),
    AUTO("自动获取", ""),
    ;

    /**
     * APP 文件路径
     */
    public static final String APP_PATH = "/META-INF/app.properties";

    /**
     * 名字
     */
    private final String name;

    /**
     * 值
     */
    private final String value;

    AppInfoEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * 应用信息
     */
    public static AppInfoEnum appInfo() {
        // The system property app.id takes precedence over app.id in the properties file; orElse
        // evaluates its argument eagerly, so the file is read even when the property is set.
        String appId = Optional.ofNullable(System.getProperty("app.id")).orElse(PropsUtil.getString(APP_PATH, "app.id"));
        // A null from EnumUtil.fromValue passes straight through, so callers must handle null.
        return Optional.ofNullable(EnumUtil.fromValue(AppInfoEnum.class, appId)).orElse(null);
    }

    /**
     * 应用信息
     */
    public static AppInfoEnum fromValue(String appId) {
        return Optional.ofNullable(EnumUtil.fromValue(AppInfoEnum.class, appId)).orElse(null);
    }

    /**
     * 应用名称
     */
    public static String appName() {
        // Both appName and appId call appInfo again, which re-reads the property and the file each
        // time, and return null when no constant matches.
        return Optional.ofNullable(appInfo()).map(AppInfoEnum::getName).orElse(null);
    }

    /**
     * 应用ID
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
