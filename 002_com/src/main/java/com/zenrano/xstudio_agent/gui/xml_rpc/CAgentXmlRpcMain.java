/*
 * Entry point of the sub-agent: it sets the agent type to 2 and a default listening port of 8282,
 * lets --port override that port, traces the result and then passes the whole argument array to
 * the inherited main_agent. A bad or missing port value prints the usage text and exits with
 * status 1 before main_agent runs.
 */
package com.zenrano.xstudio_agent.gui.xml_rpc;

import acme.AppContext;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.CAgentGlobals;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.gui.CAgentMain;

public class CAgentXmlRpcMain extends CAgentMain implements IConstants, IConstantsThread, IAgentConstants
{
	//**********************************************************************
	// Methods
	//**********************************************************************	

/** Main(), launched at start */	
	public static void main(String[] args) 
	{
		int i;
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "constructing subagent main...");
		
		//**********************************************************************
		// Getting parameters
		//**********************************************************************
		CAgentGlobals.agentType			= 2;
		// The default is set before parsing so that --port, when present, wins; with no arguments
		// the port stays 8282.
		CAgentGlobals.listeningPort		= 8282;
		
		try 
	    {
			// Arguments are taken as name/value pairs at even indexes and only --port is read, so
			// ["--port", "9000"] gives 9000 and other pairs are skipped; with repeated --port
			// options the last one is kept.
			for (i = 0; i < args.length; i+=2)
			{
				// Port
				if (args[i].equals("--port"))
				{
					CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "> reading port...");
					CAgentGlobals.listeningPort = Integer.parseInt(args[i+1]);
				}				
			}	
		}
	    catch (NumberFormatException e) 
	    {
			// Reached when the port is not an integer, for example ["--port", "abc"]; a trailing
			// --port with no value lands in the next handler instead.
			CTraceUtils.trace((short) 1, AppContext.tag, true, "[main          ]  ", "value is not an integer");
            printUsage();
            System.exit(1);
	    }
	    catch (ArrayIndexOutOfBoundsException e) 
	    {
			CTraceUtils.trace((short) 1, AppContext.tag, true, "[main          ]  ", "incorrect number of arguments");
            printUsage();
            System.exit(1);        	
	    }
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "------------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "port: " + CAgentGlobals.listeningPort);
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "------------------------------------------------");

		//**********************************************************************
		// Launching main...
		//**********************************************************************
		main_agent(args);
	}
	
    private static void printUsage() 
    {
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "Usage: XSubAgent.exe");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "Option:");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "  [--port <listening port>]");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "(by default, the listening port is set to 8282)");
    }
}
