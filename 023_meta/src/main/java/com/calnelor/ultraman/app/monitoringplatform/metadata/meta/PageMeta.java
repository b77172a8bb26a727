package com.calnelor.ultraman.app.monitoringplatform.metadata.meta;

/**
 * 页面元数据.
 */
public class PageMeta {
}
