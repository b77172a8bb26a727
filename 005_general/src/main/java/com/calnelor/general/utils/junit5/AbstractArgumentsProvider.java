/*
 * Parses JSON text with fastjson into a stream of test arguments. An array yields one element per
 * item, and an object yields itself as the single element. Any other value yields null instead of
 * a stream.
 */
package com.calnelor.general.utils.junit5;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.params.provider.ArgumentsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * junit5 base
 */
abstract class AbstractArgumentsProvider implements ArgumentsProvider {

  private static final Logger log = LoggerFactory.getLogger(AbstractArgumentsProvider.class);

  Stream<Object> getArguments(final String value) {
    Object jsonObject = JSONObject.parse(value);
    return getObjectStream(jsonObject);
  }

  /**
   * Reads the whole stream as UTF-8. On IOException it logs, leaves jsonObject null, and returns
   * null.
   */
  Stream<Object> values(final InputStream inputStream) {
    Object jsonObject = null;
    try {
      jsonObject = JSONObject.parse(IOUtils.toString(inputStream, StandardCharsets.UTF_8));
    } catch (IOException e) {
      log.error("", e);
    }
    return getObjectStream(jsonObject);
  }

  /**
   * Callers must check for null, since numbers, strings and null input give no stream.
   */
  private Stream<Object> getObjectStream(final Object jsonObject) {
    if (jsonObject instanceof JSONArray) {
      return ((JSONArray) jsonObject).stream();
    } else if (jsonObject instanceof JSONObject) {
      return Stream.of(jsonObject);
    }
    // 暂不支持单个数字，字符串类型
    return null;
  }
}
