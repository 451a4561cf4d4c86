package com.zenrano.xlauncher.jmeter;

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
import com.zenrano.xcommon.utils.CUtils;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class CLauncherImpl  extends CLauncher implements IConstantsResults {

    static final String TRACE_HEADER = "{jmeter        }  ";
    static final String JAVA_INTERPRETER_EXE= CUtils.getExecutableName("java");
    static final String JMETER_SERVER_LOG_NAME = "jmeter-server.log";
    /**
     * Server-side JVM and JMeter options. The heap is fixed at 512 MB. -s starts JMeter in server
     * mode. -j names the server log, relative to the bin directory used as working directory. It
     * must stay equal to JMETER_SERVER_LOG_NAME so that serverLogFile points at it.
     */
    static final String JMETER_SERVER_ARGUMENTS = "-XX:+HeapDumpOnOutOfMemoryError -Xms512m -Xmx512m -XX:NewSize=128m -XX:MaxNewSize=128m -XX:SurvivorRatio=8 -XX:TargetSurvivorRatio=50 -XX:MaxTenuringThreshold=2 -XX:PermSize=64m -XX:MaxPermSize=64m -jar \"ApacheJMeter.jar\" -s -j jmeter-server.log";
    static final String JMETER_CLIENT_NAME = CUtils.getBatchName("jmeter");

    private String jMeterServerInterpreter;
    private String javaInstallPath;
    private String testRootPath;
    private String conf1Path;
    private String conf2Path;

    File jmxFile;
    File jtlFile;
    File logFile;
    File confFile1;
    File confFile2;
    String confFile1ServerArg;
    String confFile2ServerArg;
    String confFile1ClientArg;
    String confFile2ClientArg;

    // Runner of the jmeter server process, launched in initialize and killed in terminate
    private CRunner jmeterServer = null;

    private File jmeterServerTraceFile;
    private int nbSimulatedUsers;
    private int nbRequestsPerUser;
    private int nbValuesToComputeMaxTime;

    //Unique identifier computed in preRun and used to compute file names
    public String uniqueIdentifier;

    private File serverLogFile;
    private File execFile;
    private File execDir;

    //Result measurements
    private float average = 0;
    private float maximum = 0;
    private float measuredFailureRate = 0;


    /**
     * Constructor and call to the constructor of the common class
     */
    public CLauncherImpl() {
        super(TRACE_HEADER);
    }

    /**
     * Initialize phase
     * - Read the parameters of the test
     * - Create the file that will contain the trace of the jmeter-server
     * - Launch the jmeter server
     * -----------------------------------------------------------------------------------
     * @param SUTId
     * @param SUTPath
     * @param SUTVersion
     */
    public CReturnStatus initialize(int SUTId, String SUTPath, String SUTVersion) {

        setSutDetails(SUTId, SUTPath, SUTVersion);

        traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
        printConfiguration();
        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

        //Get parameters values from the configuration file
        try
        {
            javaInstallPath=getStringParamValue("General", "Java install path");
            testRootPath=getStringParamValue("General", "Test root path");
            conf1Path=getStringParamValue("JMeter", "Configuration file 1");
            conf2Path=getStringParamValue("JMeter", "Configuration file 2");
            execDir=new File(getStringParamValue("JMeter", "JMeter install directory") + "/bin");
            // The server runs with bin as its working directory, so its log lands here.
            serverLogFile = new File(getStringParamValue("JMeter", "JMeter install directory") + "/bin/" + JMETER_SERVER_LOG_NAME);
            execFile = new File(getStringParamValue("JMeter", "JMeter install directory") + "/bin/"+JMETER_CLIENT_NAME);
            nbSimulatedUsers=getIntegerParamValue("JMeter", "Number of simulated users");
            nbRequestsPerUser=getIntegerParamValue("JMeter", "Number of requests per user");
            nbValuesToComputeMaxTime=getIntegerParamValue("JMeter", "Number of largest times averaged into the maximum");

            // A null or blank path gives no file. The matching argument then falls back to a
            // single space, which keeps the command words separated.
            confFile1 = (conf1Path==null || conf1Path.trim().length()==0) ? null : new File(testRootPath + "/" + conf1Path);
            confFile2 = (conf2Path==null || conf2Path.trim().length()==0) ? null : new File(testRootPath + "/" + conf2Path);

            // -S passes a system properties file to the server, and -q below passes an additional
            // properties file to the client. Each is used only when the file exists.
            confFile1ServerArg = confFile1 != null && confFile1.exists() ? "-S "+ CFileUtils.quoteFilePath(confFile1.getPath()) + " " : " ";
            confFile2ServerArg = confFile2 != null && confFile2.exists() ? "-S "+ CFileUtils.quoteFilePath(confFile2.getPath()) + " " : " ";
            confFile1ClientArg = confFile1 != null && confFile1.exists() ? "-q "+ CFileUtils.quoteFilePath(confFile1.getPath()) + " " : " ";
            confFile2ClientArg = confFile2 != null && confFile2.exists() ? "-q "+ CFileUtils.quoteFilePath(confFile2.getPath()) + " " : " ";

            //Make the jmeter-server running command
            jMeterServerInterpreter = 
                      CFileUtils.quoteFilePath(javaInstallPath + "/bin/" + JAVA_INTERPRETER_EXE) + " "
                    + JMETER_SERVER_ARGUMENTS
                    + " -Duser.dir=" + CFileUtils.quoteFilePath(testRootPath)
                    + " " + confFile1ServerArg + confFile2ServerArg;
        }
        catch (CParamParsingException e)
        {
            traceln((short) 1, "parsing error during initialization");
            steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2,"Exception during initialize: "+e.getMessage()));
            CUtils.showErrorMessage(null, "Error: Outdated configuration",
                    "At least one launcher is requiring some missing configuration parameters.<br/>This may happen when a launcher is updated and needs new or modified parameters.",
                    "Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)",
                    0);
            return new CReturnStatus((short) 6, steps);
        }

        //creation of the trace file of the jmeter-server
        jmeterServerTraceFile = new File("jmeter_server_traces.txt");
        // Starts each session with an empty server trace.
        if (jmeterServerTraceFile.exists())
            jmeterServerTraceFile.delete();

        try {
            jmeterServerTraceFile.createNewFile();
        }
        catch (IOException e1)
        {
            traceln((short) 1, "Could not create file " + jmeterServerTraceFile);
            steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Could not create file " + jmeterServerTraceFile));
            return new CReturnStatus((short) 6, steps);
        }

        //If the jmeter-server log file exists, so remove it
        if (serverLogFile.exists())
            serverLogFile.delete();

        //Run jmeter-server
        jmeterServer = new CRunner("[JMeter Server] ", jMeterServerInterpreter, execDir);
        if (jmeterServer.requestAction((short) 0, (short) -1, jmeterServerTraceFile) == 1) {
            traceln((short) 3, "jmeter server launched successfully");
            steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1,"initialize: jmeter server successfully launched!"));
            // Gives the server time to come up before the first test asks it to run.
            CUtils.sleep(3000L);
            return new CReturnStatus((short) 1, steps);
        }
        traceln((short) 1, "couldn't run jmeter server!");
        steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2,"initialize: couldn't run jmeter server! Maybe a server is already running"));
        return new CReturnStatus((short) 6, steps);
    }


    /**
     * Executed before the executing of every test
     * - Delete the files of the JMeter bin directory whose name contains the test name
     * - Find the .jmx file, the .jtl file and the .log file regarding the test name
     * -----------------------------------------------------------------------------------
     * @param testId
     * @param testPath
     * @param testName
     * @param attributes
     * @param kPI
     */
    public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> attributes, String kPI) {
        traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
        // Used in the chart title and in the PNG file name.
        uniqueIdentifier = testName + "_" + testId;
        printAttributes(attributes);

        // Guards listFiles, which returns null for a path that is not a directory.
        if(execDir.isDirectory()) {
            File[] toFile = execDir.listFiles();

            for(int i=0; i<toFile.length; i++)
                if(toFile[i].getName().contains(testName)) {
                    traceln((short) 3, "deleting file " + toFile[i] + "...");
                    toFile[i].delete();
                }
        }

        jmxFile = new File(testRootPath + "/" + testPath + "/" + testName + ".jmx");
        // A missing plan is only traced; preRun still succeeds. The run then ends when no result
        // file is found.
        if(!jmxFile.exists())
            traceln((short) 1, ".jmx file " + jmxFile + " does not exist!");

        jtlFile = new File(testRootPath + "/" + testPath + "/" + testName + ".jtl");
        logFile = new File(testRootPath + "/" + testPath + "/" + testName + ".log");

        return new CReturnStatus((short) 1);
    }


    /**
     * Run phase
     * - Run a command on the server according to the jmx file
     * - Parse the file produced by the command
     * -----------------------------------------------------------------------------------
     * @param testId
     * @param testPath
     * @param testName
     * @param testcaseId
     * @param testcaseIndex
     * @param testcaseName
     * @param parameters
     * @param kPI
     */
    public CReturnStatus run(int testId, String testPath, String testName, int testcaseId, int testcaseIndex, String testcaseName, Vector<CTestcaseParam> parameters, String kPI) {
        traceln((short) 3, "run testId=" + testId + " Test:" + testPath + "/" + testName + " testcaseIndex=" + testcaseIndex + "...");
        
        //If the jmeter-server log file exists, so remove it
        if (serverLogFile.exists())
            serverLogFile.delete();
        
        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

        //Run JMeter command
        if(execFile.exists()) {
            // Client in non-GUI mode (-n). It runs the plan (-t), logs to the test log (-j),
            // writes results (-l) and runs the plan on the remote servers (-r).
            CRunner runnerExe = new CRunner("[" + testId + "] " + testPath + ":" + testName + "." + testcaseIndex,
                                    CFileUtils.quoteFilePath(execFile.getPath()) + " -n -t " + CFileUtils.quoteFilePath(jmxFile.getPath()) + " -j " + CFileUtils.quoteFilePath(logFile.getPath()) + " -l " + CFileUtils.quoteFilePath(jtlFile.getPath()) + " -r " + confFile1ClientArg + confFile2ClientArg
                                    ,execDir);

            runnerExe.requestAction((short) 0, (short) -2);
            // Gives the result file time to appear before its existence is checked.
            CUtils.sleep(500L);

            // In JMeter, the output could be an XML file or a CSV file, depending on the input of the user
            if(!jtlFile.exists()) {
                // If we can't find the jtl file, we check if we find a xml file and in this case, we consider this file like the output of the test.
                jtlFile = new File(testRootPath+ "/" + testPath + "/" + testName +".xml");
                // If we can't find the xml file, we check if we find a csv file and in this case, we consider this file like the output of the test.
                if(!jtlFile.exists()) {
                    jtlFile = new File(testRootPath+ "/" + testPath + "/" + testName +".csv");
                    // If not or anything else, we stop.
                    if(!jtlFile.exists()) {
                        return new CReturnStatus((short) 2, steps);
                    }
                }
            }

        }
        //In case of JMeter is not in the right directory
        else {
            traceln((short) 1, "Could not find JMeter binary. Please, check it is correctly installed in " + execDir.toString());
            steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Could not find JMeter binary. Please, check it is correctly installed in " + execDir.toString()));
            return new CReturnStatus((short) 6, steps);
        }

        //Parse the file produced by the run
        try {
            // parseResults returns 2 when samples failed (or the result file is absent), and 1 otherwise.
            if(parseResults(steps) == 2) {
                steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Execution failed: failure rate = " + measuredFailureRate + "%"));
                return new CReturnStatus((short) 2, steps);
            }
        }
        catch (FileNotFoundException e) {
             traceln((short) 1, "couldn't find the result file");
             steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Couldn't find the result file"));
             return new CReturnStatus((short) 6, steps);
        }
        catch (IOException e) {
            traceln((short) 1, "couldn't read the result file");
            steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Couldn't read the result file"));
            return new CReturnStatus((short) 6, steps);
        }

        return new CReturnStatus((short) 1, steps);
    }

    /* (non-Javadoc)
     * @see com.zenrano.xagent.launcher.CLauncher#postRun(int, java.lang.String, java.lang.String)
     */
    public CReturnStatus postRun(int testId, String testPath, String testName) {
        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

        // The result and log files were already attached in parseResults, so they can be removed
        // here.
        if(jtlFile != null && jtlFile.exists()) CFileUtils.deleteFile(jtlFile);

        if(logFile != null && logFile.exists()) CFileUtils.deleteFile(logFile);

        return new CReturnStatus((short) 1, steps);
    }

    /**
     * Terminate phase
     * - Kill the jmeter server
     */
    public CReturnStatus terminate() {
        traceln((short) 3, "terminate killing jmeter server...");
        // Stops the server process that initialize started.
        jmeterServer.killProcess();
        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
        steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1,"Terminate"));
        return new CReturnStatus((short) 1, steps);
    }

    /**
     * Is this Launcher able to give physical tests?
     * JMETER is not one of them
     */
    public boolean canScanPhysicalTests() {
        return false;
    }

    /**
     * Nothing can be scanned
     */
    public Vector<CScannedTest> scanPhysicalTests() {
        return new Vector<CScannedTest>();
    }


    /**
     * Parsing of the .jtl file and creation of a graph according to the results of the execution
     * -----------------------------------------------------------------------------------
     * @param steps
     */
    public short parseResults(Vector<CExecutionStep> steps) throws FileNotFoundException, IOException {

        int nbValues = 0;
        int nbKO = 0;
        int sum = 0;
        int lapOfTime = 0;
        Vector<Float> samples = new Vector<Float>();
        Vector<Double> values = new Vector<Double>();
        Vector<Float> averages = new Vector<Float>();

        //Parsing the result
        if (jtlFile.exists()) {
            traceln((short) 3, "Result file " + jtlFile + " opened");
            steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Result file Found: " + jtlFile));
            // Both files are attached before parsing, so they are kept even if parsing fails.
            addTestcaseMessageAttachment(jtlFile);
            addTestcaseMessageAttachment(logFile);
            try{
                //Extracting the data from the file
                FileReader f = new FileReader(jtlFile);
                BufferedReader r = new BufferedReader(f);
                String s = null;

                // For each line
                try {
                while((s = r.readLine()) != null){
                    // replace the element with UTF-8. Important: change the encode of the page in UTF-8
                    s = new String(s.getBytes(), "UTF-8");
                    
                    // launching this test for each line of the file
                    if(s.contains("<httpSample") || s.contains("<sample")){
                        nbValues++;

                        // Are the samples OK or KO ?
                        String rm = s.replaceAll("^.*?rm=\"(.*?)\" .*?$", "$1");
                        if(!rm.equals("OK"))
                            nbKO++;

                        //Take the first element (in ms) which is the request time
                        String testString = s.replaceAll("^.*?t=\"(.*?)\" .*?$", "$1");
                        if (Double.parseDouble(testString) > lapOfTime){
                            samples.add(Float.parseFloat(testString));
                        }
                        values.add(Double.parseDouble(testString));
                        sum += Integer.parseInt(testString);
                        // Running average after each sample. For example, times 100, 200 and 300
                        // give 100, 150 and 200.
                        averages.add((float)sum/nbValues);
                    }
                }
                } finally {
                    r.close();
                }

                //Chart Results
                //Average the nbValuesToComputeMaxTime biggest request times to compute the max value
                float[] arraySamples = new float[values.size()];
                for(int i=0;i<values.size();i++) {
                    arraySamples[i] = values.get(i).floatValue();
                }
                Arrays.sort(arraySamples);

                float max = 0;
                // Averages the N largest times, where N is nbValuesToComputeMaxTime, or every time
                // when there are fewer samples. For example, with N=3 and sorted times
                // 10,20,30,40,50, the result is (50+40+30)/3 = 40.
                int nbValuesToCompute = (arraySamples.length > nbValuesToComputeMaxTime) ? nbValuesToComputeMaxTime : arraySamples.length;
                // Walks down from the end of the ascending sort, so only the largest values are
                // summed.
                for(int i=arraySamples.length - 1; i>arraySamples.length - 1 - nbValuesToCompute; i--) {
                    max += arraySamples[i];
                }

                maximum = nbValuesToCompute > 0 ? max / nbValuesToCompute : 0;
                traceln((short) 3, "Maximum = "+maximum);

                r.close();
                f.close();

                //Defining the series
                XYSeries series2 = new XYSeries("Execution time per request (1 dot = 1 request)");
                XYSeries series = new XYSeries("Trend of the average execution time of 1 request");
                for (int i = 0; i < values.size(); i++) {
                    series2.add(i, (Number) values.get(i));
                    series.add(i, (Number) averages.get(i));
                }

                //Add series to the dataset
                XYSeriesCollection dsCollection = new XYSeriesCollection();
                // The add order sets the series indexes: averages are series 0 and per-request
                // times are series 1. The renderer settings below rely on these indexes, so
                // swapping the two lines swaps the styles.
                dsCollection.addSeries(series);
                dsCollection.addSeries(series2);

                //Graph display
                //The number of times per request
                NumberAxis yAxis = new NumberAxis("Time (ms)");
                NumberAxis xAxis = new NumberAxis("Requests (#)");

                //Renderer of a standalone plot built on the dataset
                StandardXYItemRenderer Renderer1 = new StandardXYItemRenderer();
                XYPlot plot1 = new XYPlot(dsCollection, xAxis, yAxis, Renderer1);
                plot1.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

                //Creation of the chart
                JFreeChart chart = ChartFactory.createXYLineChart("Trend of the duration and averages for the test " + uniqueIdentifier, "Requests #", "Time (ms)", dsCollection, PlotOrientation.VERTICAL, true, true, true);

                //Change color of the background
                chart.setBackgroundPaint(Color.white);

                //General configuration of XY graph
                XYPlot xyPlot = (XYPlot) chart.getPlot();
                XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

                //Configuration to display the points of the axis
                renderer.setSeriesLinesVisible(0, true);
                renderer.setSeriesShapesVisible(0, false);
                renderer.setSeriesPaint(0, Color.red);
                renderer.setSeriesLinesVisible(1, false);
                renderer.setSeriesShape(1, new Ellipse2D.Float(0, 0, 1, 2));
                renderer.setSeriesShapesVisible(1, true);
                renderer.setSeriesPaint(1, Color.blue);

                //Display the average value
                String nbsTemp = averages.isEmpty() ? "0" : ((Number)averages.lastElement()).toString();
                if(!nbsTemp.contains(".")) nbsTemp+=".";
                // The label sits at 90% of the request count on x and 10% above the average on y.
                xyPlot.addAnnotation(new XYTextAnnotation("Average = " + Integer.parseInt(nbsTemp.substring(0, nbsTemp.indexOf("."))) + "ms", nbValues*0.9, Float.parseFloat(nbsTemp)*1.1));

                //Displays this representative max value on graph : Take the values above and not all values
                xyPlot.addAnnotation(new XYTextAnnotation("Max ("+nbValuesToComputeMaxTime+" biggest values) = " + maximum + "ms", nbValues*0.9, maximum*1.02));

                //Transparency of the plot background
                xyPlot.setBackgroundAlpha(0.2f);
                try {
                    //Put an Image logo
                    chart.setBackgroundImage(ImageIO.read(new File("export/resources/images/thumbnail_jmeter.gif")));
                    chart.setBackgroundImageAlpha(0.8f);
                    chart.setBackgroundImageAlignment(5);
                }catch (Exception e) {
                    //The image has not been loaded
                }
                xyPlot.setRenderer(renderer);

                //Render the chart as an image
                BufferedImage img = chart.createBufferedImage(1024, 768);

                //Setup of the file name
                Calendar cal = CCalendarUtils.getTimezonedInstance();
                // The timestamp keeps successive runs of the same test from overwriting each
                // other's chart.
                String fileName = uniqueIdentifier + "_" + CCalendarUtils.calendarToStringForFileName(cal) + ".png";

                //Save the chart as a PNG image.
                File pnge = null;
                // A failed save is recorded as a step but does not change the value returned.
                try {
                    pnge = new File(testRootPath+"/" + fileName);
                    ImageIO.write(img, "png", pnge);
                    addTestcaseMessageAttachment(pnge);
                    addTestcaseMessageAttachment(serverLogFile);
                } catch (Exception e) {
                    traceln((short) 1, "Couldn't save "+pnge);
                    steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Couldn't save "+pnge));
                }

            }catch(FileNotFoundException e) {
                traceln((short) 1, "Couldn't find "+jtlFile);
                steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Couldn't find "+jtlFile));
            }

            //Results of the test
            if(nbValues > 0) average = (float)sum / nbValues;
            else average = new Float(0);

            // Percentage of KO samples over the expected request count. For example, 5 KO with 10
            // users and 20 requests each gives 5*100/200 = 2.5.
            measuredFailureRate = nbKO * 100.0F / (nbRequestsPerUser * nbSimulatedUsers);

            return (short) (nbKO > 0 ? 2 : 1);
        }
        else {
            traceln((short) 3, "Result file " + jtlFile + " not opened !!!" );
            steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6,"Result filenot Found!!!!!: " + jtlFile));
            return 2;
        }
    }

    /**
     * @param args
     */
    public static void main(String[] args) {

        // Runs parseResults alone on a fixed result file, without starting a server.
        CLauncherImpl test = new CLauncherImpl();
        test.jtlFile = new File("Y:\\XStudio\\src\\com\\xqual\\xlauncher\\jmeter\\test3b.jtl");
        test.testRootPath = "Y:\\XStudio\\src\\com\\xqual\\xlauncher\\jmeter\\";
        test.uniqueIdentifier = "graph";

        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

        try {
            test.parseResults(steps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
