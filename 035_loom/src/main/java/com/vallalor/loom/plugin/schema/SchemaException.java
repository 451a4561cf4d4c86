/*
 * Plugin execution error carrying a message id and its parameters, always tied to the
 * loomLangResourceBundle bundle name and passing null as the first superclass argument.
 */
package com.vallalor.loom.plugin.schema;

import com.vallalor.loom.plugin.PluginExecutionException;

public class SchemaException extends PluginExecutionException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public SchemaException(String messageId, Object ... params) {
        super(null, LOOM_LANG_RESOURCE_BUNDLE, messageId, params);
    }
}
