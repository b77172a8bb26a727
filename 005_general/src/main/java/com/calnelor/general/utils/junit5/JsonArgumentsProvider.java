/*
 * Supplies JUnit parameterized-test arguments from the JSON text of a JsonSource annotation. Each
 * parsed element becomes one Arguments entry.
 */
package com.calnelor.general.utils.junit5;

import java.util.stream.Stream;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.support.AnnotationConsumer;

/**
 * 支持Object[] 和对象两种写法
 */
public class JsonArgumentsProvider extends AbstractArgumentsProvider implements
    AnnotationConsumer<JsonSource> {

  private String value;

  @Override
  public Stream<? extends Arguments> provideArguments(final ExtensionContext extensionContext) throws Exception {
    final Stream<Object> arguments = getArguments(value);
    // Null means the top-level JSON was neither array nor object.
    if (arguments == null) {
      throw new Exception("json 入参有错误");
    }
    // The text is parsed a second time here. Each element becomes a single-argument Arguments.
    return getArguments(value).map(argument -> Arguments.of(argument));
  }

  @Override
  public void accept(final JsonSource jsonSource) {
    // JUnit calls accept before provideArguments, so value is set by then.
    this.value = jsonSource.value();
  }
}
