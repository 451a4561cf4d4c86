/*
 * Static helper that turns a provider of script executor factories, keyed by lowercase service
 * type, into a provider of executors for extensibility nodes.
 */
package com.vallalor.loom.extensibility;

import com.vallalor.loom.base.Provider;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.plugin.PluginExecutor;

import org.apache.commons.lang3.StringUtils;

public class
ExtensibilityUtils {

    private
    ExtensibilityUtils() {
    }

    private static
    String getExecutorKey(ExtensibilityNode node) {
        // Lowercasing makes the lookup ignore case on the node side, so a type "ScriptLang" looks
        // up "scriptlang"; a null type stays null.
        return StringUtils.lowerCase(node.getExternalServiceType());
    }

    public static
    Provider<ExtensibilityNode, PluginExecutor> executorProviderFor(
            final Provider<String, ScriptExecutorFactory> executorFactories) {

        return (node) -> {
            String executorKey = getExecutorKey(node);
            ScriptExecutorFactory executorFactory = executorFactories.get(executorKey);
            // A missing factory yields a null executor rather than an exception.
            if (executorFactory == null) {
                return null;
            }
            return executorFactory.create(node.getSetupParameters(), node.getExecutionParameters());
        };
    }
}
