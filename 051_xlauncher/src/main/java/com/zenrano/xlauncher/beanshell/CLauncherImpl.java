/*
 * Drives BeanShell test scripts against an installed client for the launcher framework. initialize
 * reads the test root, BeanShell path and installer settings, then downloads and silently installs
 * the client through CClientDownloader. run relies on testRootPath and beanshellInterpreter set
 * there, so initialize must have read its parameters first. Each run clears old flag and log
 * files, starts the interpreter on the script, and waits for test_completed.txt. It then turns
 * log.txt into execution steps through parseResultFile, which reads the workingDir that run has
 * just set. On a failed test, every .jpg in the test folder is attached.
 */
package com.zenrano.xlauncher.beanshell;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.CClientDownloader;
import com.zenrano.xlauncher.CTimeoutListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class CLauncherImpl extends CLauncher implements IConstantsResults
{
  static final String TRACE_HEADER = "{beanshell     }  ";

  /**
   * Process name passed to CUtils.killIfNeeded before the download, before each run, and again
   * when a run ends or times out.
   */
  private static final String PROCESS_NAME = "sut_process_name";
  private static final String BEANSHELL_INTERPRETER_CLASS = "bsh.Interpreter";

  private CClientDownloader downloader;
  private String testRootPath;
  private String beanshellInstallPath;
  private String localInstallersFolder;
  private String downloadServerUrl;
  private String installerTemplateName;
  /**
   * Command prefix built in initialize, of the form java -cp <install path> bsh.Interpreter; run
   * appends the script path, parameter position and SUT version.
   */
  private String beanshellInterpreter;
  /**
   * Folder of the current test, set by run and read by parseResultFile to find log.txt.
   */
  private File workingDir;
  
  public CLauncherImpl()
  {
    super(TRACE_HEADER);
  }

  /**
   * Returns status 2 with a step for the first stage that fails: missing parameters, download or
   * install. On success, the steps record both the download and the install.
   */
  public CReturnStatus initialize(int sutId, String sutName, String sutVersion)
  {
    setSutDetails(sutId, sutName, sutVersion);
    traceln((short)3, "launcher executing in "+CUtils.getCurrentLocation()+"...");
        
    printConfiguration();
    Vector internalSteps = new Vector();

    try
    {
      testRootPath = getStringParamValue("General", "Test root path");
      beanshellInstallPath = getStringParamValue("Beanshell", "Beanshell install path");
      localInstallersFolder = getStringParamValue("Installers", "Folder containing the installers");
      downloadServerUrl = getStringParamValue("Installers", "Download server URL");
      installerTemplateName = getStringParamValue("Installers", "Installer template name");
      
      beanshellInterpreter = "java -cp "+CFileUtils.quoteFilePath(beanshellInstallPath)+" "+BEANSHELL_INTERPRETER_CLASS;
    }
    catch( CParamParsingException e )
    {
      // Parsing stops at the first missing parameter, so the fields after it stay unset and no
      // download is tried.
      traceln((short)1, "parsing error during initialization");
      internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, "Exception during initialize: "+e.getMessage()));
      CUtils.showErrorMessage(null, "Error: Outdated configuration", "At least one launcher is requiring some missing configuration parameters.<br/>This may happen when a launcher is updated and needs new or modified parameters.", "Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)", 0);
      return new CReturnStatus((short)2, internalSteps);
    }
    
    downloader = new CClientDownloader(this);

    CUtils.killIfNeeded(PROCESS_NAME);
    
    // The version prefix is empty and sutVersion decides the mode: "...latest..." searches the
    // share for a finished release, while any other value must contain a dot and names one
    // installer.
    if( downloader.downloadClient(downloadServerUrl, installerTemplateName, "", sutVersion, localInstallersFolder) != 1 )
    {
      internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, "Download of the client failed"));
      return new CReturnStatus((short)2, internalSteps);
    }
    internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1, "Download of the client succeeded"));
    
    if( downloader.installSilentlyClient() != 1 )
    {
      internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, "Silent install of the client failed"));
      return new CReturnStatus((short)2, internalSteps);
    }
    internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1, "Silent install of the client succeeded"));

    CUtils.sleep(5000);
    
    return new CReturnStatus((short)1, internalSteps);
  }

  /**
   * Only traces and reports success with an empty step list; no per-test preparation happens here.
   */
  public CReturnStatus preRun(int level, String testcasePath, String testcaseName, Vector<CTestAttribute> attributes, String customXmlDescriptor)
  {
    traceln((short)3, "preRun testId="+level+" testPath="+testcasePath+":"+testcaseName+"...");
    
    Vector internalSteps = new Vector();
    
    return new CReturnStatus((short)1, internalSteps);
  }

  public CReturnStatus run(int testcaseId, String testPath, String testcaseName, int repeat, int paramPos, String paramValue, Vector<CTestcaseParam> additionnalTestcaseParams, String customXmlDescriptor)
  {
    // Example: testRootPath C:/tests and testPath ui give C:/tests/ui/, and testcase login then
    // resolves to C:/tests/ui//login.bsh. An empty testPath gives C:/tests/.
    String testLocalPath = testRootPath+(testPath.length() > 0 ? "/"+testPath : "")+"/";
    String completedTestcasePath = testLocalPath+"/"+testcaseName+".bsh";
    
    workingDir = new File(testLocalPath);
    
    // The wait below looks for this same flag, so one left from an earlier test would already be
    // present. Removing log.txt likewise makes parseResultFile report a missing log instead of
    // reading an old one.
    File resultFlagFile = new File(workingDir+"/test_completed.txt");
    if( resultFlagFile.exists() == true )
    {
      traceln((short)3, "deleting flag file...");
      boolean deletionSucceeded = resultFlagFile.delete();
      traceln((short)3, "deleting flag file: "+(deletionSucceeded ? "success" : "failure"));
      CUtils.sleep(100); // useful to avoid a permission denied error on the next operation
    }
    File resultFile = new File(workingDir+"/log.txt");
    if( resultFile.exists() == true )
    {
      traceln((short)3, "deleting log file...");
      boolean deletionSucceeded = resultFile.delete();
      traceln((short)3, "deleting log file: "+(deletionSucceeded ? "success" : "failure"));
      CUtils.sleep(100); // useful to avoid a permission denied error on the next operation
    }
    
    CUtils.killIfNeeded(PROCESS_NAME);
    
    CUtils.sleep(4000); // wait for 4 secondes in order to leave some times to the OS and/or SUT to finish internal actiosn
    
    
    traceln((short)3, "run testId="+testcaseId+" testPath="+testRootPath+(testPath.length() > 0 ? "/"+testPath : "")+"/"+testcaseName+" testcaseIndex="+paramPos+"...");

    Vector internalSteps = new Vector();
    
    // The script receives paramPos and the SUT version as arguments and runs in the test folder,
    // where this method later looks for log.txt and test_completed.txt.
    CRunner executionRunner = new CRunner("["+testcaseId+"] "+testPath+":"+testcaseName+"."+paramPos, beanshellInterpreter.toString()+" "+CFileUtils.quoteFilePath(completedTestcasePath)+" "+paramPos+" "+getSutVersion(), workingDir);
    // The runner's return value is not used; completion is judged only through the flag file.
    executionRunner.requestAction((short)0, (short)-1);

    // Waits on the flag with 3*60, which the timeout step reports as three minutes. Any result
    // other than 1 kills the process and fails without parsing the log.
    int result = CTimeoutListener.waitForFile(resultFlagFile, 3*60);
    if( result != 1 )
    {
      CUtils.killIfNeeded(PROCESS_NAME);
      internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, "timeout of 3 minutes to execute the test case expired"));
      return new CReturnStatus((short)2, internalSteps);
    }
    
    // A flag that cannot be deleted adds a level 6 step but leaves the test result unchanged.
    boolean deletionSucceeded = resultFlagFile.delete();
    if( deletionSucceeded == false )
    {
      internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)6, "Failed to cleanup test_completed.txt"));
    }
    
    CReturnStatus methodReturnStatus = parseResultFile(internalSteps);
    // Only a status of 2 from the log triggers attachments; a missing log.txt also yields 2.
    if( methodReturnStatus.getResult() == 2 )
    {
      // if a test has failed, attach the screenshot if any have been previously generated
      File files[] = (new File(testLocalPath+"/")).listFiles();
      for( int i = 0; i < files.length; i++ )
      {
        if( files[i].getName().endsWith(".jpg") == true )
        {
          // add attachment to the testcase instance here
          addTestcaseMessageAttachment(files[i]);
        }
      }
    }

    CUtils.killIfNeeded(PROCESS_NAME);

    return methodReturnStatus;
  }

  /**
   * Like preRun, only traces and reports success.
   */
  public CReturnStatus postRun(int testcaseId, String testPath, String testcaseName)
  {
    traceln((short)3, "postRun testId="+testcaseId+" testPath="+testPath+":"+testcaseName+"...");
    
    Vector internalSteps = new Vector();
    
    return new CReturnStatus((short)1, internalSteps);
  }

  /**
   * Drops the downloader and working folder; the configuration fields set by initialize remain.
   */
  public CReturnStatus terminate()
  {
    downloader = null;
    workingDir = null;
    return new CReturnStatus((short)1);
  }

  public boolean canScanPhysicalTests()
  {
    return true;
  }
  
  /**
   * Collects .bsh files under testRootPath: \x2e in the file pattern is the regex escape for a
   * literal dot. An empty vector comes back when the root is missing or is not a directory.
   */
  public Vector<CScannedTest> scanPhysicalTests()
  {
    Vector<CScannedTest> result = new Vector<CScannedTest>();
    File rootFile = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
    if( rootFile != null && rootFile.exists() == true && rootFile.isDirectory() == true )
    {
      recursivelyScanFolderForTests(result, rootFile, "^.*$", "^.*\\x2ebsh$", true, "/", "");
    }
    else
    {
      traceln((short)1, "Test root path does not exist or is not a directory!");
    }
    
    return result;
  }
  
  public short installSilentlyClient(File localInstallerFile)
  {
    CRunner runner = new CRunner("install silently the client", CFileUtils.quoteFilePath(localInstallerFile.toString())+" /S");
    short result = runner.requestAction((short)0, (short)-2);
    if( result != 1 )
    {
      System.out.println("silent install failed!");
      result = 2;
    }
    else
    {
      result = 1;
    }
    return result;
  }
  
  /**
   * Returns 2 if log.txt is missing, any line carries a [Failure] tag, or reading throws;
   * otherwise it returns 1, including for an empty log. Each tagged line adds one step: level 1
   * for [Success], 2 for [Failure] and 8 for [Log].
   */
  private CReturnStatus parseResultFile(Vector<CExecutionStep> internalSteps)
  {
    File resultFile = new File(workingDir+"/log.txt");
    if( resultFile.exists() == false )
    {
      traceln((short)1, "Result file not found!");
      internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, "run: result file not found!"));
      return new CReturnStatus((short)2, internalSteps);
    }
    internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1, "run: result file found"));

    boolean testFailed = false;
    FileInputStream fstream = null;
    try
    {
      fstream = new FileInputStream(resultFile);
      BufferedReader in = new BufferedReader(new InputStreamReader(fstream));
  
      String line;
      while( (line = in.readLine()) != null )
      {
        line = line.trim();
        System.out.println(">"+line);
  
        // each line holds the step name, then a tag followed by the message
        int indexOfSuccessTag;
        // Tags are tried in the order Success, Failure, Log, so a line holding two tags counts
        // under the first one. A tag must start after index 0 to match. Example: in "Login:
        // [Success] ok" the tag starts at 7, so the step name is the text before index 5, Login,
        // and the message starts at 17, ok.
        if( (indexOfSuccessTag = line.indexOf("[Success]")) > 0 )
        {
          // A tag at index 1 makes the end index negative, so substring throws, and the catch
          // below turns the whole parse into a failure.
          String stepName = line.substring(0, indexOfSuccessTag-2);
          // Math.min keeps the start inside the line, so a tag at the very end of a line gives an
          // empty message.
          String message = CTextUtils.left(line.substring(Math.min(indexOfSuccessTag+10, line.length()),line.length()),250);
          internalSteps.add(new CExecutionStep(stepName, (short)1, message));
        }
        else if( (indexOfSuccessTag = line.indexOf("[Failure]")) > 0 )
        {
          String stepName = line.substring(0, indexOfSuccessTag-2);
          String message = CTextUtils.left(line.substring(Math.min(indexOfSuccessTag+10, line.length()),line.length()),250);
          internalSteps.add(new CExecutionStep(stepName, (short)2, message));
          testFailed = true;
        }
        else if( (indexOfSuccessTag = line.indexOf("[Log]")) > 0 )
        {
          String stepName = line.substring(0, indexOfSuccessTag-2);
          // [Log] is five characters long, so +6 skips the tag and one separator.
          String message = CTextUtils.left(line.substring(Math.min(indexOfSuccessTag+6, line.length()),line.length()),250);
          internalSteps.add(new CExecutionStep(stepName, (short)8, message));
        }
        else
        {
          // Lines with no known tag, blank ones included, are only traced and add no step.
          traceln((short)1, "unknown tag!");
        }
      }
      in.close();
      fstream.close();
    }
    catch( Exception e )
    {
      // Steps added before the error stay in the list, and a failure step is appended after them.
      traceln((short)1, "exception whle parsing the result file: "+e);
      internalSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, "Exception whle parsing the result file: "+e));
      testFailed = true;
    }
    finally
    {
      if( fstream != null )
      {
        try { fstream.close(); } catch( Exception ignored ) { }
      }
    }
    
    if( testFailed == true )
    {
      return new CReturnStatus((short)2, internalSteps);
    }
    else
    {
      return new CReturnStatus((short)1, internalSteps);
    }
  }
}
