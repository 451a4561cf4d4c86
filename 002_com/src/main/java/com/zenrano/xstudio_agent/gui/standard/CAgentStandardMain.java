/*
 * Entry point of the standard agent: it sets the agent type to 1, traces each argument with the
 * --login value masked, then reads --alias, --poolDelay and --headless as name/value pairs into
 * AppContext and CAgentGlobals. The settings are traced and the full argument array is then handed
 * to the inherited main_agent.
 */
package com.zenrano.xstudio_agent.gui.standard;

import acme.ApiService;
import acme.AppContext;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.CAgentGlobals;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.gui.CAgentMain;

public class CAgentStandardMain extends CAgentMain implements ApiService, IConstants, IConstantsThread, IAgentConstants
{
	//**********************************************************************
	// Methods
	//**********************************************************************	

/** Main(), launched at start */	
	public static void main(String[] args) 
	{
		int i;
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "constructing agent main...");
		
		//**********************************************************************
		// Getting parameters
		//**********************************************************************
		CAgentGlobals.agentType = 1;
		  
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "parsing arguments...");
		try 
	    {
			// This pass only traces; the token after --login shows as ***, so ["--login",
			// "user:pw"] appears as arg[1]: *** while args keeps the real value.
			for (i = 0; i < args.length; i++)
			{
				// Hide the credentials given with --login
				String shownArg = (i > 0 && "--login".equals(args[i-1])) ? "***" : args[i];
				CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "> arg["+ i +"]: " + shownArg);
			}
			
			// Names sit at even indexes and values right after them: for ["--headless", "true",
			// "--alias", "lab1"] i is 0 then 2. Unknown names are skipped, and a lone token shifts
			// later names onto odd indexes where they are never matched.
			for (i = 0; i < args.length; i+=2)
			{
				// Alias
				if (	(args[i].equals("--alias")		) && 
						(	(args[i+1] != null)				&&
							(args[i+1].length() > 0)		&&
							!args[i+1].equalsIgnoreCase("none") &&
							!args[i+1].equalsIgnoreCase("-")))
				{
					// Reached only for a non-empty value other than none or -, compared ignoring
					// case; those placeholders keep the previous alias.
					CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "> reading alias...");
		        	AppContext.agentAlias = args[i+1];
				}

				// Pool delay
				if (	(args[i].equals("--poolDelay")		) && 
						(	(args[i+1] != null)				&&
							(args[i+1].length() > 0)		&&
							!args[i+1].equalsIgnoreCase("none") &&
							!args[i+1].equalsIgnoreCase("-")))
				{
					CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "> reading poolDelay...");
					try
					{
						// A non-numeric delay such as 5s is caught here and keeps the earlier
						// poolDelay, without reaching the handlers below.
						CAgentGlobals.poolDelay = Integer.parseInt(args[i+1]);
					}
					catch (Exception e) {} // Do nothing -> default delay is already set
				}
				
				// Headless
				if (	(args[i].equals("--headless")		) && 
						(	(args[i+1] != null)				&&
							(args[i+1].length() > 0)		&&
							!args[i+1].equalsIgnoreCase("none") &&
							!args[i+1].equalsIgnoreCase("-")))
				{
					CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "> reading headless...");
					// Only 1 and true turn headless mode on; any other value leaves the flag as it
					// was, since nothing here sets it to false.
					if (	(args[i+1].equals("1"				)) ||
							(args[i+1].equals("true"			))	)
					{
						CAgentGlobals.headless = true;
					}
				}
			}	
		}
	    catch (NumberFormatException e) 
	    {
			CTraceUtils.trace((short) 1, AppContext.tag, true, "[main          ]  ", "value is not an integer");
            printUsage();
            System.exit(1);
	    }
	    catch (ArrayIndexOutOfBoundsException e) 
	    {
			// The name is tested before args[i+1] is read, so only a recognised name given last
			// without a value, such as ["--alias"], lands here; usage is printed and the process
			// exits with status 1 before main_agent runs.
			CTraceUtils.trace((short) 1, AppContext.tag, true, "[main          ]  ", "incorrect number of arguments");
            printUsage();
            System.exit(1);        	
	    }
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "------------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "alias     : " + AppContext.agentAlias);
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "poolDelay : " + CAgentGlobals.poolDelay);
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "headless  : " + CAgentGlobals.headless);
		CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "------------------------------------------------");
		
		//**********************************************************************
		// Launching main...
		//**********************************************************************
		main_agent(args);
	}

    /**
     * Writes the option list through the trace at level 3; it is only called right before exiting
     * with status 1.
     */
    private static void printUsage() 
    {
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "Usage: XAgent.exe");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "Option:");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "  [--alias      <alias>]");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "  [--poolDelay  <delay>] (given in seconds)");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "  [--headless   true/false]");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "  [--login      <username>:<password>]");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "  [--forceIpv4  true/false]");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "  [--overrideLf <look and feel classname>]");
      CTraceUtils.trace((short) 3, AppContext.tag, true, "[main          ]  ", "  [--options    <java VM options>]");
    }
}
