/*
 * A function allowed to throw checked exceptions, so callbacks can do I/O.
 */
package com.vallalor.loom.plugin.utils;

public interface PluginFunction<T, R> {
  R apply(T t) throws Exception;
}
