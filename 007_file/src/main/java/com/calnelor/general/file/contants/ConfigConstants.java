/*
 * Property key names shared by the configuration condition and the properties binding.
 */
package com.calnelor.general.file.contants;

public class ConfigConstants {

    public static final String CONF_PREFIX = "xforce.gen-tool";

    public static final String FILE_PREFIX_KEY = "xforce.gen-tool.file";

    public static final String ENABLE_KEY = "enable";
}
