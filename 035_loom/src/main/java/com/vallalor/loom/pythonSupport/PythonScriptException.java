/*
 * An execution error whose message is looked up by id in the Python support resource bundle,
 * optionally with format parameters, and tied to the named property.
 */
package com.vallalor.loom.pythonSupport;

import com.vallalor.loom.plugin.PluginExecutionException;

class PythonScriptException extends PluginExecutionException {
    PythonScriptException(final String property, final String messageId, final Object... params) {
        super(property, PythonSupportCommon.PYTHON_SUPPORT_RESOURCE_BUNDLE, messageId, params);
    }

    PythonScriptException(final String property, final String messageId) {
        super(property, PythonSupportCommon.PYTHON_SUPPORT_RESOURCE_BUNDLE, messageId);
    }
}
