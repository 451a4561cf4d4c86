/*
 * Compares, value by value, the rows returned by two SQL queries run against two separately
 * configured JDBC databases, as a test launcher. initialize reads the configuration, loads each
 * driver jar through its own class loader and opens both connections, which stay in fields for
 * every later run until terminate closes them. preRun can first run a command on a remote host
 * through the configured plink executable. run loads an "_a" and a "_b" script per testcase,
 * substitutes testcase parameters, executes both queries and walks the two result sets in step.
 * Every value goes to a per-testcase log file, and optionally to per-connection result files, and
 * these are attached to the testcase. initialize must succeed before run, because run uses
 * connection1 and connection2 without checking them.
 */
package com.zenrano.xlauncher.sql_compare;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CDriverWrapper;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Launcher comparing the results of two SQL queries run on two databases.
 */
public class CLauncherImpl extends CLauncher implements IConstantsResults
{
	//global constants
	static final String TRACE_HEADER = "{sql_compare   }  ";

	//launcher-specific config parameters
	private String sqlScriptRootPath;
	/**
	 * Settings for the first database; the fields ending in 2 hold the same settings for the
	 * second one.
	 */
	private String connectionUrl1;
	private String username1;
	private String password1;
	private String driverJar1;
	private String driverClassPath1;
	/**
	 * When true, run writes query 1 and all of its values to Results1_log<index>.txt. It also
	 * keeps comparing after a mismatch instead of stopping at the first one.
	 */
	private boolean writeAllValues1;
	private String connectionUrl2;
	private String username2;
	private String password2;
	private String driverJar2;
	private String driverClassPath2;
	private boolean writeAllValues2;
	
	/**
	 * Settings read by preRun to build the remote command line; they are read even when the flag
	 * is false.
	 */
	private boolean runCommandRemotelyBeforeRunningTest;
	private String plinkExe;
	private String plinkRemoteHost;
	private String plinkUsername;
	private String plinkPassword;
	private String command;
	
    /**
     * Opened once in initialize and shared by every run call; set back to null once closed.
     */
    private Connection connection1 = null; 
	private Connection connection2 = null;
	/**
	 * Reassigned at the start of each run only when the matching write-all flag is set, so each
	 * holds the current testcase's file.
	 */
	File resultLogFile1 = null;
	File resultLogFile2 = null;
		
	public CLauncherImpl()
	{
		super(TRACE_HEADER);
	}

	public CReturnStatus initialize(int sutId, String sutPath, String sutName)
	{
		setSutDetails(sutId, sutPath, sutName);
		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		printConfiguration();
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		try
		{
			// Any missing parameter throws CParamParsingException, which aborts before any driver
			// is loaded. In this class status 2 marks failure and 1 success.
			sqlScriptRootPath = getStringParamValue("SQL", "sql script root path");
			connectionUrl1 = getStringParamValue("Connection1", "connection url");
			username1 = getStringParamValue("Connection1", "username");
			password1 = getStringParamValue("Connection1", "password");
			driverJar1 = getStringParamValue("Connection1", "driver jar");
			driverClassPath1 = getStringParamValue("Connection1", "driver classpath");
			writeAllValues1 = getBooleanParamValue("Connection1", "write all values");
			connectionUrl2 = getStringParamValue("Connection2", "connection url");
			username2 = getStringParamValue("Connection2", "username");

			password2 = getStringParamValue("Connection2", "password");
			driverJar2 = getStringParamValue("Connection2", "driver jar");
			driverClassPath2 = getStringParamValue("Connection2", "driver classpath");
			writeAllValues2 = getBooleanParamValue("Connection2", "write all values");
			
			runCommandRemotelyBeforeRunningTest = getBooleanParamValue("Scripts", "run command remotely before running test");
			plinkExe=getStringParamValue("Scripts", "plink executable");
			plinkRemoteHost=getStringParamValue("Scripts", "remote host");
			plinkUsername=getStringParamValue("Scripts", "username");
			plinkPassword=getStringParamValue("Scripts", "password");
			command=getStringParamValue("Scripts", "command");
			
		}
		catch(CParamParsingException e)
		{
			traceln((short) 1, "parsing error during initialization");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, e.getMessage()));
			CUtils.showErrorMessage(null, "Error: Outdated configuration",
						"At least one launcher is requiring some missing configuration parameters.<br/>" + 
						"This may happen when a launcher is updated and needs new or modified parameters.",
						"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)",
						0);
			return new CReturnStatus((short) 2, steps);
		}
		
	    URLClassLoader aUrlCL; 
	    
		try
		{
			// Each driver jar gets a fresh child class loader, so the two databases can use
			// different, even conflicting, driver versions.
			URL aUrl = new File(driverJar1).toURI().toURL();
			aUrlCL = URLClassLoader.newInstance(new URL[]{aUrl}, CLauncherImpl.class.getClassLoader());
			Class aDrvClass = Class.forName(driverClassPath1, true, aUrlCL);
			// The driver goes through CDriverWrapper rather than being registered directly,
			// because DriverManager skips registered drivers whose class is not visible to the
			// caller's class loader.
			DriverManager.registerDriver(new CDriverWrapper((Driver)aDrvClass.newInstance()));
			traceln((short) 3, "connecting to " + connectionUrl1 + " with " + username1 + ":********...");
			connection1 = DriverManager.getConnection(connectionUrl1,username1,password1);
		}
		catch(Exception e)
		{
			traceln((short) 1, Arrays.toString(e.getStackTrace()));
			traceln((short) 1, "connection to sql database 1 failed: " + e.getMessage());
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "couldn't connect to sql database 1"));
			return new CReturnStatus((short) 2, steps);
		}
		
		try
		{
			URL aUrl = new File(driverJar2).toURI().toURL();
			aUrlCL = URLClassLoader.newInstance(new URL[]{aUrl}, CLauncherImpl.class.getClassLoader());
			Class aDrvClass = Class.forName(driverClassPath2, true, aUrlCL);
			DriverManager.registerDriver(new CDriverWrapper((Driver)aDrvClass.newInstance()));
			traceln((short) 3, "connecting to " + connectionUrl2 + " with " + username2 + ":********...");
			connection2 = DriverManager.getConnection(connectionUrl2,username2,password2);
		}
		catch(Exception e)
		{
			// The first connection is already open here, so it is closed and nulled before
			// failing; a later terminate then skips it.
			traceln((short) 1, "connection to sql database 2 failed: " + e.getMessage());
			close(connection1, "connection");
			connection1 = null;
			traceln((short) 1, Arrays.toString(e.getStackTrace()));

			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "couldn't connect to sql database 2"));
			return new CReturnStatus((short) 2, steps);
		}		
		
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "successfully connected to both sql databases"));
		return new CReturnStatus((short) 1, steps);		
	}
	
	public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> testAttributes, String testAttributesLabels)
	{
		traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		
		if(runCommandRemotelyBeforeRunningTest)
		{
			traceln((short) 3, "running the command remotely...");
			// The command line is the quoted executable, the host, "-l" user, "-pw" password, and
			// the command wrapped in double quotes.
			CRunner plinkRunner = new CRunner("[" + testId + "] " + testPath + ":" + testName, 
					CFileUtils.quoteFilePath(plinkExe) + " " + plinkRemoteHost + " -l " + plinkUsername + " -pw " + plinkPassword + " \"" + command + "\"");
			Calendar start = CCalendarUtils.getTimezonedInstance();
			short completionStatus = plinkRunner.requestAction((short) 0, (short) -2);
			long tcDurationInMilliseconds = CCalendarUtils.getTimezonedInstance().getTimeInMillis() - start.getTimeInMillis();
			// Only completion status 2 counts as failure; any other value lets the test go on to
			// run.
			if(completionStatus == 2)
			{
				steps.add(new CExecutionStep(completionStatus, "plink failed in " + CCalendarUtils.millisTimeToDurationString(tcDurationInMilliseconds)));
				return new CReturnStatus((short) 2, steps);
			}
			else
			{
				steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "plink completed in " + CCalendarUtils.millisTimeToDurationString(tcDurationInMilliseconds)));
			}
		}
		return new CReturnStatus((short) 1, steps);
	}

	/**
	 * Both queries must return the same number of columns. Rows are compared by position and
	 * column values by their string form; column names are logged but never compared.
	 */
	public CReturnStatus run(int testId, String testPath, String testName, int testcaseId, int testcaseIndex, String testcaseName, Vector<CTestcaseParam> testcaseParameters, String testcaseParametersLabels)
	{
		// The log files sit in the working directory, named by testcase index, and are emptied at
		// each run. A later testcase with the same index reuses the same file.
		File querylogFile = new File("sqlCompare_log"+testcaseIndex+".txt");
		CFileUtils.deleteAndTouchFile(querylogFile);
		
		if(writeAllValues1)
		{
			resultLogFile1 = new File("Results1_log"+testcaseIndex+".txt");
			CFileUtils.deleteAndTouchFile(resultLogFile1);
		}
		
		if(writeAllValues2)
		{
			resultLogFile2 = new File("Results2_log"+testcaseIndex+".txt");
			CFileUtils.deleteAndTouchFile(resultLogFile2);
		}
		
		traceln((short) 3,"run testId="+testId+" testPath="+testPath+":"+testName+" testcaseIndex="+testcaseIndex+"...");
		
		writeLog("\n\n\nExecuting test: " +testName + " testcaseIndex=" + testcaseIndex,querylogFile);
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		// For root "/sql", testPath "orders", testName "T1" and testcaseName "c1", this gives
		// "/sql/orders/T1_c1_a.sql". With an empty testPath it gives "/sql/T1_c1_a.sql".
		String scriptPath1 = sqlScriptRootPath + (testPath.length()>0 ? "/" + testPath : "" ) + "/" + testName + "_"+testcaseName+"_a.sql";
		File sqlScriptFile1 = new File(scriptPath1);
		if(!sqlScriptFile1.exists())
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, scriptPath1 + " script 1 not found"));
			return new CReturnStatus((short) 2, steps);
		}
			
		String query1 = CFileUtils.FileToString(sqlScriptFile1);
		query1 = query1.trim();
			
		int i;
		for(i = 0; i < testcaseParameters.size(); i++)
		{
			CTestcaseParam param = testcaseParameters.get(i);
			String parameterName = param.getName();
			String parameterValue = param.getStringValue();
			traceln((short) 3, "--> replacing parameter " + parameterName + " with " + parameterValue + "...");
			// The name is escaped for regex and the value passed through quoteReplacement, so both
			// are taken literally and every occurrence is replaced. Parameters apply in order, so
			// a later name can match text inserted by an earlier value.
			query1 = query1.replaceAll(CTextUtils.escapeStringforRegex(parameterName), Matcher.quoteReplacement(parameterValue));
		}
		traceln((short) 3, "Query 1: " + query1);
		writeLog("Query 1: " + query1, querylogFile);
		if(writeAllValues1)
			writeLog("Query 1: " + query1, resultLogFile1);
		
		String scriptPath2 = sqlScriptRootPath + (testPath.length()>0 ? "/" + testPath : "" ) + "/" + testName + "_"+testcaseName+"_b.sql";
		File sqlScriptFile2 = new File(scriptPath2);
		if(!sqlScriptFile2.exists())
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, scriptPath2 + " script 2 not found"));
			return new CReturnStatus((short) 2, steps);
		}
		String query2 = CFileUtils.FileToString(sqlScriptFile2);
		query2 = query2.trim();
		for(i = 0; i < testcaseParameters.size(); i++)
		{
			CTestcaseParam param = testcaseParameters.get(i);
			String parameterName = param.getName();
			String parameterValue = param.getStringValue();
			traceln((short) 3, "--> replacing parameter " + parameterName + " with " + parameterValue + "...");
			query2 = query2.replaceAll(CTextUtils.escapeStringforRegex(parameterName), Matcher.quoteReplacement(parameterValue));
		}
		traceln((short) 3, "Query 2: " + query2);
		writeLog("Query 2 :" + query2, querylogFile);
		if(writeAllValues2)
			writeLog("Query 2: " + query2, resultLogFile2);
			
		String col1value;
		String col2value;
		// A 1-based row counter used in logs and step messages; the SQLException handler reports
		// it as the failing entry.
		int row=1;
		boolean error = false;
		// Collects every matching value, across all rows read so far, and is reported in full in
		// the failure steps.
		Vector<String> corectValues = new Vector<String>();

		Statement s1 = null;
		Statement s2 = null;
		try
		{
			s1 = connection1.createStatement();
			s2 = connection2.createStatement();
			ResultSet rs1 = s1.executeQuery(query1);
			ResultSet rs2 = s2.executeQuery(query2);
			ResultSetMetaData rs1metadata = rs1.getMetaData();
			int rs1ColumnnsCount = rs1metadata.getColumnCount();
			traceln((short) 3, "--> query 1 returns " + rs1ColumnnsCount + " columns...");
				
			ResultSetMetaData rs2metadata = rs2.getMetaData();
			int rs2ColumnnsCount = rs2metadata.getColumnCount();
			traceln((short) 3, "--> query 2 returns " + rs2ColumnnsCount + " columns...");
		
			// On a column-count mismatch this returns without attaching any log file; the finally
			// block still closes both statements.
			if (!(rs1ColumnnsCount==rs2ColumnnsCount))//column counts differ
			{
				steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "1st query Results have " + rs1ColumnnsCount + " column(s) and 2nd query Results have " + rs2ColumnnsCount + " column(s) => cannot compare"));
				return new CReturnStatus((short) 2, steps);		
			}
										
			// The return of rs2.next() is ignored. If query 2 has fewer rows, reading from rs2
			// raises an SQLException, which the catch block reports as probably missing rows.
			while(rs1.next())
			{
				rs2.next();
				traceln((short) 3, "[Record at line: "+row+"]");
				writeLog("\nRecord at line: "+row+"",querylogFile);
				writeResults("\nRecord at line: "+row+"");
				// JDBC columns are 1-based, so i runs from 1 to the column count inclusive.
				for(i = 1; i <= rs1ColumnnsCount; i++)
				{
					String columnnsAlias1 = rs1metadata.getColumnName(i);
					String columnnsAlias2 = rs2metadata.getColumnName(i);
					col1value = rs1.getString(i);
					col2value = rs2.getString(i);
					// A SQL NULL becomes the text "null" so it can be logged and compared with
					// equals.
					if(col1value==null)
						col1value="null";
					if(col2value==null)
						col2value="null";
					traceln((short) 3, "> " + columnnsAlias1 +" (query 1)="+col1value);
					writeLog(columnnsAlias1 +" (query 1)="+col1value,querylogFile);
					if(writeAllValues1)
						writeLog(columnnsAlias1 +"(query 1)="+col1value,resultLogFile1);
					traceln((short) 3, "> " + columnnsAlias2 +" (query 2)="+col2value);
					writeLog(columnnsAlias2 +" (query 2)="+col2value,querylogFile);
					if(writeAllValues2)
						writeLog(columnnsAlias2 +" (query 2)="+col2value,resultLogFile2);
					traceln((short) 3, "\n");
					
					writeLog("",querylogFile);
					writeResults("");
					
					if(col1value.equals(col2value))
					{
						corectValues.add(col1value);
					}
					else
					{
						// For row 3, column 2 holding "10" against "11", the step reads "results
						// differ at line #3and column #2 where 10 != 11".
						steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "results differ at line #"+row+"and column #"+i+" where "+col1value+" != "+ col2value));
						writeLog("ERROR: results differ at line #"+row+"and column #"+i+" where "+col1value+" != "+ col2value,querylogFile);
						steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "first correct results: "+corectValues));
						writeLog("first correct results: "+corectValues,querylogFile);
						error=true;
						// With neither write-all flag set, the first mismatch ends the run with
						// only the query log attached. Otherwise comparison goes on and the error
						// flag fails the test at the end.
						if(!writeAllValues1 && !writeAllValues2)
						{
								addTestcaseMessageAttachment(querylogFile);
								return new CReturnStatus((short) 2, steps);
						}	
					}	
				
				}
				row++;
			}
				
			// Reached once query 1 has no rows left, so it picks up any extra rows of query 2.
			// Each extra row adds a failure step; the values are only logged when writeAllValues2
			// is set, otherwise the run returns at once.
			while(rs2.next())
			{
				traceln((short) 3, "[Record at line: "+row+"] (only in query 2!)");
				writeLog("\nRecord at line: "+row+" (only in query 2!)",querylogFile);
				error=true;
				steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Query 2 returned more rows than query 1"));
				if(!writeAllValues2)
				{
						addTestcaseMessageAttachment(querylogFile);
						return new CReturnStatus((short) 2, steps);
				}
				// rs1ColumnnsCount equals query 2's column count here, because mismatched counts
				// returned earlier.
				for(i = 1; i <= rs1ColumnnsCount; i++)
				{
					String columnnsAlias2 = rs2metadata.getColumnName(i);
					col2value = rs2.getString(i);
					if(col2value==null)
						col2value="null";
					traceln((short) 3, "> " + columnnsAlias2 +" (query 2)="+col2value);
					writeLog(columnnsAlias2 +" (query 2)="+col2value,querylogFile);
					if(writeAllValues2)
						writeLog(columnnsAlias2 +" (query 2)="+col2value,resultLogFile2);
						
					traceln((short) 3, "\n");
					writeLog("",querylogFile);
					writeResults("");
				}
				row++;
			}
		}
		catch(SQLException e)
		{
			// The SQLException handler attaches every enabled log, so the values read before the
			// failure are kept.
			traceln((short) 1, e.getMessage()+" / parsing error during comparison at entry "+row);
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, e.getMessage()+" / parsing error during comparison at entry "+row+" (probably missing rows or missing columns in query 2)"));
			addTestcaseMessageAttachment(querylogFile);
			if(writeAllValues1)
				addTestcaseMessageAttachment(resultLogFile1);
						
			if(writeAllValues2)
				addTestcaseMessageAttachment(resultLogFile2);
					
			return new CReturnStatus((short) 2, steps);
		}
		finally
		{
			// Closing a statement also closes its current result set under JDBC, so rs1 and rs2
			// need no separate close. This runs on every exit from the try, including the early
			// returns.
			close(s1, "statement");
			close(s2, "statement");
		}
		// Reached only when the whole comparison completed; logs are attached whether or not the
		// values matched.
		addTestcaseMessageAttachment(querylogFile);
		if(writeAllValues1)
			addTestcaseMessageAttachment(resultLogFile1);
		if(writeAllValues2)
			addTestcaseMessageAttachment(resultLogFile2);
		// Success needs no value mismatch and no extra row in query 2.
		if(!error)
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "results are equals\n Test sucess"));
			writeLog("results are equals\n Test sucess",querylogFile);
			return new CReturnStatus((short) 1, steps);
		}
		return new CReturnStatus((short) 2, steps);	
	}

	/**
	 * Does no work beyond tracing and always reports success.
	 */
	public CReturnStatus postRun(int testId, String testPath, String testName)
	{
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "post-run successful"));
		return new CReturnStatus((short) 1, steps);
	}

	/**
	 * Also works after a failed or partial initialize, since close skips null connections. The
	 * fields are nulled so a second call does nothing.
	 */
	public CReturnStatus terminate()
	{
		close(connection1, "connection");
		connection1 = null;
		close(connection2, "connection");
		connection2 = null;
		return new CReturnStatus((short) 1);
	}
	
	/******************************************************************
	 * SCANNING
	 ******************************************************************/
	/**
	 * Indicates whether this launcher is capable of scanning physical tests in its configured computing resource.
	 * @return always false: this launcher cannot scan physical tests.
	 */
	public boolean canScanPhysicalTests()
	{
		return false;
	}
	
	/**
	 * Scans the computing resource and returns the retrieved tests.
	 * @return an empty Vector of CScannedTest objects.
	 */
	public Vector<CScannedTest> scanPhysicalTests()
	{
		return new Vector<CScannedTest>();
	}
	
	/**
	 * Accepts any AutoCloseable, so it serves both connections and statements. A failure to close
	 * is only traced at level 3 and never reaches the caller.
	 */
	private void close(AutoCloseable resource, String name)
	{
		if(resource == null)
			return;
		try
		{
			resource.close();
		}
		catch(Exception e)
		{
			traceln((short) 3, "Problem closing " + name + "...");
		}
	}
	
	/**
	 * Writes the same text to each result file that is enabled. run uses it only for row headers
	 * and blank separators, which the query log gets separately.
	 */
	private void writeResults(String message)
	{
		if(writeAllValues1)
			writeLog(message, resultLogFile1);
		if(writeAllValues2)
			writeLog(message, resultLogFile2);
	}
	
	/**
	 * Opens the file in append mode for every message and closes it right away, so output is kept
	 * even if a later step fails. I/O errors are only traced, so logging never changes a test's
	 * result.
	 */
	private void writeLog(String message, File logFile)
	{
		try
		{
			FileWriter fstream = new FileWriter(logFile, true);
			fstream.write(message+System.getProperty("line.separator"));
			fstream.flush();
			fstream.close();
		}
		catch(IOException e)
		{
			traceln((short) 3, "Problem with log file...");
		}

	}
}
