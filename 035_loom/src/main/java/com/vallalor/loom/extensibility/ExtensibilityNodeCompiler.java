/*
 * Plugin node compiler for extensibility nodes. It finds each node's executor through the injected
 * provider and uses the node's external service type as the plugin name.
 */
package com.vallalor.loom.extensibility;

import com.vallalor.loom.base.Provider;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.plugin.PluginExecutor;
import com.vallalor.loom.plugin.compilers.PluginNodeCompiler;

public class ExtensibilityNodeCompiler extends PluginNodeCompiler<ExtensibilityNode>
{
	private final Provider<ExtensibilityNode, PluginExecutor> executorProvider;

	public ExtensibilityNodeCompiler(Provider<ExtensibilityNode, PluginExecutor> executorProvider)
	{
		this.executorProvider = executorProvider;
	}

	@Override
	protected PluginExecutor getExecutor(ExtensibilityNode node) {
		// The provider built by ExtensibilityUtils returns null when no factory matches the node's
		// type.
		return executorProvider.get(node);
	}

	@Override
	protected String getPluginName(ExtensibilityNode node) {
		return node.getExternalServiceType();
	}
}
