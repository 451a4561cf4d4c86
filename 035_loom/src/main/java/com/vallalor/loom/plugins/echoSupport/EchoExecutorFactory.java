/*
 * Exposes the pass-through executor as a dynamic plugin keyed `echosupport`. Because the
 * constructor is private, instances come only through `asPlugin`. Each `create` call returns a
 * fresh executor and ignores both parameter maps.
 */
package com.vallalor.loom.plugins.echoSupport;

import com.vallalor.loom.extensibility.ScriptExecutorFactory;
import com.vallalor.loom.extensibility.plugin.DynamicPlugin;
import com.vallalor.loom.extensibility.plugin.ExtensibilityPlugin;
import com.vallalor.loom.plugin.PluginExecutor;

import java.util.Map;

public class EchoExecutorFactory implements ScriptExecutorFactory {

  private static final String ECHO_SUPPORT_KEY = "echosupport";

  private EchoExecutorFactory() {}

  public static ExtensibilityPlugin asPlugin() {
    return DynamicPlugin.forName(ECHO_SUPPORT_KEY).withScriptExecutor(new EchoExecutorFactory());
  }

  @Override
  public PluginExecutor create(
      Map<String, String> setupParams, Map<String, String> executionParams) {
    return new EchoExecutor();
  }
}
