/*
 * A plugin execution error whose message is always looked up in the R support resource bundle by
 * message id, with optional parameters.
 */
package com.vallalor.loom.rSupport;

import com.vallalor.loom.plugin.PluginExecutionException;

class RScriptException extends PluginExecutionException {
  
  RScriptException(String property, String messageId, Object... params) {
    super(property, RSupportCommon.R_SUPPORT_RESOURCE_BUNDLE, messageId, params);
  }
  
  RScriptException(String property, String messageId) {
    super(property, RSupportCommon.R_SUPPORT_RESOURCE_BUNDLE, messageId);
  }
}
