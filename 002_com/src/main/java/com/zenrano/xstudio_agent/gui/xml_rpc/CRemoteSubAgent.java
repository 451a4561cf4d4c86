/*
 * Serves the IRemoteSubAgent calls by loading a launcher jar into its own class loader and
 * forwarding each lifecycle call to the CLauncher found there. instanciateLauncher must succeed
 * first, since initialize, preRun, run, postRun and terminate all call through the launcher field,
 * and freeLauncher drops it again. Every forwarded call stores its CReturnStatus, and
 * getExecutionSteps turns the steps of the latest stored status into an XML node. Messages go to
 * the main window's output area, or to the trace when headless.
 */
package com.zenrano.xstudio_agent.gui.xml_rpc;

import acme.DataAccess;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsLog;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.proxy.IRemoteSubAgent;
import com.zenrano.xstudio_agent.CAgentGlobals;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of the proxy for tasks
 */
public class CRemoteSubAgent implements IConstantsLog, IConstantsResults, IRemoteSubAgent
{
	Document document;
	Node     rootNode;
	
	CLauncher	launcher;
	/**
	 * Status of the most recent lifecycle call; getExecutionSteps reads it, so it is null until
	 * one of them has run.
	 */
	CReturnStatus returnStatus;
	/**
	 * Loader of the launcher now in use, kept so it can be closed when a new launcher replaces it
	 * or freeLauncher runs.
	 */
	URLClassLoader launcherClassLoader;
		
//**********************************************************************
// Lifecycle
//**********************************************************************
	@Override
	public int instanciateLauncher(String launcherJarName, String configurationXml)
	{
		// Returns 1 once a launcher is loaded and configured, and 2 on every failure path: jar not
		// found, no main class name, class not loadable or not instantiable, or main class not a
		// CLauncher.
		URL launcherUrl;
		URLClassLoader launcherUrlClassLoader;
		String launcherMainClassName;
		Class launcherMainClass;
		Object mainClassInstance;
		
		//new configuration
		log("------------------------------------------------------------------------");
		log("> instanciate " +
				"jarName=" + launcherJarName +
				" configurationName=" + configurationXml + "...");	
		
		// The configuration is fetched and parsed before the jar is looked up, so document and
		// rootNode are replaced even when the lookup below fails.
		String configurationContent = DataAccess.getInstance().getConfigurationContent(launcherJarName, configurationXml);
		System.out.println("***** configuration content: " + configurationContent);
		document					= CXmlDocumentFactory.createXMLDoc(configurationContent);
		rootNode					= document.getFirstChild();
		
		//getting the launcher jar
		log(". getting the launcher jar...");
		launcherUrlClassLoader	= null;
		launcherMainClass		= null;
		File launcherFile		= null;
		
		traceln((short) 3, "looking locally for launchers/" + launcherJarName);
		// A relative path, resolved against the working directory; for x.jar it tries
		// launchers/x.jar, then dist/tmp/xstudio/launchers/x.jar, and returns 2 if neither exists.
		launcherFile = new File("launchers/" + launcherJarName);
		if (launcherFile.exists()) 
		{
			log("launcher file found in " + launcherFile);
		}
		else 
		{
			// Development : the launchers are in a temp place
			launcherFile = new File("dist/tmp/xstudio/launchers/" + launcherJarName);
			if (launcherFile.exists()) 
			{
				log("launcher file found in " + launcherFile);
			}
			else 
			{
				log("launcher file not found");
				return 2;
			}
		}
		
		log(". getting the url...");
		try {
			launcherUrl = launcherFile.toURI().toURL();
		} catch (MalformedURLException e) {
			log("invalid url");   
			return 2;
		}
	    
	    log(". getting the class loader from " + launcherUrl + "...");
	    // The parent is this class's own loader, so with the usual parent-first delegation
	    // CLauncher inside the jar resolves to the same class that the instanceof check below
	    // tests against.
	    launcherUrlClassLoader = URLClassLoader.newInstance(new URL[] { launcherUrl }, getClass().getClassLoader());
	    
	    log(". getting main class name...");
	    launcherMainClassName = CUtils.getMainClassName(launcherUrl);
	    if (launcherMainClassName == null)
	    {
	    	traceln((short) 3, "couldn't get main");
	    	closeLoader(launcherUrlClassLoader);
	    	return 2;
	    }
	    
	    log(". loading main class " + launcherMainClassName + "...");
	    try {
	    	launcherMainClass = launcherUrlClassLoader.loadClass(launcherMainClassName);
	    } catch (ClassNotFoundException e) {
	    	e.printStackTrace(); // debug
	    	traceln((short) 3, "couldn't load main");
	    	closeLoader(launcherUrlClassLoader);
	    	return 2;
	    }
	    
	    log(". instanciating main class...");
	    try {
			mainClassInstance = launcherMainClass.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace(); // debug
			log("couldn't instanciate main");
			traceln((short) 3, "couldn't instanciate main");
			closeLoader(launcherUrlClassLoader);
			return 2;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace(); // debug
			log("couldn't instanciate main");
			traceln((short) 3, "couldn't instanciate main");
			closeLoader(launcherUrlClassLoader);
			return 2;
		}
	    
		log(". checking if it is a launcher...");
		if (mainClassInstance instanceof CLauncher) {
			log("valid launcher");
			launcher = (CLauncher) mainClassInstance;			
			// The old loader is closed only after the new class proved to be a CLauncher; on any
			// earlier return the previous launcher and loader stay in place and usable.
			closeLoader(launcherClassLoader);
			launcherClassLoader = launcherUrlClassLoader;
		} else {
			closeLoader(launcherUrlClassLoader);
			return 2;
		}
		launcher.setConfiguration(rootNode);
		return 1;
	}
	
	@Override
	public int freeLauncher()
	{
		// TODO: unload jar???
		log("> freeing launcher...");
		// Dropping the reference and closing the loader lets the launcher's classes be collected,
		// and System.gc only requests it; lifecycle calls afterwards need a fresh
		// instanciateLauncher.
		launcher = null;
		closeLoader(launcherClassLoader);
		launcherClassLoader = null;
		System.gc();
		return 1;
	}
	
	@Override
	public int initialize(int sutId, String sutName, String sutVersion)
	{
		log("> initialize " +
				"sutId=" + sutId + 
				" sutName=" + sutName + 
				" sutVersion=" + sutVersion + 
				"...");
		
		// Each lifecycle method returns the launcher's result code unchanged and keeps the whole
		// status for getExecutionSteps.
		returnStatus = launcher.initialize(sutId, sutName, sutVersion);
		
		log("  returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}
	
	@Override
	public int preRun(int testId, String testPath, String type, Object[] attributes, String parametersXml)
	{		
		log("  > preRun " +
				"testId=" + testId + 
				" testPath=" + testPath + 
				" [" + type + "]" +
				"...");
		
		// preRun passes on only the CTestAttribute entries of attributes, while run passes only
		// the CTestcaseParam entries: for [attribute, param, "x"] preRun sends [attribute] and run
		// sends [param].
		Vector filteredAttributes = filterAttributes(attributes);
		returnStatus = launcher.preRun(testId, testPath, type, filteredAttributes, parametersXml);
		
		log("    returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}
	
	@Override
	public int run(int testId, String testPath, String type, int operation, int operation2, String method, Object[] attributes, String parametersXml)
	{		
		log("    > run " +
				"testId=" + testId + 
				" testPath=" + testPath + 
				" [" + type + "]" +
				" testcaseIndex=" + operation2 + 
				"...");
		
		// Here the same array is filtered for CTestcaseParam, not CTestAttribute.
		Vector filteredAttributes = filterParams(attributes);
		returnStatus = launcher.run(testId, testPath, type, operation, operation2, method, filteredAttributes, parametersXml);
		
		log("      returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}
	
	@Override
	public int postRun(int testId, String testPath, String type)
	{		
		log("  > postRun " +
				"testId=" + testId + 
				" testPath=" + testPath + 
				" [" + type + "]" +
				"...");
		
		returnStatus = launcher.postRun(testId, testPath, type);
		
		log("    returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}
	
	@Override
	public int terminate()
	{
		log("> terminate...");
		
		returnStatus = launcher.terminate();
		
		log("  returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}

//**********************************************************************
// methods
//**********************************************************************
	// Display the text given in parameter
	//
  private void log(String text) 
  {
	  // With a window, text goes to mainFrame's output area; headless, it is traced at level 3 on
	  // stdout with a newline.
	  if ((CAgentGlobals.headless == false	))
	  {
		  CAgentGlobals.mainFrame.updateTaskOutputArea(text);
	  }
	  else 
	  {
		  traceln((short) 3, text);
	  }
  }
  
  @Override
  public Node getExecutionSteps()
  {
  	// Builds a fresh document on each call; its local document and rootNode shadow the fields, so
  	// the stored configuration is untouched.
  	Vector executionSteps = returnStatus.getExecutionSteps();
  	Document document = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><object type=\"root\"/>");
		Node rootNode = document.getFirstChild();
  	
  	// A status without steps yields just the empty <object type="root"/> element.
  	if (executionSteps != null) //if there is execution steps
  	{
	  	for (int i = 0 ; i < executionSteps.size() ; i++) //for each execution step...
	  	{
	  		CExecutionStep executionStep = (CExecutionStep) executionSteps.get(i);
	  		
	  		Element execStepNode = document.createElement("executionStep");
	  		execStepNode.setAttribute("timeStamp", CTextUtils.escapeAttributeString(executionStep.getTimestamp()));
	  		execStepNode.setAttribute("result", "" + executionStep.getResult());
	  		execStepNode.setAttribute("message", CTextUtils.escapeAttributeString(executionStep.getMessage()));
	  		
	  		rootNode.appendChild(execStepNode);
	  	}
  	}
  	
    return rootNode;
  }
  
  private static void closeLoader(URLClassLoader loader)
  {
  	// Null loaders are ignored and a failed close is only printed, so callers can pass whatever
  	// loader they hold.
  	if (loader == null)
  		return;
  	try {
  		loader.close();
  	} catch (IOException e) {
  		e.printStackTrace(); // debug
  	}
  }
  
  private static Vector filterAttributes(Object[] items)
	{
		Vector foundItems = new Vector();
		// Keeps the order and drops every entry of another type; an empty array gives an empty
		// Vector.
		for (int i = 0 ; i < items.length ; i++)
			if (items[i] instanceof CTestAttribute)
				foundItems.add((CTestAttribute) items[i]);
		return foundItems;
	}

	private static Vector filterParams(Object[] items)
	{
		Vector foundItems = new Vector();
		for (int i = 0 ; i < items.length ; i++)
			if (items[i] instanceof CTestcaseParam)
				foundItems.add((CTestcaseParam) items[i]);
		return foundItems;
	}

  /** Prints the text with the prefix of its trace level (errors go to stderr) */
  public void trace(short level, String text) 
  {
  	// Level 1 goes to stderr and every other level to stdout, without a trailing newline; at level
  	// 3 the output is four spaces, {subagent impl.}, two spaces and the text.
  	if (level == 1)
  	{
  		System.err.print(levelPrefix(level) + "{subagent impl.}  " + text);
  	}
  	else
  	{
  		System.out.print(levelPrefix(level) + "{subagent impl.}  " + text);
  	}
  }

	/** Same as trace(), followed by a new line */
  public void traceln(short level, String text) 
  {
  	trace(level, text + "\n");
  }

  /** \return The prefix for the trace level */
  private static String levelPrefix(short level) {
      switch (level) {
      case 1:  return "!!! ";
      case 2:  return "*** ";
      default: return "    ";
      }
  }  
}
