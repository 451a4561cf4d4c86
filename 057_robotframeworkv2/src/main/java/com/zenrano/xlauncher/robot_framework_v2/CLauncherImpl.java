/*
 * Runs Robot Framework test files through a Python interpreter for the launcher framework, and
 * turns Robot's XML output into execution steps, results and attachments. initialize reads the
 * configuration (root path, Python location, extra arguments, file extension, run type), so it
 * must come before preRun, run and scanPhysicalTests, which all read those fields. In "Test
 * suites" mode preRun runs the whole suite once, and each later run call only looks up one test in
 * the shared output XML; in any other mode each run call executes a single test, passing its
 * parameters as Robot variables. parseResultFile finds the test node by name,
 * recursivelyParseKeywords turns its keyword tree into steps, and parseMsgNode attaches
 * screenshots that messages reference. scanPhysicalTests walks the root folder and reads test case
 * names from each matching file.
 */
package com.zenrano.xlauncher.robot_framework_v2;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.CZipWriter;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CLauncherImpl extends CLauncher implements IConstantsResults{

  static final String TRACE_HEADER = "{robot_frmwrk_2}  ";

  private String testRootPath;
  private String pythonInstallPath;
  private String optionalArguments;
  /**
   * Compared against "Test suites" in preRun and run; any other value, including the default
   * "Tests", selects per-testcase execution.
   */
  private String runType;
  /**
   * Appended directly to the test name to build the file path, so it is expected to include its
   * leading dot, e.g. ".robot".
   */
  private String extension;
  
  private File workingDir;
  private File consoleFile;
  private File logFile;
  private File xmlOutputFile;
  private File htmlReportFile;
  /**
   * Always points at the same file name in the temp directory, so each zip overwrites the previous
   * one.
   */
  private File zippedReportAndLogFile;
  
  /**
   * Reset to true by every preRun, and cleared after the first run call in suite mode, so the
   * suite's shared outputs are attached only once per suite.
   */
  private boolean firstTestcase = true;
  
  /**
   * Set by preRun and read by run to locate the test file and name the runner; run therefore
   * depends on a preceding preRun for the same test.
   */
  private String thisTestName;
  private String thisTestcaseName;

  
  /**
   * Resolved once when the class loads and joined to pythonInstallPath whenever a command line is
   * built.
   */
  private static final String PYTHON_INTERPRETER_EXE =  CUtils.getExecutableName("python");

  public CLauncherImpl() {
    super(TRACE_HEADER);
  }
  
  public CReturnStatus initialize(int sutId, String sutName, String sutVersion){    
    setSutDetails(sutId, sutName, sutVersion);    
    traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() +"...");
    printConfiguration();

    // creates the execution step for this method
    Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

    // These four parameters are mandatory: if any of them is missing, initialization stops with a
    // failing status, an error step and a dialog asking for a new configuration.
    try {
      testRootPath = getStringParamValue("General", "Test root path");
      pythonInstallPath = getStringParamValue("Python", "Python install path");
      optionalArguments = getStringParamValue("Robot Framework", "Optional arguments");
      extension = getStringParamValue("Robot Framework", "Extension");
    } catch (CParamParsingException e){
      traceln((short) 1, "parsing error during initialization");
      steps.add(new CExecutionStep(
        CCalendarUtils.getCurrentTime(), 
        (short) 2, 
        "Exception during initialize: " + e.getMessage()));
      CUtils.showErrorMessage(null, "Error: Outdated configuration", 
          "At least one launcher is requiring some missing configuration parameters.<br/>"+
          "This may happen when a launcher is updated and needs new or modified parameters.",
          "Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>"+
          "(and of course select this new configuration)", 0);
      return new CReturnStatus((short) 2, steps);
    }
    // Run type is read separately so that configurations without it still initialize, falling back
    // to per-testcase mode.
    try {
      runType = getStringParamValue("Robot Framework", "Run type");
      traceln((short) 3, "runType="+runType);
    } catch (CParamParsingException e){
      traceln((short) 1, "No run type in the configuration: using default value \"Tests\"...");
      runType = "Tests";
    }
    return new CReturnStatus((short) 1, steps);
  }
  
  public CReturnStatus preRun(int testId, String testPath, String thisTestName, 
      Vector<CTestAttribute> attributes, String finalTestName) {
    traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " ["+thisTestName+"]...");
    Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
    firstTestcase = true;
    // Joins root and test path, skipping the separator for an empty test path; e.g. root "/tests"
    // with path "web" gives "/tests/web/", and an empty path gives "/tests/".
    workingDir = new File(
        testRootPath +
        (testPath.length() > 0 ? "/" + testPath : "") +
        "/");
    this.thisTestName  =  thisTestName;
    // A non-blank final name takes precedence over the given name and is trimmed, so the file name
    // and suite name come from it.
    if (finalTestName != null  &&  finalTestName.trim().length() > 0) {
      this.thisTestName  =  finalTestName.trim();
      traceln((short) 3, "preRun final testName=" + this.thisTestName);
    }

    // In suite mode the whole suite runs here, once, and run later only parses its output; outputs
    // are emptied first so stale results from an earlier run are not read.
    if (runType.equals("Test suites")){
      // pre-allocate output files
      consoleFile = new File(workingDir.getAbsolutePath()+ "/rf_console.txt");
      CFileUtils.deleteAndTouchFile(consoleFile);
      logFile = new File(workingDir.getAbsolutePath() + "/rf_log.html");
      CFileUtils.deleteAndTouchFile(logFile);
      xmlOutputFile = new File(workingDir.getAbsolutePath() + "/rf_output.xml");
      CFileUtils.deleteAndTouchFile(xmlOutputFile);
      htmlReportFile = new File(workingDir.getAbsolutePath() + "/rf_report.html");
      CFileUtils.deleteAndTouchFile(htmlReportFile);
      steps.add(new CExecutionStep(
          CCalendarUtils.getCurrentTime(), 
          (short) 8, 
          "executing full testsuite " + this.thisTestName + "..."));
      // The suite name and the file path are both derived from thisTestName, and the file is
      // expected at workingDir/thisTestName+extension; optionalArguments is inserted unquoted, so
      // it may carry several options.
      CRunner runner = new CRunner("["+testId+"] "+testPath+":"+this.thisTestName,
          CFileUtils.quoteFilePath(pythonInstallPath+ "/" + PYTHON_INTERPRETER_EXE)  +" -m robot.run --suite " +
          CFileUtils.quoteFilePath(this.thisTestName) + " --outputdir " +
          CFileUtils.quoteFilePath(workingDir.getAbsolutePath()) + " --log " +  
          CFileUtils.quoteFilePath(logFile.getAbsolutePath()) + " --output " +
          CFileUtils.quoteFilePath(xmlOutputFile.getAbsolutePath()) + " --report " +
          CFileUtils.quoteFilePath(htmlReportFile.getAbsolutePath()) + " " +
          optionalArguments + " " +
          CFileUtils.quoteFilePath(workingDir.getAbsolutePath()+"/"+this.thisTestName+ extension),
          workingDir
        );
      runner.requestAction((short) 0, (short) -2, consoleFile);
      traceln((short) 3, "testsuite execution returned");
    }
    return new CReturnStatus((short) 1, steps);
  }
  
  
 

  public CReturnStatus run(int testId, String testPath, String testName,
      int testcaseId, int testcaseIndex, String testcase, Vector<CTestcaseParam> params, String finalTestcaseName) { 
    traceln((short) 3, "run testId=" + testId + 
        " testPath=" + testRootPath + "/" + testPath + "/" + testName + 
        " testcaseIndex=" + testcaseIndex + "...");
    Vector<CExecutionStep> steps = new  Vector<CExecutionStep>();
    
    // Same precedence as in preRun: a non-blank final testcase name overrides the given one, and
    // it is the name looked up in the result XML.
    thisTestcaseName  =  testcase;
    if (finalTestcaseName != null  &&  finalTestcaseName.trim().length() > 0) {
      this.thisTestcaseName  =  finalTestcaseName.trim();
      traceln((short) 3, "run final testcaseName=" + this.thisTestcaseName);
    }
    
    // Suite mode: the suite already ran in preRun, so only this testcase's node is looked up in
    // the shared xmlOutputFile.
    if (runType.equals("Test suites")){
      // parse result just for this testcase
      steps.add(new CExecutionStep(
          CCalendarUtils.getCurrentTime(), 
          (short) 8, 
          "parsing xml file for results on " + this.thisTestcaseName + "..."));
      short result = parseResultFile(xmlOutputFile, this.thisTestcaseName, steps);
      // register output files as attachments (once per testsuite)
      if (firstTestcase) {
        addTestcaseMessageAttachment(consoleFile);
        addTestcaseMessageAttachment(htmlReportFile);
        addTestcaseMessageAttachment(logFile);
        // copy xml file and .robot file as XStudio attachments in the tmp directory, so as 
        // the multiple xml files do not get replaced
        File tempOutputFile = new File(System.getProperty("java.io.tmpdir") + "/" + xmlOutputFile.getName());
        // The attachment is registered even if the copy throws, because the exception is only
        // traced.
        CFileUtils.deleteAndTouchFile(tempOutputFile);
        try {
          CFileUtils.copyFiles(xmlOutputFile, tempOutputFile, true);
        }
        catch (Exception e) {
          traceln((short) 3, "output file copy exception: " + e);
        }
        addTestcaseMessageAttachment(tempOutputFile);
        File robotFile = new File(workingDir.getAbsolutePath() + "/" + thisTestName + extension);
        File tempRobotFile = new File(System.getProperty("java.io.tmpdir") + "/" + thisTestName + extension);
        CFileUtils.deleteAndTouchFile(tempRobotFile);
        try {
          CFileUtils.copyFiles(robotFile, tempRobotFile, true);
        }
        catch (Exception e) {
          traceln((short) 3, ".robot file copy exception: " + e);
        }
        addTestcaseMessageAttachment(tempRobotFile);
        
        // Zipping only happens when both the report and the log exist, i.e. Robot produced its
        // HTML outputs.
        if (htmlReportFile.exists() && logFile.exists()){
          // create a zip with all results of this testsuite, and add this as an attachment
          // to XStudio
          zippedReportAndLogFile = new File(System.getProperty("java.io.tmpdir") + "/" + "rf_report.html.zip");
          CZipWriter zip = new CZipWriter(zippedReportAndLogFile.getAbsolutePath());
          // Includes image, stylesheet, HTML, XML and text files, plus any file whose name starts
          // with the test name (escaped so regex characters in it are taken literally).
          zip.setRegexFileNameToInclude("^(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|"+
              "(.*\\x2etxt)|(" + CTextUtils.escapeStringforRegex(thisTestName) + ".*)$");
          zip.zipFolder(workingDir.getAbsolutePath());
          zip.closeZip();
          addTestcaseMessageAttachment(zippedReportAndLogFile);
        }
        // Later run calls for this suite skip the attachment block and return only their own
        // parsed result.
        firstTestcase = false;
      }
      return new CReturnStatus(result, steps);
    }    
    // execute just this testcase
    consoleFile = new File(workingDir.getAbsolutePath()+ "/rf_console.txt");
    CFileUtils.deleteAndTouchFile(consoleFile);
    logFile = new File(workingDir.getAbsolutePath() + "/rf_log.html");
    CFileUtils.deleteAndTouchFile(logFile);
    xmlOutputFile = new File(workingDir.getAbsolutePath() + "/rf_output.xml");
    CFileUtils.deleteAndTouchFile(xmlOutputFile);
    htmlReportFile = new File(workingDir.getAbsolutePath() + "/rf_report.html");
    CFileUtils.deleteAndTouchFile(htmlReportFile);
    // fill variables if any
    StringBuffer vars = new StringBuffer();
    // Each parameter becomes one quoted "--variable name:value" option with a trailing space, e.g.
    // browser=chrome gives --variable "browser:chrome"; an empty list adds nothing.
    for (int i=0; i<params.size(); i++){
      CTestcaseParam tp = params.get(i);
      String name =  tp.getName();
      String value =  tp.getStringValue();
      vars.append("--variable " + CFileUtils.quoteFilePath(name + ":" + value) + " ");
    }
    
    steps.add(new CExecutionStep(
        CCalendarUtils.getCurrentTime(), 
        (short) 8, 
        "executing specific test " + this.thisTestcaseName + "..."));
    // Same command as the suite run, but it selects one test with --test and adds the variables;
    // the file is still located from thisTestName set by preRun.
    CRunner runner = new CRunner("["+testcaseId+"] "+testPath+":"+thisTestName+ ":" +this.thisTestcaseName,
        CFileUtils.quoteFilePath(pythonInstallPath+ "/" + PYTHON_INTERPRETER_EXE)  +" -m robot.run "+
        vars +
        "--test " + CFileUtils.quoteFilePath(this.thisTestcaseName) + " --outputdir " +
        CFileUtils.quoteFilePath(workingDir.getAbsolutePath()) + " --log " +  
        CFileUtils.quoteFilePath(logFile.getAbsolutePath()) + " --output " +
        CFileUtils.quoteFilePath(xmlOutputFile.getAbsolutePath()) + " --report " +
        CFileUtils.quoteFilePath(htmlReportFile.getAbsolutePath()) + " " +
        optionalArguments + " " +
        CFileUtils.quoteFilePath(workingDir.getAbsolutePath()+"/"+thisTestName+ extension),
        workingDir
      );
    runner.requestAction((short) 0, (short) -2, consoleFile);
    // parse xml file results for this testcase
    steps.add(new CExecutionStep(
        CCalendarUtils.getCurrentTime(), 
        (short) 8, 
        "parsing xml file for results on " + this.thisTestcaseName + "..."));
    // The result is parsed before attachments are registered, so a missing XML file still yields a
    // failing status while the remaining attachments are added.
    short result = parseResultFile(xmlOutputFile, this.thisTestcaseName, steps);
    // register output files as attachments
    addTestcaseMessageAttachment(consoleFile);
    addTestcaseMessageAttachment(htmlReportFile);
    addTestcaseMessageAttachment(logFile);
    // copy xml file and .robot file as XStudio attachments in the tmp directory, so as 
    // the xml files do not get replaced inside the same testsuite XStudio execution
    File tempOutputFile = new File(System.getProperty("java.io.tmpdir") + "/" + xmlOutputFile.getName());
    CFileUtils.deleteAndTouchFile(tempOutputFile);
    try {
      CFileUtils.copyFiles(xmlOutputFile, tempOutputFile, true);
    }
    catch (Exception e) {
      traceln((short) 3, "output file copy exception: " + e);
    }
    addTestcaseMessageAttachment(tempOutputFile);
    File robotFile = new File(workingDir.getAbsolutePath() + "/" + thisTestName + extension);
    File tempRobotFile = new File(System.getProperty("java.io.tmpdir") + "/" + thisTestName + extension);
    CFileUtils.deleteAndTouchFile(tempRobotFile);
    try {
      CFileUtils.copyFiles(robotFile, tempRobotFile, true);
    }
    catch (Exception e) {
      traceln((short) 3, ".robot file copy exception: " + e);
    }
    addTestcaseMessageAttachment(tempRobotFile);
    
    if (htmlReportFile.exists() && logFile.exists()){
      // create a zip with all results of this testsuite, and add this as an attachment
      // to XStudio
      
      zippedReportAndLogFile = new File(System.getProperty("java.io.tmpdir") + "/" + "rf_report.html.zip");
      CZipWriter zip = new CZipWriter(zippedReportAndLogFile.getAbsolutePath());
      zip.setRegexFileNameToInclude("^(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|"+
          "(.*\\x2etxt)|(" + CTextUtils.escapeStringforRegex(thisTestName) + ".*)$");
      zip.zipFolder(workingDir.getAbsolutePath());
      zip.closeZip();
      addTestcaseMessageAttachment(zippedReportAndLogFile);
    }
    
    return new CReturnStatus(result, steps);
  } 

  /**
   * No per-test cleanup is done; it always reports success with a single step.
   */
  public CReturnStatus postRun(int testId, String testPath, String testName) {
    traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
    Vector<CExecutionStep> steps = new  Vector<CExecutionStep>();
    steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "postRun: succeeded"));
    return new CReturnStatus((short) 1, steps);
  }  
  
  public CReturnStatus terminate(){
    // creates the execution step for this method
    Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
    final String MSG = "Terminate";
    steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, MSG));
    return new CReturnStatus((short) 1, steps);
  }
  
  
  public boolean canScanPhysicalTests() {
    return true;
  }
  
  /**
   * Returns an empty vector, after tracing, when the root path is missing or is not a directory.
   */
  public Vector<CScannedTest>  scanPhysicalTests() {
    Vector<CScannedTest> result = new Vector<CScannedTest>();
    // Recursively list test folder, and process each robot file found
    File sut_dir = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
    if (sut_dir != null  &&  sut_dir.exists()  &&  sut_dir.isDirectory()) {
      // Dots are stripped from the extension before building the file pattern, so ".robot" and
      // "robot" both give ^.*\x2erobot$; test names are then the file base names, and folders are
      // joined with "/".
      recursivelyScanFolderForTests(result, sut_dir, "^.*$", "^.*\\x2e" + extension.replaceAll("\\x2e", "") + "$", true, "/", "");
    }
    else {
      traceln((short) 1, "Test root path does not exist or is not a directory!");
    }
    return result;
  }
  
  /**
   * Depth-first walk: subfolders extend dirPath with the separator, e.g. a file login.robot under
   * web/auth becomes test "login" in path "web/auth", while files directly in the root get an
   * empty path.
   */
  public void recursivelyScanFolderForTests (Vector<CScannedTest> allTests, File FILE, 
      String dirPattern, String fileNamePattern, 
      boolean test_equals_filename, String pathElementSeparator, String dirPath) {
    if (FILE.isDirectory()){
      System.out.println("DIRECTORY: " + FILE + "\"");
      File[] subs = FILE.listFiles();
      if (subs != null) {
        System.out.println("contains " + subs.length + " files");
        for (int i=0; i<subs.length; i++){
          File file = subs[i];
          if (file.isDirectory()){
            recursivelyScanFolderForTests(allTests, file, dirPattern, fileNamePattern, 
                test_equals_filename, pathElementSeparator, 
                (dirPath.trim().length()>0) ? dirPath + pathElementSeparator+file.getName() : file.getName());
          } 
          else {
            System.out.println("   FILE: " + file + "\"");
            // fileNamePattern test
            if (Pattern.matches(fileNamePattern, file.getName())){
              String test = file.getName();
              if (test_equals_filename) {
                test = CFileUtils.getBasename(file);
              }
              CScannedTest awt = new CScannedTest(test, dirPath);
              System.out.println("      > found test \""+dirPath+ " : " + test + "\""); 
              // A test already present as an equal entry in the vector is not read again and not
              // added a second time.
              if (!allTests.contains(awt)){
                // read file testcases
                int inTestCaseSection = 0;
                int testIndex = 1;
                try{
                  BufferedReader reader = new BufferedReader(new FileReader(file));
                  String line;
                  String theseLines = "";
                  System.out.println("          Reading file for testcases...");
                  while ((line = reader.readLine()) != null){
                    // Only exact, unindented section headers are recognized; reading stops at the
                    // keywords header, so test cases listed after it are never found.
                    if (line.equals("*** Test Cases ***")){
                      inTestCaseSection = 1;
                      continue;
                    }
                    if (line.equals("*** Keywords ***")){
                      inTestCaseSection = 0;
                      break;
                    }
                    // any other section header ends the test case section
                    if (line.startsWith("*")){
                      inTestCaseSection = 0;
                      continue;
                    }
                    // Inside the test case section, a non-blank, non-comment line that does not
                    // start with a space or tab is a test case name; indented lines are its steps.
                    // Indices start at 1 and increase in file order.
                    if (inTestCaseSection==1 && line.trim().length()>0 && line.charAt(0)!=' ' && line.charAt(0)!='\t' && line.charAt(0)!='#'){
                      System.out.println("          + found testcase \""+testIndex + " : " + line.trim()+"\"");
                      awt.addScannedTestcase(testIndex++, line.trim());
                    }
                  }
                  reader.close();
                }catch(Exception e){e.printStackTrace();}
                allTests.add(awt);
              }
            }
          }
        }
      }
    }
  }
  
  private String getTabulation(int ntab){
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<ntab; i++) {
    }
    return buf.toString();
  }
  
  /**
   * Maps integer result codes to two-character labels; any code not listed falls back to "U ".
   */
  public static String resultToUserString(int result){
    if (result == 2) return "F ";
    if (result == 1) return "S ";
    if (result == 3) return "I ";
    if (result == 0) return "NE";
    if (result == 4) return "NA";
    if (result == 6) return "U ";
    if (result == 8) return "I ";
    return "U ";
  }
  
  // builds an XPath string literal, so that names containing quotes are matched as plain text
  private static String toXPathLiteral(String value) {
    // A null value becomes the text "null" here, so the later checks never see null.
    value = String.valueOf(value);
    // With no single quote the value is wrapped in single quotes; with no double quote, in double
    // quotes; e.g. O'Brien gives "O'Brien".
    if (value.indexOf('\'') < 0) return "'" + value + "'";
    if (value.indexOf('"') < 0) return "\"" + value + "\"";
    // With both kinds of quote, the value is split at each single quote and rejoined with concat;
    // e.g. a'b"c gives concat('a',"'",'b"c').
    return "concat('" + value.replace("'", "',\"'\",'") + "')";
  }
  
  /**
   * Returns 2 when the file is missing or the test name is absent, adding an explanatory step in
   * each case; otherwise the test's own status decides.
   */
  private short parseResultFile(File xmlOutputFile, String thisTestcaseName, Vector<CExecutionStep> steps) {
    if (!xmlOutputFile.exists()) {
      traceln((short) 1, "Result file not found!");
      steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "run: result file not found!"));
      return 2;
    }
    steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "run: result file found"));
    Node nodetestcase = CXmlDocumentFactory.getNodeFromXPath(CXmlDocumentFactory.createXMLDoc(xmlOutputFile),
        "//test[@name=" + toXPathLiteral(thisTestcaseName) + "]");
    if (nodetestcase == null) {
      // probably a bad testcase name
      steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8,
          "run: testcase name not found in result file (probably a typo in the XStudio testcase name"));
      return 2;
    }
    // The keyword walk fills steps; its return value is replaced just below by the test's status,
    // where PASS gives 1 and anything else 2.
    int result = recursivelyParseKeywords(nodetestcase, steps, -1);
    // the overall testcase status decides the result
    String teststatus = CXmlDocumentFactory.getNodeStringValueFromXPath(nodetestcase, "status/@status");
    if (teststatus.equals("PASS")) result = 1;
    else  result = 2;
    return (short)result;
  }
  
  /**
   * Walks the direct children of a test or keyword node. Keyword nodes add a step and recurse one
   * indent level deeper, message nodes are scanned for screenshots, and argument nodes add one
   * step per argument. The first call passes -1, so top-level keywords sit at level 0.
   */
  private short recursivelyParseKeywords(Node parent, Vector<CExecutionStep> steps, int indentlevel) {
    System.err.println("- - - recursive");
    NodeList children = parent.getChildNodes();
    // Becomes 2 if this level or any nested keyword has a status other than PASS or INFO.
    int result = 1;
    System.err.println("- - -      nb childs = " + children.getLength());
    for (int i=0; i<children.getLength(); i++){
      Node child = children.item(i);
      System.err.println("- - -         > child"+i+"="+child.getNodeName());
      if (child.getNodeName().equals("kw")){
        String keyword = child.getAttributes().getNamedItem("name").getNodeValue();
        System.err.println("+++ kw: " + keyword);
        // Defaults used when a keyword has no status child: it is reported as an informational
        // step with an empty timestamp and message.
        String statusString = "INFO";
        String at = "";
        String msg = "";
        NodeList grandchildren = child.getChildNodes();
        for (int j=0; j<grandchildren.getLength(); j++){
          Node grandchild = grandchildren.item(j);
          if (grandchild.getNodeName().equals("status")){
            System.err.println("    > status");
            try {
              // If endtime is missing, the exception is swallowed after the status has been read,
              // so the step keeps the status but an empty timestamp.
              statusString = grandchild.getAttributes().getNamedItem("status").getNodeValue();
              at = grandchild.getAttributes().getNamedItem("endtime").getNodeValue();
            }catch (Exception e) {}
          }
          else if (grandchild.getNodeName().equals("msg")){
            System.err.println("    > msg1");
            // With several msg children, each one is scanned for screenshots, but only the last
            // one's text ends up in the keyword's step.
            if (grandchild.getFirstChild() != null)
              msg = grandchild.getFirstChild().getNodeValue();
            else
              msg = grandchild.getNodeValue();
            if (msg != null && msg.trim().length()!=0)
              parseMsgNode(msg, steps, indentlevel);
            else
              msg = "";
          }
        }
        // the status indicates severity, so we can assume the step's status from it
        if (statusString.equals("PASS")) {
          System.err.println("    * pass");
          steps.add(new CExecutionStep(at, (short) 1,
              getTabulation(indentlevel) + "[b][SUCCESS][/b] " + keyword + " {[i]" + msg + "[/i]}"));
        }
        else if (statusString.equals("INFO")) {
          System.err.println("    * info");
          steps.add(new CExecutionStep(at, (short) 8,
              getTabulation(indentlevel) + "[b][INFO][/b] " + keyword + " {[i]" + msg + "[/i]}"));
        }
        else {
          System.err.println("    * else");
          result = 2;
          steps.add(new CExecutionStep(at, (short) 2,
              getTabulation(indentlevel) + "[b][FAILURE][/b] " + keyword + " {[i]" + msg + "[/i]}"));
        }
        // A nested failure propagates upward, so a parent marked PASS still returns 2 when any
        // descendant keyword failed.
        if (recursivelyParseKeywords(child, steps, indentlevel+1) == 2) result = 2;
      }
      else if (child.getNodeName().equals("doc")){
        // documentation nodes are ignored
      }
      else if (child.getNodeName().equals("msg")){
        String at = "";
        System.err.println("    > msg2");
        String msg;
        if (child.getFirstChild() != null)
          msg = child.getFirstChild().getNodeValue();
        else
          msg = child.getNodeValue();
        if (msg != null && msg.trim().length()!=0)
          parseMsgNode(msg, steps, indentlevel);
      }
      else if (child.getNodeName().equals("arguments")){
        // Argument text is read with getNodeTextOrCDataContent, and each step is stamped with the
        // current time because argument nodes carry no timestamp.
        NodeList args = CXmlDocumentFactory.getNodeObjListFromXPath(child, "arg");
        int nargs = args.getLength();
        if (nargs > 0) {
          for (int k=0; k<nargs; k++)
            steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8,
              getTabulation(indentlevel) + "- " + CXmlDocumentFactory.getNodeTextOrCDataContent(args.item(k))));
        }
      }
    }
    return (short)result;
  }
   
  /**
   * Each occurrence of an img tag's src in the message is resolved against workingDir; when that
   * file exists it is attached and referenced by an OTF_-prefixed name in a step, otherwise the
   * miss is only printed.
   */
  private void parseMsgNode(String msg, Vector<CExecutionStep> steps, int indentlevel) {
    int index = 0;
    String startmark = "<img src=\"";
    // there may be multiple screenshots
    index = msg.indexOf(startmark);
    while (index >= 0) {
      String embeddedImagePath = msg.substring(index + startmark.length(),
          msg.indexOf("\"", index + startmark.length() + 2));
      System.err.println("... ===> embeddedImagePath = " + embeddedImagePath);
      System.err.println("... ===> workingDir = " + workingDir);
      File image = new File(workingDir.getAbsoluteFile() + "/" + embeddedImagePath);
      if (image != null  &&  image.exists()  && image.isFile()) {
        addTestcaseMessageAttachment(image);
        steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8,
          getTabulation(indentlevel) + "- screenshot: [img]OTF_" + image.getName() + "[/img]"));
      }
      else {
        System.err.println("... ===> image " + image.getAbsolutePath()+ " not found!");
      }
      // The next search starts one character after the previous match, so every img tag in the
      // message is processed once, in order.
      index = msg.indexOf(startmark, index + 1);
    }
  }
  
  
  public static void main(String[] args) {
    Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
    // Assigns the fields directly instead of calling initialize; scanPhysicalTests needs only
    // testRootPath and extension, and prints what it finds.
    CLauncherImpl l = new CLauncherImpl();
    
    l.workingDir = new File("C:/_Y_/XStudio/src/com/zenrano/xlauncher/robot_framework_v2");
    l.testRootPath = "C:/_Y_/XStudio/src/com/zenrano/xlauncher/robot_framework_v2/sample/tests";
    l.extension = ".robot";
    
    l.scanPhysicalTests();
  }

}
