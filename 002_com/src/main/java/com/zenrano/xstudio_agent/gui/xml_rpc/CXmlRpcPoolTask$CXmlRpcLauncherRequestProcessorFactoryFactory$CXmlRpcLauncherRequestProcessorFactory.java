/*
 * Supplies the request processor for XML-RPC calls: whatever request arrives, it returns the one
 * remote sub-agent held by the factory it was built with, so every call shares that agent's
 * launcher state.
 */
package com.zenrano.xstudio_agent.gui.xml_rpc;

import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;

class CXmlRpcPoolTask$CXmlRpcLauncherRequestProcessorFactoryFactory$CXmlRpcLauncherRequestProcessorFactory implements
		RequestProcessorFactoryFactory.RequestProcessorFactory {
	public Object getRequestProcessor(XmlRpcRequest pRequest) {
		return factoryFactory.remoteSubAgent;
	}

	final CXmlRpcPoolTask$CXmlRpcLauncherRequestProcessorFactoryFactory factoryFactory;
	CXmlRpcPoolTask$CXmlRpcLauncherRequestProcessorFactoryFactory$CXmlRpcLauncherRequestProcessorFactory(CXmlRpcPoolTask$CXmlRpcLauncherRequestProcessorFactoryFactory factoryFactory) {
		this.factoryFactory = factoryFactory;
	}
}
