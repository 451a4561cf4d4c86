/*
 * Builds a plugin executor from a node's setup parameter map and its execution parameter map.
 */
package com.vallalor.loom.extensibility;

import com.vallalor.loom.plugin.PluginExecutor;

import java.util.Map;

public
interface ScriptExecutorFactory {

  PluginExecutor create(
      Map<String, String> setupParameters,
      Map<String, String> executionParameters);
}
