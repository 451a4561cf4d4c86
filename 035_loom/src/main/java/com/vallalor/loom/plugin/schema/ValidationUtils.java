/*
 * Guards a plugin's output: a data set with zero rows throws a private exception with a fixed
 * bundle and message id, otherwise the same set is returned so the call can wrap an expression.
 */
package com.vallalor.loom.plugin.schema;

import com.vallalor.loom.plugin.PluginExecutionException;

public final class ValidationUtils {
    private ValidationUtils() {
    }

    public static DataSet ensureOutputIsNotEmpty(DataSet output) {
        if (output.rowCount() == 0) {
            throw new EmptyDataSetException();
        }

        return output;
    }

    /**
     * Private, so callers can only catch it as a PluginExecutionException.
     */
    private static class EmptyDataSetException extends PluginExecutionException {
        final static String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";
        final static String EMPTY_DATA_SET_MESSAGE = "ExternalScriptEmptyDataSet";

        EmptyDataSetException() {
            super(null, LOOM_LANG_RESOURCE_BUNDLE, EMPTY_DATA_SET_MESSAGE);
        }
    }
}
