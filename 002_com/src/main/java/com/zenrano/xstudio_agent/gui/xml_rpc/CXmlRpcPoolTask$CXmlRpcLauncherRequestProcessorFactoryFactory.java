/*
 * Hands the XML-RPC handler mapping one request processor factory, built once in the constructor
 * around this object, for every handler class; that factory serves remoteSubAgent for each
 * request, so all calls reach the same sub-agent.
 */
package com.zenrano.xstudio_agent.gui.xml_rpc;

import com.zenrano.xlauncher.proxy.IRemoteSubAgent;

import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;

public class CXmlRpcPoolTask$CXmlRpcLauncherRequestProcessorFactoryFactory implements
		RequestProcessorFactoryFactory {
	private final RequestProcessorFactory requestProcessorFactory;
	final IRemoteSubAgent remoteSubAgent;
	final CXmlRpcPoolTask poolTask;
	
	public CXmlRpcPoolTask$CXmlRpcLauncherRequestProcessorFactoryFactory(CXmlRpcPoolTask poolTask, IRemoteSubAgent remoteSubAgent) {
		super();
		this.poolTask = poolTask;
	  requestProcessorFactory = new CXmlRpcPoolTask$CXmlRpcLauncherRequestProcessorFactoryFactory$CXmlRpcLauncherRequestProcessorFactory(this);
    this.remoteSubAgent = remoteSubAgent;
	}
	
	public RequestProcessorFactory getRequestProcessorFactory(Class pClass) {
		return requestProcessorFactory;
	}
	
}
