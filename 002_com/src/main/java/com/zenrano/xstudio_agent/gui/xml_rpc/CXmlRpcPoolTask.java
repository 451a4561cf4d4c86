package com.zenrano.xstudio_agent.gui.xml_rpc;

import acme.AppContext;

import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xlauncher.proxy.IRemoteSubAgent;
import com.zenrano.xstudio_agent.CAgentGlobals;
import com.zenrano.xstudio_agent.IAgentConstants;

import java.io.IOException;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

/** Agent task for XML-RPC agent. */
public class CXmlRpcPoolTask implements IConstantsThread, IAgentConstants 
{
	//**********************************************************************
	// Methods
	//**********************************************************************

	/** 
	 * Creates the XML-RPC web server exposing the remote sub-agent
	 * and starts it on the listening port.
	 */
 	public void startPooling()
  {
  	// create the server
  	WebServer webServer = new WebServer(CAgentGlobals.listeningPort);
  	XmlRpcServer xmlRpcServer = webServer.getXmlRpcServer();
  	
  	log("XML-RPC Server created");
  	
  	// instanciate the handlers: all requests are processed by a single sub-agent
    PropertyHandlerMapping phm = new PropertyHandlerMapping();
    try {
        IRemoteSubAgent remoteSubAgent = new CRemoteSubAgent();
        phm.setRequestProcessorFactoryFactory(new CXmlRpcPoolTask$CXmlRpcLauncherRequestProcessorFactoryFactory(this, remoteSubAgent));
        phm.setVoidMethodEnabled(true);
	    	phm.addHandler(IRemoteSubAgent.class.getName(), CRemoteSubAgent.class);
    	} catch (XmlRpcException e) {
    		e.printStackTrace();
    	}
      
    xmlRpcServer.setHandlerMapping(phm);
  	XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) xmlRpcServer.getConfig();
  	serverConfig.setEnabledForExtensions(true);
  	serverConfig.setContentLengthOptional(false);
		  
	  // start the server
	  try {
		  webServer.start();
		  log("XML-RPC Server started and listening on port " + CAgentGlobals.listeningPort + "...");
		  
	  } catch (IOException e) {
	      e.printStackTrace();
	      log("Cannot start the server on port " + CAgentGlobals.listeningPort + "!");
	      log("Refer to the traces for more details " +
	      		"(probably the port " + CAgentGlobals.listeningPort +" is already in use)");
	  }		
	}
	
	/** Displays a log message in the output window, or traces it when headless. */
  	private void log(String com)
  	{
  		if (CAgentGlobals.headless == false)
  		{
  			CAgentGlobals.mainFrame.updateTaskOutputArea(com);
  		}
  		else
  		{
  			CTraceUtils.trace(
					(short) 3, 
					AppContext.tag,
					true,
					"[thread utils  ]  ",
					com);
  		}
  	}
}
