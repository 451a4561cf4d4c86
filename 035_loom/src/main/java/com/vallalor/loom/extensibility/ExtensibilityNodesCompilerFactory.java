package com.vallalor.loom.extensibility;

import com.vallalor.loom.base.Provider;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.lang.operations.NodeCompiler;
import com.vallalor.loom.plugin.PluginExecutor;
import com.vallalor.loom.plugin.compilers.PluginSuperNodeCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

/**
 * A factory which creates {@link NodeCompiler} objects
 * for extensibility nodes. The factory pattern is used because
 * the nodes can be compiled only when the factory is passed
 * the correct set of arguments (ScriptExecutor factories)
 */
public
class ExtensibilityNodesCompilerFactory implements NodeCompilerFactory {

    private final Provider<String, ScriptExecutorFactory> executorFactories;

    /**
     * Creates a new factory using the given executor factories.
     * Each factory is used to create an executor for a node with a language
     * matching the factory's language. If there is no such factory for a
     * node, the execution of that node will fail.
     *
     * @param executorFactories a provider of script executor factories for a given language
     */
    public
    ExtensibilityNodesCompilerFactory(Provider<String, ScriptExecutorFactory> executorFactories) {
        this.executorFactories = executorFactories;
    }

    @Override
    public NodeCompiler<?> createNodeCompiler(Node node, ExpressionCompiler compiler,
                                              ConnectionMetadataProvider connectionMetadataProvider,
                                              DisplayProps displayProps,
                                              Optional<Authentication> authentication){
        Provider<ExtensibilityNode, PluginExecutor> provider =
                ExtensibilityUtils.executorProviderFor(executorFactories);

        if (node instanceof ExtensibilityNode) {
                return new ExtensibilityNodeCompiler(provider);
        }
        else {
                return new PluginSuperNodeCompiler();
        }
    }

}
