package com.zenrano.xstudio_agent;

import acme.AppContext;
import acme.DataAccess;
import acme.ForcingTypes;
import acme.MentionParser;
import acme.RestTestDatabase;
import acme.StepXmlBuilder;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.run_common.category.CCategory;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.IInstanceSession;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers shared by the session threads: loading launcher jars, storing test and testcase
 * results through the data access layer or REST, uploading attachments, and coordinating
 * synchronization between instances. The interfaces are implemented for their constants only.
 */
public class CRunUtils implements IConstants, IConstantsResults, IConstantsThread, IAgentConstants {

    /**
     * This method is used to get the launcher jar.
     *
     * @param launcherJarName is the jar name containing a class extending CLauncher.
     * @param threadInterface is the thread interface.
     *
     * @return a CLauncher, or null on error.
     */
    public static CLauncher getLauncher(String launcherJarName, IHasThreadState threadInterface) {
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", ". getting the launcher jar...");

        // get the launcher jar
        File launcherFile = null;
        URL launcherUrl;
        CLauncher launcher;

        // get launcher file
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "[properties    ]  ", "looking locally for launchers/" + launcherJarName);
        // The relative path resolves against the working directory. launchers/ is searched first,
        // then dist/tmp/xstudio/launchers/, and the first existing file wins.
        launcherFile = new File("launchers/" + launcherJarName);
        if (launcherFile.exists()) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "[properties    ]  ", "launcher file found in " + launcherFile);
        } else {
            launcherFile = new File("dist/tmp/xstudio/launchers/" + launcherJarName);
            if (launcherFile.exists()) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "[properties    ]  ", "launcher file found in " + launcherFile);
            } else {
                CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "[properties    ]  ", "launcher file not found");
                // On every failure path the instance thread state is set to 4 and notify is called
                // under the state's lock, so a thread waiting on that object wakes up and sees the
                // error. The lock must be the same object the waiters synchronize on.
                synchronized (threadInterface.getInstanceThreadState()) {
                    threadInterface.getInstanceThreadState().setState((short) 4);
                    threadInterface.getInstanceThreadState().notify();
                }
                return null;
            }
        }

        // get url
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", ". getting the url...");
        try {
            launcherUrl = launcherFile.toURI().toURL();
        } catch (MalformedURLException e) {
            CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "[properties    ]  ", "invalid url");
            synchronized (threadInterface.getInstanceThreadState()) {
                threadInterface.getInstanceThreadState().setState((short) 4);
                threadInterface.getInstanceThreadState().notify();
            }
            return null;
        }

        // get class loader
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", ". getting the class loader from " + launcherUrl + "...");
        URL[] urls = {launcherUrl};
        // The launcher jar gets its own loader whose parent is the context class loader. With the
        // usual parent-first delegation, CLauncher is resolved from the parent, which is what lets
        // the instanceof check below succeed.
        ClassLoader childLoader = URLClassLoader.newInstance(urls, Thread.currentThread().getContextClassLoader());

        // get main class name
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", ". getting main class name...");
        // The main class name is read from the jar at launcherUrl; a null result is treated as a
        // failure.
        String main = CUtils.getMainClassName(launcherUrl);
        if (main == null) {
            CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "[properties    ]  ", "couldn't get main");
            synchronized (threadInterface.getInstanceThreadState()) {
                threadInterface.getInstanceThreadState().setState((short) 4);
                threadInterface.getInstanceThreadState().notify();
            }
            return null;
        }

        // get main
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", ". loading main class " + main + "...");
        Class<?> loadedMyClass;
        try {
            loadedMyClass = (Class<?>) childLoader.loadClass(main);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "[properties    ]  ", "couldn't load main");
            synchronized (threadInterface.getInstanceThreadState()) {
                threadInterface.getInstanceThreadState().setState((short) 4);
                threadInterface.getInstanceThreadState().notify();
            }
            return null;
        }

        // instanciate main class
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", ". instanciating main class...");
        Object object;
        try {
            // newInstance needs a public no-argument constructor. Other exceptions it may throw
            // are not caught here.
            object = loadedMyClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "[properties    ]  ", "couldn't instanciate main");
            synchronized (threadInterface.getInstanceThreadState()) {
                threadInterface.getInstanceThreadState().setState((short) 4);
                threadInterface.getInstanceThreadState().notify();
            }
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "[properties    ]  ", "couldn't instanciate main");
            synchronized (threadInterface.getInstanceThreadState()) {
                threadInterface.getInstanceThreadState().setState((short) 4);
                threadInterface.getInstanceThreadState().notify();
            }
            return null;
        }

        // try cast as class launcher
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", ". checking if it is a launcher...");
        if (object instanceof CLauncher) {
            launcher = (CLauncher) object;
            return launcher;
        } else {
            // A class that loads but does not extend CLauncher returns null without changing the
            // thread state, unlike the failures above.
            return null;
        }
    }

    /**
     * This method is used to finalize the session by consolidating the results
     * of all tests that have no stored result yet.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param testVector is the vector of CTestExecution objects.
     * @param testsResults is the hashmap of the tests results already stored.
     */
    public static void finalizeSession_REST(int sessionId, int instanceId, Vector testVector, HashMap testsResults) {
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "finalizing session...");
        for (int i = 0; i < testVector.size(); i++) {
            int testId = ((CTestExecution) testVector.get(i)).getId();
            // Only tests with no result recorded in testsResults are consolidated. The
            // consolidated value is printed but not added to testsResults.
            if (!testsResults.keySet().contains(testId)) {
                short consolidatedTestResult = RestTestDatabase.consolidateTestResult("" + sessionId, "" + instanceId, "" + testId);
                System.out.println("- - - - - test consolidation result = " + MentionParser.resultToText(consolidatedTestResult));
            }
        }
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "finalization complete");
    }

    /**
     * This method is used to create a default testcase for each test that has
     * none, if the launcher requires it.
     *
     * @param testVector is the vector of CTestExecution objects.
     * @param launcher is the launcher.
     * @param launcherJarName is the launcher name.
     * @param session is the instance session.
     *
     * @return a vector of new testcase ids.
     */
    public static Vector createMissingTestcases_REST(Vector testVector, CLauncher launcher, String launcherJarName, IInstanceSession session) {
        StringBuffer stringBuffer;
        int testId;
        Vector testcaseVector;
        int testcaseExecutionId;

        Vector newTestcaseIds = new Vector();

        // create test cases if flagged in launcher
        if (testVector.size() > 0) {
            for (int i = 0; i < testVector.size(); i++) {
                testId = ((CTestExecution) testVector.get(i)).getId();
                CTraceUtils.trace((short) 4, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "checking test " + testId + "...");
                int testcaseVectorSize = 0;
                testcaseVector = ((CTestExecution) testVector.get(i)).getTestcaseExecutionVector();
                if (testcaseVector != null) {
                    testcaseVectorSize = testcaseVector.size();
                }
                // A default testcase is created only for a test without testcases, and only when
                // the launcher asks for one. The returned vector holds one new id per such test,
                // and is empty otherwise.
                if (testcaseVectorSize == 0 && launcher.getDefaultTestcaseMustBeCreated()) {
                    CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "inserting default test case...");

                    // create steps stringbuffer
                    stringBuffer = new StringBuffer();
                    // Form items are given by numeric id. The description text under id 3 and the
                    // steps XML under id 50 must match the values put into the local session maps
                    // below, or the server copy and the local copy differ.
                    stringBuffer.append("{");
                    stringBuffer.append("\t\"form\": {");
                    stringBuffer.append("\t\t\"formItem\": [");
                    stringBuffer.append("\t\t\t{");
                    stringBuffer.append("\t\t\t\t\"id\": 0,");
                    stringBuffer.append("\t\t\t\t\"value\": 0");
                    stringBuffer.append("\t\t\t},");
                    stringBuffer.append("\t\t\t{");
                    stringBuffer.append("\t\t\t\t\"id\": 1,");
                    stringBuffer.append("\t\t\t\t\"value\": \"default\"");
                    stringBuffer.append("\t\t\t},");
                    stringBuffer.append("\t\t\t{");
                    stringBuffer.append("\t\t\t\t\"id\": 3,");
                    stringBuffer.append("\t\t\t\t\"content\": \"" + CTextUtils.escapeJsonValue("[This testcase has been automatically generated by the launcher \"" + launcherJarName + "\"]") + "\"");
                    stringBuffer.append("\t\t\t},");
                    stringBuffer.append("\t\t\t{");
                    stringBuffer.append("\t\t\t\t\"id\": 5,");
                    stringBuffer.append("\t\t\t\t\"value\": false");
                    stringBuffer.append("\t\t\t},");
                    stringBuffer.append("\t\t\t{");
                    stringBuffer.append("\t\t\t\t\"id\": 2,");
                    stringBuffer.append("\t\t\t\t\"value\": true");
                    stringBuffer.append("\t\t\t},");
                    stringBuffer.append("\t\t\t{");
                    stringBuffer.append("\t\t\t\t\"id\": 4,");
                    stringBuffer.append("\t\t\t\t\"value\": \"\"");
                    stringBuffer.append("\t\t\t},");
                    stringBuffer.append("\t\t\t{");
                    stringBuffer.append("\t\t\t\t\"id\": 50,");
                    stringBuffer.append("\t\t\t\t\"value\": \"<object type=\\\"root\\\"></object>\"");
                    stringBuffer.append("\t\t\t}");
                    stringBuffer.append("\t\t]");
                    stringBuffer.append("\t  }");
                    stringBuffer.append("}");

                    // store test case
                    testcaseExecutionId = RestTestDatabase.createTestcase("" + testId, stringBuffer.toString());
                    // The new id is added to the test's execution vector, to the description,
                    // steps and editor-type maps (editor type 2), and to the test's testcase id
                    // list. It also gets a default result with status 0 and an empty step array,
                    // so later consolidation finds a row for it.
                    newTestcaseIds.add(testcaseExecutionId);

                    // add to the vector
                    testcaseVector.add(new CTestcaseExecution(testcaseExecutionId, "default", 0, true, false));

                    // add to the local structures
                    session.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseDescriptionLinkedHashMap().put(testcaseExecutionId, "[This testcase has been automatically generated by the launcher \"" + launcherJarName + "\"]");
                    session.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseStepsLinkedHashMap().put(testcaseExecutionId, "<object type=\"root\"></object>");
                    session.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseEditorTypeLinkedHashMap().put(testcaseExecutionId, (short) 2);
                    ((Vector) session.getAgentSession().getCategorySession().getCategorySessionData().getTestIdTestcaseIdVectorHashmap().get(testId)).add(testcaseExecutionId);

                    // store a default test case result
                    RestTestDatabase.insertTestcaseResult("" + session.getAgentSession().getCategorySession().getGlobalSession().getCampaignSessionId(), "" + testcaseExecutionId, "" + session.getInstanceSessionData().getInstanceId(), "0", "{\"step\": []}", "" + CCalendarUtils.getTimezonedInstance().getTimeInMillis());
                }
            }
        }

        return newTestcaseIds;
    }

    /**
     * This method is used to build a test case failure report.
     *
     * @param launcher is the launcher used during the run.
     * @param testcaseId is the testcase execution id.
     * @param testcaseIndex is the execution index of the testcase.
     * @param testcaseName is the name of the testcase.
     * @param testcaseDescription is the testcase description.
     * @param sessionName is the name of the campaign session.
     * @param paramVector is the parameters vector.
     * @param returnStatus is the testcase run return status.
     * @return the html report.
     */
    public static String buildTestcaseFailureReport(
        CLauncher launcher, int testcaseId, int testcaseIndex, String testcaseName, String testcaseDescription, String sessionName, Vector paramVector, CReturnStatus returnStatus) {
        // The fragment has no enclosing element, so the caller must wrap it. Names, description,
        // session name, timestamps and step texts are attribute-escaped; step, check and message
        // text go through pseudoHtmlToHtml first.
        StringBuffer resultHtmlFragment = new StringBuffer();

        // write testcase
        resultHtmlFragment.append("<id>TC_" + testcaseId + "</id>");
        resultHtmlFragment.append("<index>" + (testcaseIndex) + "</index>");
        resultHtmlFragment.append("<name>" + CTextUtils.escapeAttributeString(testcaseName) + "</name>");
        resultHtmlFragment.append("<additionalInfo>" + CTextUtils.escapeAttributeString(testcaseDescription) + "</additionalInfo>");
        resultHtmlFragment.append("<sessionName>" + CTextUtils.escapeAttributeString(sessionName) + "</sessionName>");

        for (int paramIndex = 0; paramIndex < paramVector.size(); paramIndex++) {
            CTestcaseParam param = (CTestcaseParam) paramVector.get(paramIndex);
            resultHtmlFragment.append("<param name=\"" + CTextUtils.escapeAttributeString(param.getName()) + "\">" + CTextUtils.escapeAttributeString(String.valueOf(param.getValue())) + "</param>");
        }

        // write status
        resultHtmlFragment.append("<result>" + returnStatus.getResult() + "</result>");

        // write steps
        Vector executionStepVector = returnStatus.getExecutionSteps();
        // One executionStep element is written per step, in order; the step message becomes the
        // element body.
        for (int i = 0; i < executionStepVector.size(); i++) {
            CExecutionStep executionStep = (CExecutionStep) executionStepVector.get(i);
            resultHtmlFragment.append("<executionStep ");
            resultHtmlFragment.append("timestamp=\"" + CTextUtils.escapeAttributeString(executionStep.getTimestamp()) + "\" ");
            resultHtmlFragment.append("result=\"" + executionStep.getResult() + "\" ");
            resultHtmlFragment.append("step=\"" + CTextUtils.escapeAttributeString(CConversionUtils.pseudoHtmlToHtml(executionStep.getStep(), false, false, false)) + "\" ");
            resultHtmlFragment.append("check=\"" + CTextUtils.escapeAttributeString(CConversionUtils.pseudoHtmlToHtml(executionStep.getCheck(), false, false, false)) + "\" ");

            // message
            resultHtmlFragment.append(">");
            resultHtmlFragment.append(CTextUtils.escapeAttributeString(CConversionUtils.pseudoHtmlToHtml(executionStep.getMessage(), false, false, false)));
            resultHtmlFragment.append("</executionStep>");
        }

        return resultHtmlFragment.toString();
    }

    /**
     * This method is used to retrieve all parents.
     *
     * @param testcaseIdIdArrayHashMap is the hashmap between testcase and test
     * ids.
     * @param allParents is the arraylist of all parents to fill recursively.
     * @param testId is the testcase to get the parent of.
     */
    public static void getRecursivelyAllParents(HashMap testcaseIdIdArrayHashMap, ArrayList allParents, int testId) {
        CTraceUtils.trace((short) 4, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "getRecursivelyAllParents() parents=" + allParents + " test=" + testId);
        try {
            // A test with no entry in the map, or a failed cast, throws here. The catch below ends
            // that branch quietly, so such a test simply adds no parents.
            ArrayList parents = ((CIdArrayDescriptor) testcaseIdIdArrayHashMap.get(testId)).idArray;
            for (int i = 0; i < parents.size(); i++) {
                int currentId = (Integer) parents.get(i);
                // Ids already collected and the test itself are skipped. This keeps cyclic parent
                // links from recursing forever and keeps allParents free of duplicates.
                if (!allParents.contains(currentId) && currentId != testId) {
                    allParents.add(currentId);
                    getRecursivelyAllParents(testcaseIdIdArrayHashMap, allParents, currentId);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * This method is used to skip test due to failure dependency.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param testId is the test to skip.
     * @param testStatus is the test status.
     * @param cTestExecution is the test execution object.
     * @param launcher is the launcher.
     * @param testsResults is the hashmap to store tests results. It is
     * automatically filled by this method.
     */
    public static void skipTest_REST(int sessionId, int instanceId, int testId, short testStatus, CTestExecution cTestExecution, CLauncher launcher, HashMap testsResults) {
        CTraceUtils.trace((short) 2, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "skipTest()");

        Vector testcaseExecutionVector = cTestExecution.getTestcaseExecutionVector();
        Vector executionSteps;

        int result;
        // Test status 2 propagates as 2 to every testcase; any other status stores 0. All
        // testcases share one timestamp.
        if (testStatus == 2) {
            result = 2;
        } else {
            result = 0;
        }
        long currentTimestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();

        // insert testcase result
        for (int j = 0; j < testcaseExecutionVector.size(); j++) {
            int testcaseId = ((CTestcaseExecution) testcaseExecutionVector.elementAt(j)).getId();
            executionSteps = new Vector();
            // isLastTestcaseOfTest is false, so no attachments are uploaded. Every call still
            // consolidates the test result and records it in testsResults.
            executionSteps.add(new CExecutionStep((short) result, "Skipped (dependencies)"));

            // store testcase result
            updateTestcaseResult_REST(sessionId, instanceId, launcher, new CReturnStatus((short) result, executionSteps), currentTimestamp, testId, testcaseId, false, testsResults);
        }

    }

    /**
     * This method is used to check if a test is compatible with a session in
     * regards to the asset requirement rules.
     *
     * @param assetIdVectorOfTest is the vector of test asset ids.
     * @param sessionAssetIdVector is the vector of session asset ids.
     * @param assetRule is the test asset rule.
     *
     * @return true if the test is executable.
     */
    public static boolean isTestExecutableInRegardsToAssetRules(ArrayList assetIdVectorOfTest, ArrayList sessionAssetIdVector, short assetRule) {
        boolean result;

        // Rules 1 and 2 are judged from the test's assets, rules 3 and 4 from the session's. For
        // example, with test assets {1,2} and session assets {2}: rule 1 passes (2 is shared),
        // rule 2 fails (1 is missing), rule 3 passes and rule 4 passes.
        switch (assetRule) {
            case 1:
                // A test that requires no assets always passes rule 1 and rule 2.
                if (assetIdVectorOfTest.size() == 0) {
                    result = true;
                } else {
                    result = false;
                    for (int i = 0; i < assetIdVectorOfTest.size(); i++) {
                        if (sessionAssetIdVector.contains(assetIdVectorOfTest.get(i))) {
                            result = true;
                            break;
                        }
                    }
                }
                break;

            case 2:
                if (assetIdVectorOfTest.size() == 0) {
                    result = true;
                } else {
                    result = sessionAssetIdVector.containsAll(assetIdVectorOfTest);
                }
                break;

            case 3:
                // A session without assets always passes rule 3 and rule 4.
                if (sessionAssetIdVector.size() == 0) {
                    result = true;
                } else {
                    result = false;
                    for (int i = 0; i < sessionAssetIdVector.size(); i++) {
                        if (assetIdVectorOfTest.contains(sessionAssetIdVector.get(i))) {
                            result = true;
                            break;
                        }
                    }
                }
                break;

            case 4:
                if (sessionAssetIdVector.size() == 0) {
                    result = true;
                } else {
                    result = assetIdVectorOfTest.containsAll(sessionAssetIdVector);
                }
                break;

            // Unknown rule values are treated as executable.
            default:
                // not implemented, so just allow it
                result = true;
        }

        return result;
    }

    /**
     * This method is used to check if a category is a manual category.
     *
     * @param categoryId is the category id to check.
     * @param categoryVector is the category vector.
     * @return true if it is a manual category.
     */
    public static boolean isAManualCategory(int categoryId, Vector categoryVector) {
        boolean isAManualCategory = false;

        for (int i = 0; i < categoryVector.size(); i++) {
            CCategory category = (CCategory) categoryVector.get(i);
            // The first category with a matching id decides, and the loop stops there. An unknown
            // category id gives false, as does a jar name outside the five listed below.
            if (category.getCategoryId() == categoryId) {
                String jarName = category.getJarName();
                if (jarName.equals("tabular_manual.jar") || jarName.equals("tabular_step_manual.jar") || jarName.equals("tree_step_manual.jar") || jarName.equals("manual.jar") || jarName.equals("simple_manual.jar")) {
                    isAManualCategory = true;
                } else {
                    isAManualCategory = false;
                }

                // return result
                break;
            }
        }

        return isAManualCategory;
    }

    /**
     * This method is used to pre-set testcases and tests results from ready for
     * flags and asset rules.
     *
     * @param campaignSessionId is the campaign session id.
     * @param categoryVector is the vector of categories.
     * @param testAssetVector is the vector of session assets.
     */
    public static void presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(int campaignSessionId, Vector categoryVector, Vector testAssetVector) {
        presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(campaignSessionId, categoryVector, testAssetVector, new Vector());
    }

    /**
     * This method is used to pre-set testcases and tests results from ready for
     * flags and asset rules.
     *
     * @param campaignSessionId is the campaign session id.
     * @param categoryVector is the vector of categories.
     * @param testAssetVector is the vector of session assets.
     * @param agentIdVector is the vector of agent ids.
     */
    public static void presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(int campaignSessionId, Vector categoryVector, Vector testAssetVector, Vector agentIdVector) {
        presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(campaignSessionId, categoryVector, testAssetVector, agentIdVector, ForcingTypes.AUTO);
    }

    /**
     * This method is used to pre-set testcases and tests results from ready for
     * flags and asset rules.
     *
     * @param campaignSessionId is the campaign session id.
     * @param categoryVector is the vector of categories.
     * @param testAssetVector is the vector of session assets.
     * @param agentIdVector is the vector of agent ids.
     * @param forcingType is the forcing type.
     */
    public static void presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(int campaignSessionId, Vector categoryVector, Vector testAssetVector, Vector agentIdVector, short forcingType) {
        // Defaults used by the shorter overloads: no agent restriction, forcingType AUTO, no
        // forced testcases, and singleInstanceId -1 (no single instance).
        presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(campaignSessionId, categoryVector, testAssetVector, agentIdVector, forcingType, new HashMap(), -1);
    }

    /**
     * This method is used to pre-set testcases and tests results from ready for
     * flags and asset rules.
     *
     * @param campaignSessionId is the campaign session id.
     * @param categoryVector is the vector of categories.
     * @param testAssetVector is the vector of session assets.
     * @param agentIdVector is the vector of agent ids.
     * @param forcingType is the forcing type.
     * @param testcasesForcedComments is the hashmap containing the forced
     * status and the original testcase comments when forcing.
     * @param singleInstanceId is the instance id, or -1 if unknown or not used
     * due to clustering.
     */
    public static void presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(int campaignSessionId, Vector categoryVector, Vector testAssetVector, Vector agentIdVector, short forcingType,
            HashMap testcasesForcedComments, int singleInstanceId) {
        // Order of work: load step XML if every step must start as NOT_EXECUTED, sort testcases by
        // forcing and readiness, apply asset rules, preset testcase results, then overwrite test
        // results. The asset pass must come after the sorting pass because it removes testcases
        // from the lists that pass fills.
        System.out.println("- - - presetTestcasesAndTestsResultFromReadyForFlagsAndAssets");
        System.out.println("- - - - campaignSessionId              = " + campaignSessionId);
        System.out.println("- - - - categoryVector                 = " + categoryVector);
        System.out.println("- - - - sessionAssetVector             = " + testAssetVector);
        System.out.println("- - - - agentIds                       = " + agentIdVector);
        System.out.println("- - - - forcingType                    = " + forcingType);

        Vector testcasesReadyForManualRurnNotExecutable = new Vector();
        Vector testcasesReadyForAutomatedRunNotExecutable = new Vector();
        Vector testcasesMissingAssetsNotExecutable = new Vector();
        Vector testcasesForcedSuccess = new Vector();
        Vector testcasesForcedFailure = new Vector();
        Vector testcasesForcedIndefinite = new Vector();
        Vector testcasesForcedNotExecutable = new Vector();
        Vector testcasesNotExecuted = new Vector();
        HashMap testcasesForcedOriginalComments = new HashMap();

        HashSet testIdsToConsolidateTestResult = new HashSet();

        HashMap testIdTestcaseIdArrayHashtable = new HashMap();
        HashMap testsWithResultChanges = new HashMap();
        LinkedHashMap steps = new LinkedHashMap();

        // get step hashtable
        if (AppContext.SERVER_CONFIG.isEverySingleStepInitializedToNotExecuted()) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "searching for all testcase's steps...");

            // The filter selects every testcase of every test in the campaign behind this session.
            // It is passed to loadTestcaseSteps, which fills steps keyed by testcase id.
            String query = "table_case.case_id IN (SELECT case_id FROM table_sess, table_test_camp, table_case WHERE campaign_session_id=" + campaignSessionId
                    + " AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id) ";
            DataAccess.queryStore().loadTestcaseSteps(query, steps);
            System.err.println("- - - - getTestcase_Hashtable: " + steps);
        }

        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "getting all testcases and tests with their readyFor flags...");
        String sessionXmlPlan = DataAccess.queryStore().getSessionTestcasesXml("" + campaignSessionId, false);
        Document sessionXmlDocument = CXmlDocumentFactory.createXMLDoc(sessionXmlPlan);
        NodeList testcaseNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(sessionXmlDocument, "//testcase");
        for (int i = 0; i < testcaseNodeList.getLength(); i++) {
            NamedNodeMap namedNodeMap = testcaseNodeList.item(i).getAttributes();
            int testcaseId = Integer.parseInt(namedNodeMap.getNamedItem("id").getNodeValue());
            int testId = Integer.parseInt(namedNodeMap.getNamedItem("testId").getNodeValue());
            int categoryId = Integer.parseInt(namedNodeMap.getNamedItem("categoryId").getNodeValue());
            // A flag is true only when the attribute is exactly "1". A missing attribute throws
            // instead of defaulting to false.
            boolean readyForAutomatedRun = namedNodeMap.getNamedItem("devCompleted").getNodeValue().equals("1");
            boolean readyForManualRun = namedNodeMap.getNamedItem("authCompleted").getNodeValue().equals("1");
            System.out.println(" - - -> testcase:" + testcaseId + "  testId=" + testId + "  categoryId=" + categoryId + "  readyForAutomatedRun:" + readyForAutomatedRun + "  readyForManualRun:" + readyForManualRun);

            // filter out testcases that are not ready for automated or manual run, and that are not forced to success/failure/indefinite/notexecutable
            if (testsWithResultChanges.get(testId) == null) {
                // Every test seen gets a status vector, so the later lookups by testId are safe
                // for tests that had no forcing or readiness change.
                testsWithResultChanges.put(testId, new Vector());
            }

            // add all testcase ids to testId_TestcaseIdArray hashtable
            if (testIdTestcaseIdArrayHashtable.get(testId) == null) {
                testIdTestcaseIdArrayHashtable.put(testId, new Vector());
            }
            // A testcase id is recorded once per test, even if the session XML lists it more than
            // once.
            if (!((Vector) testIdTestcaseIdArrayHashtable.get(testId)).contains(testcaseId)) {
                ((Vector) testIdTestcaseIdArrayHashtable.get(testId)).add(testcaseId);
            }

            // if testcase is forced to success/failure/indefinite/notexecutable
            if (testcasesForcedComments.containsKey(testcaseId)) {
                // forceInfo carries the forced status in id and the comment to restore in name.
                // Values 1 to 4 pick a preset list. Any other value is still recorded with its
                // comment and counted in the test's status vector, but no testcase result is
                // preset for it.
                CNameAndIdDescriptor forceInfo = (CNameAndIdDescriptor) testcasesForcedComments.get(testcaseId);
                short forcedCount = (short) forceInfo.id;
                String originalComment = forceInfo.name;
                switch (forcedCount) {
                    case 1:
                        testcasesForcedSuccess.add(testcaseId);
                        break;

                    case 2:
                        testcasesForcedFailure.add(testcaseId);
                        break;

                    case 3:
                        testcasesForcedIndefinite.add(testcaseId);
                        break;

                    case 4:
                        testcasesForcedNotExecutable.add(testcaseId);
                        break;

                    default:
                        break;
                }

                testcasesForcedOriginalComments.put(testcaseId, originalComment);
                ((Vector) testsWithResultChanges.get(testId)).add(forcedCount);

                // add test to consolidate
                testIdsToConsolidateTestResult.add(testId);
            } else // if not ready for manual/auto run
             if ((isAManualCategory(categoryId, categoryVector)) || (forcingType == ForcingTypes.NONE)) {
                    // Manual categories, and every category when forcingType is NONE, are judged
                    // on the manual-run flag; the other branch uses the automated-run flag. A
                    // ready testcase counts as NOT_EXECUTED (0) and does not put its test on the
                    // consolidation list.
                    if (readyForManualRun == false) {
                        testcasesReadyForManualRurnNotExecutable.add(testcaseId);
                        ((Vector) testsWithResultChanges.get(testId)).add((short) 4);

                        // add test to consolidate
                        testIdsToConsolidateTestResult.add(testId);
                    } else {
                        testcasesNotExecuted.add(testcaseId);
                        ((Vector) testsWithResultChanges.get(testId)).add((short) 0);
                    }
                } else {
                    if (readyForAutomatedRun == false) {
                        testcasesReadyForAutomatedRunNotExecutable.add(testcaseId);
                        ((Vector) testsWithResultChanges.get(testId)).add((short) 4);

                        // add test to consolidate
                        testIdsToConsolidateTestResult.add(testId);
                    } else {
                        testcasesNotExecuted.add(testcaseId);
                        ((Vector) testsWithResultChanges.get(testId)).add((short) 0);
                    }
                }
        }

        // get all tests with asset rule and asset vector
        HashMap test_AssetRule_Hashtable = new HashMap();
        HashMap test_AssetIdArray_Hashtable = new HashMap();
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "getting all tests with asset rule and assets...");
        sessionXmlDocument = CXmlDocumentFactory.createXMLDoc(DataAccess.queryStore().getSessionTestsXml("" + campaignSessionId, false));
        NodeList testNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(sessionXmlDocument, "//test");
        for (int i = 0; i < testNodeList.getLength(); i++) {
            NamedNodeMap namedNodeMap = testNodeList.item(i).getAttributes();
            int testId = Integer.parseInt(namedNodeMap.getNamedItem("id").getNodeValue());
            short assetRule = Short.parseShort(namedNodeMap.getNamedItem("assetRule").getNodeValue());
            int assetId = Integer.parseInt(namedNodeMap.getNamedItem("assetId").getNodeValue());

            // The XML has one test node per asset of a test. Each node adds its assetId, but the
            // rule is taken from the first node seen for that test.
            if (test_AssetRule_Hashtable.get(testId) == null) {
                test_AssetRule_Hashtable.put(testId, assetRule);
            }
            if (test_AssetIdArray_Hashtable.get(testId) == null) {
                test_AssetIdArray_Hashtable.put(testId, new Vector());
            }
            ((Vector) test_AssetIdArray_Hashtable.get(testId)).add(assetId);
        }

        // check asset rules to see which test(s) should not get executed.
        Iterator keySetIterator = test_AssetRule_Hashtable.keySet().iterator();
        // The asset check runs after the readiness and forcing pass on purpose: a failed asset
        // rule overrides forced statuses and readiness flags alike.
        while (keySetIterator.hasNext()) {
            int testId = (int) keySetIterator.next();
            // Both arguments are copied into fresh ArrayLists because the rule check takes
            // ArrayList while these values are held as Vector. A null session asset vector is
            // treated as an empty one.
            boolean testMustBeExecuted = CRunUtils.isTestExecutableInRegardsToAssetRules(
                    test_AssetIdArray_Hashtable != null ? new ArrayList((Vector) test_AssetIdArray_Hashtable.get(testId)) : new ArrayList(),
                    testAssetVector != null ? new ArrayList(testAssetVector) : new ArrayList(),
                    (short) test_AssetRule_Hashtable.get(testId));

            // check all assets
            if (!testMustBeExecuted) {
                // The test's vector is replaced, not appended to. This drops any readiness or
                // forced statuses gathered earlier for its testcases, so a test that fails its
                // asset rule consolidates from NOT_EXECUTABLE (4) entries only.
                testsWithResultChanges.put(testId, new Vector());

                Vector testcaseIdsOfTest = testIdTestcaseIdArrayHashtable.get(testId) != null ? ((Vector) testIdTestcaseIdArrayHashtable.get(testId)) : new Vector();
                // Each testcase of the failing test is moved out of whichever list the first pass
                // put it in and into the missing-assets list. A testcase sits in only one list, so
                // the else-if chain removes at most one entry and a later preset never stores two
                // statuses for it.
                for (int testcaseIndex = 0; testcaseIndex < testcaseIdsOfTest.size(); testcaseIndex++) {
                    int currentTestcaseId = (int) testcaseIdsOfTest.get(testcaseIndex);
                    ((Vector) testsWithResultChanges.get(testId)).add((short) 4);
                    if (testcasesReadyForManualRurnNotExecutable.contains(currentTestcaseId)) {
                        testcasesReadyForManualRurnNotExecutable.removeElement(currentTestcaseId);
                    } else if (testcasesReadyForAutomatedRunNotExecutable.contains(currentTestcaseId)) {
                        testcasesReadyForAutomatedRunNotExecutable.removeElement(currentTestcaseId);
                    } else if (testcasesForcedSuccess.contains(currentTestcaseId)) {
                        testcasesForcedSuccess.removeElement(currentTestcaseId);
                    } else if (testcasesForcedFailure.contains(currentTestcaseId)) {
                        testcasesForcedFailure.removeElement(currentTestcaseId);
                    } else if (testcasesForcedIndefinite.contains(currentTestcaseId)) {
                        testcasesForcedIndefinite.removeElement(currentTestcaseId);
                    } else if (testcasesForcedNotExecutable.contains(currentTestcaseId)) {
                        testcasesForcedNotExecutable.removeElement(currentTestcaseId);
                    } else if (testcasesNotExecuted.contains(currentTestcaseId)) {
                        testcasesNotExecuted.removeElement(currentTestcaseId);
                    }
                    testcasesMissingAssetsNotExecutable.add(currentTestcaseId);
                }

                // add test to consolidate
                testIdsToConsolidateTestResult.add(testId);
            }
        }

        System.err.println("- - - - - - notReadyForManualRunNotExecutabletestcases     : " + testcasesReadyForManualRurnNotExecutable);
        System.err.println("- - - - - - notReadyForAutomatedRunNotExecutabletestcases  : " + testcasesReadyForAutomatedRunNotExecutable);
        System.err.println("- - - - - - missingAssetsNotExecutabletestcases            : " + testcasesMissingAssetsNotExecutable);
        System.err.println("- - - - - - forcedSuccessTestcases                         : " + testcasesForcedSuccess);
        System.err.println("- - - - - - forcedFailureTestcases                         : " + testcasesForcedFailure);
        System.err.println("- - - - - - forcedIndefiniteTestcases                      : " + testcasesForcedIndefinite);
        System.err.println("- - - - - - forcedNotExecutableTestcases                   : " + testcasesForcedNotExecutable);
        System.err.println("- - - - - - notExecutedtestcases                           : " + testcasesNotExecuted);
        System.err.println("- - - - - - forcedTestcasesOriginalComments                : " + testcasesForcedOriginalComments);

        // store results
        long currentTimestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();

        // pre-set testcases not ready for manual run
        if (testcasesReadyForManualRurnNotExecutable.size() > 0) {
            // A non-empty agent list limits the preset to instances on those agents; otherwise all
            // instances of the session are preset.
            if (agentIdVector != null && agentIdVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesReadyForManualRurnNotExecutable + " with status NOT_EXECUTABLE on all instances on agents " + agentIdVector + " because not ready for manual run...");
                DataAccess.executionStore().presetTestcaseResultsOnAgents(campaignSessionId, testcasesReadyForManualRurnNotExecutable, agentIdVector, (short) 4,
                        "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"4\" message=\""
                        + CTextUtils.escapeAttributeString("Not executable because it is flagged as [u]NOT[/u] \"[b]ready for manual run[/b]\"\nYou can change it from the testcase\'s details.") + "\"/></message>", currentTimestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesReadyForManualRurnNotExecutable + " with status NOT_EXECUTABLE on all instances because not ready for manual run...");
                DataAccess.executionStore().presetTestcaseResults(campaignSessionId, testcasesReadyForManualRurnNotExecutable, (short) 4,
                        "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"4\" message=\""
                        + CTextUtils.escapeAttributeString("Not executable because it is flagged as [u]NOT[/u] \"[b]ready for manual run[/b]\"\nYou can change it from the testcase\'s details.") + "\"/></message>", currentTimestamp);
            }
        }

        // pre-set testcases not ready for automated run
        if (testcasesReadyForAutomatedRunNotExecutable.size() > 0) {
            if (agentIdVector != null && agentIdVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesReadyForAutomatedRunNotExecutable + " with status NOT_EXECUTABLE on all instances on agents " + agentIdVector + " because not ready for automated run...");
                DataAccess.executionStore().presetTestcaseResultsOnAgents(campaignSessionId, testcasesReadyForAutomatedRunNotExecutable, agentIdVector, (short) 4,
                        "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"4\" message=\""
                        + CTextUtils.escapeAttributeString("Not executable because it is flagged as [u]NOT[/u] \"[b]ready for automated run[/b]\"\nYou can change it from the testcase\'s details.") + "\"/></message>", currentTimestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesReadyForAutomatedRunNotExecutable + " with status NOT_EXECUTABLE on all instances because not ready for automated run...");
                DataAccess.executionStore().presetTestcaseResults(campaignSessionId, testcasesReadyForAutomatedRunNotExecutable, (short) 4,
                        "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"4\" message=\""
                        + CTextUtils.escapeAttributeString("Not executable because it is flagged as [u]NOT[/u] \"[b]ready for automated run[/b]\"\nYou can change it from the testcase\'s details.") + "\"/></message>", currentTimestamp);
            }
        }

        // pre-set testcases with missing assets
        if (testcasesMissingAssetsNotExecutable.size() > 0) {
            if (agentIdVector != null && agentIdVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesMissingAssetsNotExecutable + " with status NOT_EXECUTABLE on all instances on agents " + agentIdVector + " because of missing assets...");
                DataAccess.executionStore().presetTestcaseResultsOnAgents(campaignSessionId, testcasesMissingAssetsNotExecutable, agentIdVector, (short) 4,
                        "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"4\" message=\""
                        + CTextUtils.escapeAttributeString("Not executable because the test or the session is [b]missing some required assets[/b]).") + "\"/></message>", currentTimestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesMissingAssetsNotExecutable + " with status NOT_EXECUTABLE on all instances because of missing assets...");
                DataAccess.executionStore().presetTestcaseResults(campaignSessionId, testcasesMissingAssetsNotExecutable, (short) 4,
                        "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"4\" message=\""
                        + CTextUtils.escapeAttributeString("Not executable because the test or the session is [b]missing some required assets[/b]).") + "\"/></message>", currentTimestamp);
            }
        }

        // pre-set testcases with forced success
        if (testcasesForcedSuccess.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesForcedSuccess + " with status SUCCESS because the user requested to keep those...");
            // Forced presets pass the original comments map and singleInstanceId instead of a
            // built message, so the stored comment is the one kept from before forcing.
            DataAccess.executionStore().presetForcedTestcaseResults(campaignSessionId, testcasesForcedSuccess, testcasesForcedOriginalComments, singleInstanceId, (short) 1, currentTimestamp);
        }

        // pre-set testcases with forced failure
        if (testcasesForcedFailure.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesForcedFailure + " with status FAILURE because the user requested to keep those...");
            DataAccess.executionStore().presetForcedTestcaseResults(campaignSessionId, testcasesForcedFailure, testcasesForcedOriginalComments, singleInstanceId, (short) 2, currentTimestamp);
        }

        // pre-set testcases with forced indefinite
        if (testcasesForcedIndefinite.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesForcedIndefinite + " with status INDEFINITE because the user requested to keep those...");
            DataAccess.executionStore().presetForcedTestcaseResults(campaignSessionId, testcasesForcedIndefinite, testcasesForcedOriginalComments, singleInstanceId, (short) 3, currentTimestamp);
        }

        // pre-set testcases with forced not executable
        if (testcasesForcedNotExecutable.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesForcedNotExecutable + " with status NOT_EXECUTABLE because the user requested to keep those...");
            DataAccess.executionStore().presetForcedTestcaseResults(campaignSessionId, testcasesForcedNotExecutable, testcasesForcedOriginalComments, singleInstanceId, (short) 4, currentTimestamp);
        }

        // pre-set testcases not executed with default status
        if (testcasesNotExecuted.size() > 0 && AppContext.SERVER_CONFIG.isEverySingleStepInitializedToNotExecuted() && steps.size() > 0) {
            System.out.println("- - - - EverySingleStepInitializedToNotExecuted");
            for (int i = 0; i < testcasesNotExecuted.size(); i++) {
                int testcaseId = (int) testcasesNotExecuted.get(i);
                Vector executionSteps = new Vector();
                Vector descriptionArrayList = new Vector();
                Vector checksArrayList = new Vector();
                if (steps.get(testcaseId) != null) {
                    System.err.println("             steps          = " + (String) steps.get(testcaseId));
                    retrieveStepsAndCheckDescriptionsFromXmlSteps((String) steps.get(testcaseId), descriptionArrayList, checksArrayList);
                    System.err.println("             descriptions   = " + descriptionArrayList);
                    System.err.println("             checks         = " + checksArrayList);
                }

                    if (descriptionArrayList.size() > 0) {
                        // create the sequence of execution steps
                        for (int k = 0; k < descriptionArrayList.size(); k++) {
                            // descriptions and checks are filled in step, so index k of one
                            // matches index k of the other.
                            executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, (String) descriptionArrayList.get(k), (String) checksArrayList.get(k), ""));
                        }
                    } else {
                        // With no step nodes, a single blank step is stored so the message still
                        // holds one entry.
                        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, ""));
                    }
                    System.err.println("- - - -  executionSteps = " + executionSteps);

                    // build the XML message
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(StepXmlBuilder.getHeader());
                    for (int j = 0; j < executionSteps.size(); j++) {
                        stringBuffer.append(StepXmlBuilder.toXml((CExecutionStep) executionSteps.elementAt(j)));
                    }
                    stringBuffer.append(StepXmlBuilder.getFooter());

                    // store the not executed result
                    Vector singleTestcaseIdVector = new Vector();
                    singleTestcaseIdVector.add(testcaseId);
                    // Each testcase is preset on its own here because each has its own step
                    // message. Because the step messages are built per testcase, the bulk call
                    // shape with one shared message does not fit.
                    if (agentIdVector != null && agentIdVector.size() > 0) {
                        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesNotExecuted + " with default status NOT_EXECUTED on all instances on agents " + agentIdVector + "...");
                        DataAccess.executionStore().presetTestcaseResultsOnAgents(campaignSessionId, singleTestcaseIdVector, agentIdVector, (short) 0, stringBuffer.toString(), currentTimestamp);
                    } else {
                        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesNotExecuted + " with default status NOT_EXECUTED on all instances...");
                        DataAccess.executionStore().presetTestcaseResults(campaignSessionId, singleTestcaseIdVector, (short) 0, stringBuffer.toString(), currentTimestamp);
                    }
            }

        } // pre-set testcases not executed with instance only (local single instance case)
        else if (singleInstanceId > 0) {
            // A known single instance takes priority over the agent list for NOT_EXECUTED
            // testcases. The not-executable and forced presets above do not look at
            // singleInstanceId.
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesNotExecuted + " with default status NOT_EXECUTED on instance " + singleInstanceId + "...");
            DataAccess.executionStore().presetTestcaseResultsOnInstance(campaignSessionId, testcasesNotExecuted, (short) 0, "<message></message>", currentTimestamp, singleInstanceId);
        } // pre-set testcases not executed with clustering
        else if (agentIdVector != null && agentIdVector.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesNotExecuted + " with default status NOT_EXECUTED on all instances on agents " + agentIdVector + "...");
            DataAccess.executionStore().presetTestcaseResultsOnAgents(campaignSessionId, testcasesNotExecuted, agentIdVector, (short) 0, "<message></message>", currentTimestamp);
        } // pre-set testcases not executed
        else {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcasesNotExecuted + " with default status NOT_EXECUTED on all instances...");
            DataAccess.executionStore().presetTestcaseResults(campaignSessionId, testcasesNotExecuted, (short) 0, "<message></message>", currentTimestamp);
        }

        // set/overwrite test results (on all instances)
        Vector testIdsResultSuccess = new Vector();
        Vector testIdsResultFail = new Vector();
        Vector testIdsResultUnknown = new Vector();
        Vector testIdsResultNotExecutable = new Vector();
        Vector testIdsResultNotExecuted = new Vector();

        // build lists that will change the test results
        Iterator iterator = testIdsToConsolidateTestResult.iterator();
        // Only tests touched by forcing, readiness or asset rules are consolidated here. Their
        // status vectors are turned into one test status.
        while (iterator.hasNext()) {
            int testId = (int) iterator.next();

            // get testcase results of the test
            Vector testcaseStatusVector = (Vector) testsWithResultChanges.get(testId);

            // calculate test status according to results of the testcases
            short testStatus = CLauncherUtils.testcasesResultsToTestResult(testcaseStatusVector.iterator(), AppContext.SERVER_CONFIG.notExecutableSignificantResultInTestcases);

            // add testId to the appropriate updating result vector
            if (testStatus == 1) {
                testIdsResultSuccess.add(testId);
            } else if (testStatus == 2) {
                testIdsResultFail.add(testId);
            } else if (testStatus == 6) {
                testIdsResultUnknown.add(testId);
            } else if (testStatus == 4) {
                testIdsResultNotExecutable.add(testId);
            } else {
                // A status other than 1, 2, 6 or 4 leaves the test out of every overwrite list.
                // The loop below then sets it to NOT_EXECUTED.
                System.err.println("unexpected status: " + CUtils.resultToString(testStatus) + " coming from testcase results: " + testsWithResultChanges.get(testId));
            }
        }

        // update tests status, overwritting previous status, if necessary
        if (testIdsResultSuccess.size() > 0) {
            if (agentIdVector != null && agentIdVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwriting tests " + testIdsResultSuccess + " with status SUCCESS on all instances of agents " + agentIdVector + "...");
                DataAccess.executionStore().presetTestResultsOnAgents(campaignSessionId, testIdsResultSuccess, agentIdVector, (short) 1, currentTimestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwriting tests " + testIdsResultSuccess + " with status SUCCESS on all instances...");
                DataAccess.executionStore().presetTestResults(campaignSessionId, testIdsResultSuccess, (short) 1, currentTimestamp);
            }
        }
        if (testIdsResultFail.size() > 0) {
            if (agentIdVector != null && agentIdVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwriting tests " + testIdsResultFail + " with status FAILURE on all instances of agents " + agentIdVector + "...");
                DataAccess.executionStore().presetTestResultsOnAgents(campaignSessionId, testIdsResultFail, agentIdVector, (short) 2, currentTimestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwriting tests " + testIdsResultFail + " with status FAILURE on all instances...");
                DataAccess.executionStore().presetTestResults(campaignSessionId, testIdsResultFail, (short) 2, currentTimestamp);
            }
        }
        if (testIdsResultUnknown.size() > 0) {
            if (agentIdVector != null && agentIdVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwriting tests " + testIdsResultUnknown + " with status UNKNOWN on all instances of agents " + agentIdVector + "...");
                DataAccess.executionStore().presetTestResultsOnAgents(campaignSessionId, testIdsResultUnknown, agentIdVector, (short) 6, currentTimestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwriting tests " + testIdsResultUnknown + " with status UNKNOWN on all instances...");
                DataAccess.executionStore().presetTestResults(campaignSessionId, testIdsResultUnknown, (short) 6, currentTimestamp);
            }
        }
        if (testIdsResultNotExecutable.size() > 0) {
            if (agentIdVector != null && agentIdVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwriting tests " + testIdsResultNotExecutable + " with status NOT_EXECUTABLE on all instances of agents " + agentIdVector + "...");
                DataAccess.executionStore().presetTestResultsOnAgents(campaignSessionId, testIdsResultNotExecutable, agentIdVector, (short) 4, currentTimestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwriting tests " + testIdsResultNotExecutable + " with status NOT_EXECUTABLE on all instances...");
                DataAccess.executionStore().presetTestResults(campaignSessionId, testIdsResultNotExecutable, (short) 4, currentTimestamp);
            }
        }

        // set all other test as not executed
        iterator = testIdTestcaseIdArrayHashtable.keySet().iterator();
        // Every test that has at least one testcase in the session XML, and did not get a
        // consolidated status above, is set to NOT_EXECUTED.
        while (iterator.hasNext()) {
            int testId = (int) iterator.next();

            // don't add them to the not executed list
            if (testIdsResultSuccess.contains(testId) || testIdsResultFail.contains(testId) || testIdsResultUnknown.contains(testId) || testIdsResultNotExecutable.contains(testId)) {
                continue;
            }

            testIdsResultNotExecuted.add(testId);
        }
        if (testIdsResultNotExecuted.size() > 0) {
            // Same target order as for testcases: single instance first, then the listed agents,
            // then all instances.
            if (singleInstanceId > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwritting tests " + testIdsResultNotExecuted + " with status NOT_EXECUTED on instance " + singleInstanceId + "...");
                DataAccess.executionStore().presetTestResultsOnInstance(campaignSessionId, testIdsResultNotExecuted, (short) 0, currentTimestamp, singleInstanceId);
            } else if (agentIdVector != null && agentIdVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwritting tests " + testIdsResultNotExecuted + " with status NOT_EXECUTED on all instances of agents " + agentIdVector + "...");
                DataAccess.executionStore().presetTestResultsOnAgents(campaignSessionId, testIdsResultNotExecuted, agentIdVector, (short) 0, currentTimestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "overwritting tests " + testIdsResultNotExecuted + " with status NOT_EXECUTED on all instances...");
                DataAccess.executionStore().presetTestResults(campaignSessionId, testIdsResultNotExecuted, (short) 0, currentTimestamp);
            }
        }
    }

    /**
     * Presets every testcase of the given tests, then the tests themselves, as NOT_EXECUTED on all
     * instances; agents and single instances are not considered here. The testcase ids come from
     * each test's testcase XML.
     */
    public static void presetTestcasesAndTestsAsNotExecuted(int campaignSessionId, Vector testIdVector) {
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting all tests " + testIdVector + " on session " + campaignSessionId + " as NOT_EXECUTED...");
        long currentTimestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();

        // get testcases
        Vector testcaseIdVector = new Vector();
        for (int i = 0; i < testIdVector.size(); i++) {
            testcaseIdVector.addAll(MentionParser.getIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(DataAccess.queryStore().getTestTestcasesXml("" + testIdVector.get(i))), "//object")));
        }

        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "- tests: " + testIdVector);
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "- testcases: " + testcaseIdVector);

        // get step hashtable
        LinkedHashMap testcaseIdStepsHash = new LinkedHashMap();

        if (AppContext.SERVER_CONFIG.isEverySingleStepInitializedToNotExecuted()) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "searching for all testcase's steps...");
            // The filter is a comma-separated id list, for example "table_case.case_id IN
            // (12,15)".
            String query = "table_case.case_id IN (" + CConversionUtils.vectorToDelimitedString(testcaseIdVector, ",") + ")";
            DataAccess.queryStore().loadTestcaseSteps(query, testcaseIdStepsHash);
        }

        // store testcases as NOT_EXECUTED
        if (testcaseIdVector.size() > 0 && AppContext.SERVER_CONFIG.isEverySingleStepInitializedToNotExecuted() && testcaseIdStepsHash.size() > 0) {
            // for each testcase, add its steps
            for (int i = 0; i < testcaseIdVector.size(); i++) {
                int testcaseId = (int) testcaseIdVector.get(i);
                Vector executionSteps = new Vector();
                Vector descriptionArrayList = new Vector();
                Vector checksArrayList = new Vector();
                // Each testcase gets its own message built from its steps, so the store call is
                // made once per testcase.
                retrieveStepsAndCheckDescriptionsFromXmlSteps((String) testcaseIdStepsHash.get(testcaseId), descriptionArrayList, checksArrayList);
                if (descriptionArrayList.size() > 0) {
                    // create the sequence of execution steps
                    for (int k = 0; k < descriptionArrayList.size(); k++) {
                        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, (String) descriptionArrayList.get(k), (String) checksArrayList.get(k), ""));
                    }
                } else {
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, ""));
                }

                // build the XML message
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(StepXmlBuilder.getHeader());
                for (int j = 0; j < executionSteps.size(); j++) {
                    stringBuffer.append(StepXmlBuilder.toXml((CExecutionStep) executionSteps.elementAt(j)));
                }
                stringBuffer.append(StepXmlBuilder.getFooter());
                CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcaseId + " with default status NOT_EXECUTED on all instances...");
                Vector singleTestcaseIdVector = new Vector();
                singleTestcaseIdVector.add(testcaseId);
                DataAccess.executionStore().presetTestcaseResults(campaignSessionId, singleTestcaseIdVector, (short) 0, stringBuffer.toString(), currentTimestamp);
            }
        } else {
            // Without per-step initialization, or without loaded steps, all testcases are preset
            // in one call with an empty message.
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "presetting testcases " + testcaseIdVector + " with default status NOT_EXECUTED on all instances...");
            DataAccess.executionStore().presetTestcaseResults(campaignSessionId, testcaseIdVector, (short) 0, "<message></message>", currentTimestamp);
        }

        // store tests as NOT_EXECUTED
        if (testIdVector.size() > 0) {
            // Tests are always preset on all instances, whatever happened to their testcases.
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "set tests " + testIdVector + " with status NOT_EXECUTED on all instances...");
            DataAccess.executionStore().presetTestResults(campaignSessionId, testIdVector, (short) 0, currentTimestamp);
        }
    }

    /**
     * This method is used to update test result into memory structure and
     * database.
     *
     * @param campaignSessionId is the session id.
     * @param instanceId is the instance id.
     * @param status is the status of the test.
     * @param testId is the test id.
     * @param timestamp is the timestamp of the execution (time of the laptop
     * with timezone taken into account and converted to ms since january 1st,
     * 1970).
     * @param testsResults is the hashmap of the tests results to update.
     */
    public static void updateTestResult(int campaignSessionId, int instanceId, short status, int testId, long timestamp, HashMap testsResults) {
        // The database is written before the map. The map is updated even when the insert returned
        // a negative id.
        CRunUtils.updateTestResultInDatabase(campaignSessionId, instanceId, status, testId, timestamp);
        testsResults.put(testId, status);
    }

    public static void updateTestResult_REST(int campaignSessionId, int instanceId, short status, int testId, long timestamp, HashMap testsResults) {
        CRunUtils.updateTestResultInDatabase_REST(campaignSessionId, instanceId, status, testId, timestamp);
        testsResults.put(testId, status);
    }

    /**
     * This method is used to update test result into database.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param status is the result.
     * @param testId is the test id.
     * @param timestamp is the timestamp of the execution (time of the laptop
     * with timezone taken into account and converted to ms since january 1st,
     * 1970).
     */
    public static void updateTestResult(int sessionId, int instanceId, short status, int testId, long timestamp) {
        CRunUtils.updateTestResultInDatabase(sessionId, instanceId, status, testId, timestamp);
    }

    public static void updateTestResult_REST(int sessionId, int instanceId, short status, int testId, long timestamp) {
        CRunUtils.updateTestResultInDatabase_REST(sessionId, instanceId, status, testId, timestamp);
    }

    /**
     * This method is used to update test result into SQL Server.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param status is the result.
     * @param testId is the test id.
     * @param timestamp is the timestamp of the execution (time of the laptop
     * with timezone taken into account and converted to ms since january 1st,
     * 1970).
     *
     * @return the test execution id, or a negative value in case of error.
     */
    public static int updateTestResultInDatabase(int sessionId, int instanceId, short status, int testId, long timestamp) {
        // update SQL Server
        int testExecutionId = DataAccess.executionStore().insertTestResult(sessionId, testId, instanceId, status, timestamp);
        // A negative id is only traced; callers get it back and decide what to do.
        if (testExecutionId < 0) {
            CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "couldn't store the test result in SQL !!!");
        }

        return testExecutionId;
    }

    public static int updateTestResultInDatabase_REST(int sessionId, int instanceId, short status, int testId, long timestamp) {
        // update SQL Server
        int testExecutionId = RestTestDatabase.insertTestResult("" + sessionId, "" + testId, "" + instanceId, "" + status, "" + timestamp);
        if (testExecutionId < 0) {
            CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "couldn't store the test result in SQL !!!");
        }

        return testExecutionId;
    }

    /**
     * This method is used to update testcase result into database, upload
     * the attachments if requested and consolidate the test result.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param launcher is the launcher.
     * @param returnStatus is the result.
     * @param timestamp is the timestamp of the execution (time of the laptop
     * with timezone taken into account and converted to ms since january 1st,
     * 1970).
     * @param testId is the test id.
     * @param testcaseId in the testcase id.
     * @param isLastTestcaseOfTest is true if the attachments must be uploaded.
     * @param testsResults is the hashmap of the tests results to update.
     */
    public static void updateTestcaseResult(int sessionId, int instanceId, CLauncher launcher, CReturnStatus returnStatus, long timestamp, int testId, int testcaseId, boolean isLastTestcaseOfTest, HashMap testsResults) {
        // update SQL Server
        CRunUtils.updateTestcaseResultInDatabase(sessionId, instanceId, returnStatus, testcaseId, timestamp);

        // Attachments go up only with the last testcase of the test. The launcher then deletes
        // them, so an earlier upload would leave nothing for the later testcases of the same test.
        if (isLastTestcaseOfTest) {
            // upload attachments
            uploadTestcaseMessageAttachments_REST(launcher, sessionId, testcaseId, instanceId);
        }

        // consolidate test result
        CRunUtils.consolidateTestcaseResults(sessionId, instanceId, timestamp, testId, testsResults);
    }

    public static void updateTestcaseResult_REST(int sessionId, int instanceId, CLauncher launcher, CReturnStatus returnStatus, long timestamp, int testId, int testcaseId, boolean isLastTestcaseOfTest, HashMap testsResults) {
        CTraceUtils.trace((short) 2, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "updateTestcaseResult_REST(TC_" + testcaseId + ", " + CUtils.resultToString(returnStatus.getResult()) + ")");

        // update SQL Server
        CRunUtils.updateTestcaseResultInDatabase_REST(sessionId, instanceId, returnStatus, testcaseId, timestamp);
        // The testcase result is written first so the attachment upload below can find its
        // execution id. Attachments are uploaded only for the last testcase of a test, and
        // consolidation always follows.
        System.out.println("- - - - UPLOADING ATTACHMENTS...");

        if (isLastTestcaseOfTest) {
            // upload attachments
            uploadTestcaseMessageAttachments_REST(launcher, sessionId, testcaseId, instanceId);
        }

        // consolidate test result
        CRunUtils.consolidateTestcaseResults_REST(sessionId, instanceId, timestamp, testId, testsResults);
    }

    /**
     * This method is used to consolidate test results.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param testResultTimestamp is the timestamp.
     * @param testId is the test id.
     * @param testsResults is the hashmap of the tests results to update.
     */
    public static void consolidateTestcaseResults(int sessionId, int instanceId, long testResultTimestamp, int testId, HashMap testsResults) {
        // calculate test result (from all testcases results)
        String testStatusString = DataAccess.queryStore().getConsolidatedTestResult("" + testId, "" + sessionId, "" + instanceId);

        // log message
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "consolidated testcase results to calculate test result: testId=" + testId + " sessionId=" + sessionId + " instanceId=" + instanceId + " ==> " + testStatusString);

        // check result
        short testStatus = Short.parseShort(testStatusString);
        // Short.parseShort throws on null or non-numeric text. A value of -1 means there is no
        // test status to store, so neither the database nor testsResults is touched.
        if (testStatus == -1) {
            // exit consolidation
            return;
        }

        // store test result
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "updating test result with " + CUtils.resultToString(testStatus) + "...");
        CRunUtils.updateTestResult(sessionId, instanceId, testStatus, testId, testResultTimestamp, testsResults);
    }

    public static void consolidateTestcaseResults_REST(int sessionId, int instanceId, long testResultTimestamp, int testId, HashMap testsResults) {
        // calculate test result (from all testcases results)
        short consolidatedTestResult = RestTestDatabase.consolidateTestResult("" + sessionId, "" + instanceId, "" + testId);
        // -1 means no consolidated status; testsResults is then left without an entry for this
        // test.
        System.out.println("- - - - consolidated testResult = " + consolidatedTestResult);

        // check result
        if (consolidatedTestResult == -1) {
            // exit consolidation
            return;
        }

        // store test result
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "updating test result with " + CUtils.resultToString(consolidatedTestResult) + "...");
        CRunUtils.updateTestResult_REST(sessionId, instanceId, consolidatedTestResult, testId, testResultTimestamp, testsResults);
    }

    /**
     * This method is used to update testcase result into database and
     * consolidate the test result.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param returnStatus is the result.
     * @param timestamp is the timestamp of the execution (time of the laptop
     * with timezone taken into account and converted to ms since january 1st,
     * 1970).
     * @param testId is the test id.
     * @param testcaseId in the testcase id.
     * @param versionNumber is the testcase version number.
     */
    public static void updateTestcaseResult(int sessionId, int instanceId, CReturnStatus returnStatus, long timestamp, int testId, int testcaseId, int versionNumber) {
        // update SQL Server
        DataAccess.executionStore().insertTestcaseResult(sessionId, testcaseId, instanceId, returnStatus, timestamp, versionNumber + "");

        // consolidate test result
        consolidateTestcaseResults(sessionId, instanceId, timestamp, testId);
    }

    /**
     * This method is used to consolidate test results.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param testResultTimestamp is the timestamp.
     * @param testId is the test id.
     */
    public static void consolidateTestcaseResults(int sessionId, int instanceId, long testResultTimestamp, int testId) {
        // calculate test result (from all testcases results)
        String testStatusString = DataAccess.queryStore().getConsolidatedTestResult("" + testId, "" + sessionId, "" + instanceId);

        // log message
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "consolidated testcase results to calculate test result: testId=" + testId + " sessionId=" + sessionId + " instanceId=" + instanceId + " ==> " + testStatusString);

        // check result
        short testStatus = Short.parseShort(testStatusString);
        // Same -1 rule as the overload above, but only the database is updated because there is no
        // results map here.
        if (testStatus == -1) {
            // exit consolidation
            return;
        }

        // store test result
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "updating test result with " + CUtils.resultToString(testStatus) + "...");
        CRunUtils.updateTestResult(sessionId, instanceId, testStatus, testId, testResultTimestamp);
    }

    public static void consolidateTestcaseResults_REST(int sessionId, int instanceId, long testResultTimestamp, int testId) {
        // calculate test result (from all testcases results)
        short consolidatedTestResult = RestTestDatabase.consolidateTestResult("" + sessionId, "" + instanceId, "" + testId);
        System.out.println("- - - - - consolidatedTestResult = " + MentionParser.resultToText(consolidatedTestResult));

        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "consolidated testcase results to calculate test result: testId=" + testId + " sessionId=" + sessionId + " instanceId=" + instanceId + " ==> " + consolidatedTestResult);

        // check result
        if (consolidatedTestResult == -1) {
            // exit consolidation
            return;
        }

        // store test result
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "updating test result with " + CUtils.resultToString(consolidatedTestResult) + "...");
        CRunUtils.updateTestResult_REST(sessionId, instanceId, consolidatedTestResult, testId, testResultTimestamp);
    }

    /**
     * This method is used to update testcase result into SQL Server, retrying
     * up to 10 times.
     *
     * @param sessionId is the session id.
     * @param instanceId is the instance id.
     * @param returnStatus is the result.
     * @param testcaseId is the testcase id.
     * @param timestamp is the timestamp of the execution (time of the laptop
     * with timezone taken into account and converted to ms since january 1st,
     * 1970).
     *
     * @return the testcase execution id, or -1 in case of error.
     */
    public static int updateTestcaseResultInDatabase(int sessionId, int instanceId, CReturnStatus returnStatus, int testcaseId, long timestamp) {
        int testcaseExecutionId = 0;

        // Up to 10 inserts are tried, with a 300 ms sleep after each result of 0 or below,
        // including the last. The worst case therefore adds about 3 s of sleeping.
        int numberOfTries = 10;
        for (int i = 0; i < numberOfTries; i++) {
            System.out.println("- - - - inserting testcase result - try#" + (i + 1));
            testcaseExecutionId = DataAccess.executionStore().insertTestcaseResult(sessionId, testcaseId, instanceId, returnStatus, timestamp, AppContext.VERSION_NAME);
            System.out.println("==> testcaseExecutionId=" + testcaseExecutionId);
            // An id of 0 counts as a failure and is retried just like a negative one.
            if (testcaseExecutionId > 0) {
                return testcaseExecutionId;
            } else {
                CUtils.sleep(300L);
            }
        }

        // After all tries fail, -1 is returned whatever the last insert gave.
        return -1;
    }

    public static int updateTestcaseResultInDatabase_REST(int sessionId, int instanceId, CReturnStatus returnStatus, int testcaseId, long timestamp) {
        CTraceUtils.trace((short) 2, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "updateTestcaseResultInDatabase_REST(TC_" + testcaseId + ", " + CUtils.resultToString(returnStatus.getResult()) + ")");

        Vector obl_resultVector = returnStatus.getExecutionSteps();
        // store steps
        StringBuffer jsonContent = new StringBuffer();

        // The steps are serialized as {"step": [{"timestamp": "...", "status": "1", "comments":
        // "..."}, ...]}, with the status as a string and commas only between entries. With no
        // steps this gives {"step": []}, the same payload the default testcase result uses.
        jsonContent.append("{");
        jsonContent.append("\"step\": [");
        // add steps
        for (int j = 0; j < obl_resultVector.size(); j++) {
            CExecutionStep obl_step = (CExecutionStep) obl_resultVector.elementAt(j);
            jsonContent.append("{");
            jsonContent.append("\"timestamp\": \"" + CTextUtils.escapeJsonValue(obl_step.getTimestamp()) + "\", ");
            jsonContent.append("\"status\": \"" + obl_step.getResult() + "\", ");
            jsonContent.append("\"comments\": \"" + CTextUtils.escapeJsonValue(obl_step.getMessage()) + "\"");
            jsonContent.append("}");

            // add comma if not last
            if (j < obl_resultVector.size() - 1) {
                jsonContent.append(",");
            }
        }
        jsonContent.append("]");
        jsonContent.append("}");

        System.out.println(" - - - - - ->> campaignSessionId        = " + sessionId);
        System.out.println(" - - - - - ->> testcaseId               = " + testcaseId);
        System.out.println(" - - - - - ->> instanceId               = " + instanceId);
        System.out.println(" - - - - - ->> returnStatus.getResult() = " + returnStatus.getResult());
        System.out.println(" - - - - - ->> jsonContent.toString()   = " + jsonContent.toString());
        System.out.println(" - - - - - ->> timestamp                = " + timestamp);
        // A single attempt is made, with no retry loop as in the non-REST variant. Only a negative
        // id is mapped to -1; 0 is returned as is.
        int testcaseExecutionId = RestTestDatabase.insertTestcaseResult("" + sessionId, "" + testcaseId, "" + instanceId, "" + returnStatus.getResult(), jsonContent.toString(), "" + timestamp);
        System.out.println("- - - - int testcaseExecutionId = " + testcaseExecutionId);

        if (testcaseExecutionId < 0) {
            CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "couldn't store the testcase result in SQL !!!");
            return -1;
        }

        return testcaseExecutionId;
    }

    /**
     * This method is used to upload testcase message attachments.
     *
     * @param launcher is the launcher that contains attachments.
     * @param sessionId is the session id.
     * @param testcaseId is the testcase id.
     * @param instanceId is the instance id.
     */
    public static void uploadTestcaseMessageAttachments_REST(CLauncher launcher, int sessionId, int testcaseId, int instanceId) {
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "upload testcase message attachments...");

        Vector testcaseMessageCAttachmentVector = launcher.getTestcaseMessageAttachments();
        if (testcaseMessageCAttachmentVector != null && testcaseMessageCAttachmentVector.size() > 0) {
            // retrieve testcase executionId
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "retrieving testcase execution id...");
            // The execution id is looked up from session, testcase and instance. The testcase
            // result must therefore already be stored, which is why updateTestcaseResult_REST
            // inserts the result before uploading.
            int testcaseExecutionId = RestTestDatabase.getTestcaseExecutionId("" + sessionId, "" + testcaseId, "" + instanceId);
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "uploading testcase message attachments to testcase execution id " + testcaseExecutionId + "...");
            CRunUtils.uploadTestcaseMessageAttachmentsToDatabaseOrFileSystem_REST(testcaseMessageCAttachmentVector, testcaseExecutionId);

            // delete files
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "deleting testcase message attachments...");
            // Attachments are deleted once the upload loop ends, whatever each upload returned.
            // When the execution id lookup gives 0 or less, nothing is uploaded but the files are
            // still deleted.
            launcher.deleteTestcaseMessageAttachments();
        }
    }

    /**
     * This method is used to upload testcase message attachment.
     *
     * @param cAttachment is the attachment to upload.
     * @param sessionId is the session id.
     * @param testcaseId is the testcase id.
     * @param instanceId is the instance id.
     */
    public static void uploadTestcaseMessageAttachment_REST(File cAttachment, int sessionId, int testcaseId, int instanceId) {
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "upload a testcase message attachment...");

        // retrieve testcase executionId
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "retrieving testcase execution id...");
        int testcaseExecutionId = RestTestDatabase.getTestcaseExecutionId("" + sessionId, "" + testcaseId, "" + instanceId);
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "uploading testcase message attachments to testcase execution id " + testcaseExecutionId + "...");
        CRunUtils.uploadTestcaseMessageAttachmentToDatabaseOrFileSystem_REST(cAttachment, testcaseExecutionId);
    }

    public static void uploadTestMessageAttachments(CLauncher launcher, int sessionId, int testId, int instanceId) {
    }

    public static void uploadTestMessageAttachments_REST(CLauncher launcher, int sessionId, int testId, int instanceId) {
    }

    /**
     * This method is used to upload session message attachments.
     *
     * @param launcher is the launcher that contains attachments.
     */
    public static void uploadSessionMessageAttachments_REST(CLauncher launcher) {
        CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "getting session message attachments...");

        Vector sessionMessageCAttachmentVector = launcher.getSessionMessageAttachments();
        if (sessionMessageCAttachmentVector != null && sessionMessageCAttachmentVector.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "uploading session message attachments to session id " + launcher.getCampaignSessionId() + "...");

            CRunUtils.uploadSessionMessageAttachmentsToDatabase_REST(sessionMessageCAttachmentVector, launcher.getCampaignSessionId());

            // delete files
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "deleting attachments...");
            // Session attachments are deleted after the upload call regardless of the upload
            // results.
            launcher.deleteSessionMessageAttachments();
        }
    }

    /**
     * This method is used to upload testcase message attachments.
     *
     * @param attachmentCAttachmentVector is the testcase message attachments
     * vector.
     * @param testcaseExecutionId is the testcase execution id.
     */
    public static void uploadTestcaseMessageAttachmentsToDatabaseOrFileSystem_REST(Vector attachmentCAttachmentVector, int testcaseExecutionId) {
        if (testcaseExecutionId > 0) {
            for (int i = 0; i < attachmentCAttachmentVector.size(); i++) {
                System.out.println("- - - - - new attachment to upload: " + ((File) attachmentCAttachmentVector.get(i)).getAbsolutePath() + "   in tceId:" + testcaseExecutionId);
                CRunUtils.uploadTestcaseMessageAttachmentToDatabaseOrFileSystem_REST((File) attachmentCAttachmentVector.get(i), testcaseExecutionId);
                // A 200 ms pause follows each file. For example, 5 attachments add about 1 s on
                // top of the uploads.
                CUtils.sleep(200L);
            }
        } else {
            CTraceUtils.trace((short) 2, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "testcase execution id = " + testcaseExecutionId);
        }
    }

    /**
     * This method is used to upload testcase message attachment.
     *
     * @param attachmentFile is the testcase message attachment.
     * @param testcaseExecutionId is the testcase execution id.
     */
    public static void uploadTestcaseMessageAttachmentToDatabaseOrFileSystem_REST(File attachmentFile, int testcaseExecutionId) {
        // An execution id of 0 or below skips the upload and only traces the id at level 2. An
        // upload result of 0 or below is traced as a failure and not retried.
        if (testcaseExecutionId > 0) {
            short result = RestTestDatabase.uploadTestcaseAttachment("" + testcaseExecutionId, attachmentFile);
            System.out.println("- - - - uploadTestcaseMessageAttachmentToDatabaseOrFileSystem = " + MentionParser.resultToText(result));
            if (result <= 0) {
                CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "couldn't upload the testcase message attachment in SQL !!!");
            }
        } else {
            CTraceUtils.trace((short) 2, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "testcase execution id = " + testcaseExecutionId);
        }
    }

    /**
     * This method is used to upload session message attachments.
     *
     * @param attachmentCAttachmentVector is the session message attachments
     * vector.
     * @param campaignSessionId is the campaign session id.
     */
    public static void uploadSessionMessageAttachmentsToDatabase_REST(Vector attachmentCAttachmentVector, int campaignSessionId) {
        // A campaign session id of 0 or below skips every upload.
        if (campaignSessionId > 0) {
            for (int i = 0; i < attachmentCAttachmentVector.size(); i++) {
                // insert attachment into the database
                short result = RestTestDatabase.uploadSessionAttachment("" + campaignSessionId, (File) attachmentCAttachmentVector.get(i));
                System.out.println("- - - - uploadSessionAttachment = " + MentionParser.resultToText(result));
                if (result <= 0) {
                    CTraceUtils.trace((short) 1, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "couldn't upload the session message attachment in SQL !!!");
                }
            }
        } else {
            CTraceUtils.trace((short) 2, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "campaign session id = " + campaignSessionId);
        }
    }

    /**
     * This method is used to wait for the instance synchonization.
     *
     * @param threadInstanceState is the thread state.
     * @param synchro is the synchro.
     * @param sessionId is the session id.
     * @param categoryId is the category id.
     * @param instanceId is the instance id.
     * @return the current state.
     */
    public static short waitSynchroInstance(CThreadState threadInstanceState, short synchro, int sessionId, int categoryId, int instanceId) {
        short retval = -1;

        // Only synchro mode 3 waits; any other mode returns -1 at once. The state is read under
        // its own lock because other threads set it under that lock.
        if (synchro == 3) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "==> waiting synchro for category " + categoryId + " instance " + instanceId + "...");

            // poll until ready or until the thread is in error
            int readyToGo = DataAccess.queryStore().getInstanceReadyState(sessionId, categoryId, instanceId);
            // The loop polls every 500 ms until the ready state is no longer -1, or the instance
            // thread reaches state 4. With no limit on tries, only those two exits end the wait.
            while (readyToGo == -1) {
                synchronized (threadInstanceState) {
                    retval = threadInstanceState.getState();
                }
                if (retval == 4) {
                    break;
                }
                CUtils.sleep(500L);
                readyToGo = DataAccess.queryStore().getInstanceReadyState(sessionId, categoryId, instanceId);
            }
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "==> synchro detected for category " + categoryId + " instance " + instanceId + "...");
            // -1 is returned if the instance was ready at the first poll; otherwise the last state
            // read is returned. It is 4 when the wait ended on an error, and the "detected" trace
            // is written in that case as well.
            return retval;
        } else {
            return retval;
        }
    }

    public static short waitSynchroInstance_REST(CThreadState threadInstanceState, short synchro, int sessionId, int categoryId, int instanceId) {
        short retval = -1;

        if (synchro == 3) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "==> waiting synchro for category " + categoryId + " instance " + instanceId + "...");
            boolean readyToGo = RestTestDatabase.isInstanceReady("" + sessionId, "" + categoryId, "" + instanceId);
            System.out.println("- - - - ready instance category = " + readyToGo);
            // Same polling as the non-REST variant (500 ms, stop on state 4), but readiness is a
            // boolean from the REST call.
            while (!readyToGo) {
                synchronized (threadInstanceState) {
                    retval = threadInstanceState.getState();
                }
                if (retval == 4) {
                    break;
                }
                CUtils.sleep(500L);
                readyToGo = RestTestDatabase.isInstanceReady("" + sessionId, "" + categoryId, "" + instanceId);
            }
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "==> synchro detected for category " + categoryId + " instance " + instanceId + "...");
            return retval;
        } else {
            return retval;
        }
    }

    /**
     * This method is used to wait for the test synchonization.
     *
     * @param threadInstanceState is the thread state.
     * @param synchro is the synchro.
     * @param sessionId is the session id.
     * @param categoryId is the category id.
     * @param testId is the test id.
     * @param instancesNumber is the number of instances.
     * @return the current state.
     */
    public static short waitSynchroTest_REST(CThreadState threadInstanceState, short synchro, int sessionId, int categoryId, int testId, int instancesNumber) {
        short retval = -1;

        // Synchro mode 1 waits per test until instancesNumber instances report ready for testId;
        // other modes return -1 at once.
        if (synchro == 1) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "==> waiting synchro for category " + categoryId + " test " + testId + " (expecting " + instancesNumber + ")...");
            boolean readyToGo = RestTestDatabase.areAllInstancesReady("" + sessionId, "" + categoryId, "" + testId, "" + instancesNumber);
            System.out.println("- - - - ready TEST ALL instance category = " + readyToGo);
            while (!readyToGo) {
                synchronized (threadInstanceState) {
                    retval = threadInstanceState.getState();
                }
                if (retval == 4) {
                    break;
                }
                CUtils.sleep(500L);
                readyToGo = RestTestDatabase.areAllInstancesReady("" + sessionId, "" + categoryId, "" + testId, "" + instancesNumber);
            }
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "==> synchro detected for category " + categoryId + " test " + testId + "...");
            return retval;
        } else {
            return retval;
        }
    }

    /**
     * This method is used to wait for the testcase synchonization.
     *
     * @param threadInstanceState is the thread state.
     * @param synchro is the synchro.
     * @param sessionId is the session id.
     * @param categoryId is the category id.
     * @param testcaseId is the testcase id.
     * @param instancesNumber is the number of instances.
     * @return the current state.
     */
    public static short waitSynchroTestcase_REST(CThreadState threadInstanceState, short synchro, int sessionId, int categoryId, int testcaseId, int instancesNumber) {
        short retval = -1;

        // Synchro mode 2 waits per testcase; it uses the same readiness call as the test variant,
        // with the testcase id in place of the test id.
        if (synchro == 2) {
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "==> waiting synchro for category " + categoryId + " testcase " + testcaseId + " (expecting " + instancesNumber + ")...");
            boolean readyToGo = RestTestDatabase.areAllInstancesReady("" + sessionId, "" + categoryId, "" + testcaseId, "" + instancesNumber);
            System.out.println("- - - - ready TESTCASE ALL instance category = " + readyToGo);
            while (!readyToGo) {
                synchronized (threadInstanceState) {
                    retval = threadInstanceState.getState();
                }
                if (retval == 4) {
                    break;
                }
                CUtils.sleep(500L);
                readyToGo = RestTestDatabase.areAllInstancesReady("" + sessionId, "" + categoryId, "" + testcaseId, "" + instancesNumber);
            }
            CTraceUtils.trace((short) 3, AppContext.TRACE_TAG, true, "#cat ses thread#  ", "==> synchro detected for category " + categoryId + " testcase " + testcaseId + "...");
            return retval;
        } else {
            return retval;
        }
    }

    /**
     * This method is used to update instance synchronization status if possible
     * and necessary.
     *
     * @param synchro is the synchro mode.
     * @param instanceIndex is the instance index.
     * @param categoryId is the category id.
     * @param statsVector is the stats vector containing instance ids.
     */
    public static void setNextInstanceSyncIfNecessary(short synchro, int instanceIndex, int categoryId, Vector statsVector) {
        // In mode 3, finishing an instance releases the instance whose index is exactly one
        // higher. Nothing is released after the highest index.
        if (synchro == 3) {
            for (int i = 0; i < statsVector.size(); i++) {
                IHasResultsStats iResultsStats = (IHasResultsStats) statsVector.get(i);
                // if next instance
                if (iResultsStats.getInstanceIndex() == instanceIndex + 1) {
                    RestTestDatabase.setSynchroReady("" + iResultsStats.getInstanceId(), "" + categoryId, "" + 1);
                }
            }
        }
    }

    /**
     * This method is used to set next test id.
     *
     * @param synchro is the synchro mode.
     * @param campaignSessionId is the session id.
     * @param categoryId is the category id.
     * @param testVector is the vector of tests.
     * @param testIndex is the current test index.
     */
    public static void setNextTestSyncIfNecessary_REST(short synchro, int campaignSessionId, int categoryId, Vector testVector, int testIndex) {
        if (synchro == 1) {
            // get next test id
            int nextTestId = -1;
            // The last test has no successor, so nothing is released; an id of 0 or below is not
            // released either.
            if (testIndex < testVector.size() - 1) {
                nextTestId = ((CTestExecution) testVector.get(testIndex + 1)).getId();
            }
            if (nextTestId > 0) {
                RestTestDatabase.setSynchroReady("" + campaignSessionId, "" + categoryId, ((CTestExecution) testVector.get(testIndex + 1)).getId() + "");
            }
        }
    }

    /**
     * This method is used to update testcase synchronization status if possible
     * and necessary.
     *
     * @param synchro is the synchro mode.
     * @param sessionId is the session id.
     * @param categoryId is the category id.
     * @param testVector is the vector of tests.
     * @param testIndex is the current test index.
     * @param testcaseVector is the vector of testcases.
     * @param testcaseIndex is the current testcase index.
     */
    public static void setNextTestcaseSyncIfNecessary(short synchro, int sessionId, int categoryId, Vector testVector, int testIndex, Vector testcaseVector, int testcaseIndex) {
        if (synchro == 2) {
            // get next testcase id
            int nextTestcaseId = -1;
            if (testcaseIndex < testcaseVector.size() - 1) {
                nextTestcaseId = ((CTestcaseExecution) testcaseVector.get(testcaseIndex + 1)).getId();
            } else {
                if (testIndex < testVector.size() - 1) {
                    // When the current testcase is the last of its test, this recurses into the
                    // next test with index -1, so the check above picks that test's first
                    // testcase. For example, index 2 of a 3-testcase test moves to the next test;
                    // if it has 2 testcases, -1 < 1 holds and its testcase at index 0 is released.
                    // If the next test has none, size - 1 is -1, so the check fails and the
                    // recursion moves on to the test after it.
                    setNextTestcaseSyncIfNecessary(synchro, sessionId, categoryId, testVector, testIndex + 1, ((CTestExecution) testVector.get(testIndex + 1)).getTestcaseExecutionVector(), -1);
                }
            }
            if (nextTestcaseId > 0) {
                DataAccess.executionStore().setTestcaseSynchro("" + sessionId, "" + categoryId, "" + nextTestcaseId);
            }
        }
    }

    /**
     * This method is used to update testcase synchronization status if possible
     * and necessary.
     *
     * @param synchro is the synchro mode.
     * @param sessionId is the session id.
     * @param categoryId is the category id.
     * @param testVector is the vector of tests.
     * @param testIndex is the current test index.
     * @param testcaseVector is the vector of testcases.
     * @param testcaseIndex is the current testcase index.
     */
    public static void setNextTestcaseSyncIfNecessary_REST(short synchro, int sessionId, int categoryId, Vector testVector, int testIndex, Vector testcaseVector, int testcaseIndex) {
        if (synchro == 2) {
            // get next testcase id
            int nextTestcaseId = -1;
            if (testcaseIndex < testcaseVector.size() - 1) {
                nextTestcaseId = ((CTestcaseExecution) testcaseVector.get(testcaseIndex + 1)).getId();
            } else {
                if (testIndex < testVector.size() - 1) {
                    // Same walk as the non-REST variant: index -1 makes the next test's first
                    // testcase the candidate, and tests without testcases are passed over by
                    // recursing again. The release goes through RestTestDatabase.setSynchroReady
                    // instead of the execution store.
                    setNextTestcaseSyncIfNecessary_REST(synchro, sessionId, categoryId, testVector, testIndex + 1, ((CTestExecution) testVector.get(testIndex + 1)).getTestcaseExecutionVector(), -1);
                }
            }
            if (nextTestcaseId > 0) {
                RestTestDatabase.setSynchroReady("" + sessionId, "" + categoryId, "" + nextTestcaseId);
            }
        }
    }

    /**
     * This method is used to update testcase synchronization status if possible
     * and necessary.
     *
     * @param synchro is the synchro mode.
     * @param sessionId is the session id.
     * @param categoryId is the category id.
     * @param testVector is the vector of tests.
     * @param testIndex is the current test index.
     */
    public static void setNextTestcaseSyncIfNecessary_REST(short synchro, int sessionId, int categoryId, Vector testVector, int testIndex) {
        if (synchro == 2) {
            if (testIndex < testVector.size() - 1) {
                // Jumps straight to the following test's first testcase, skipping whatever is left
                // of the current test. The index -1 trick and the passing over of empty tests are
                // the same as in the seven-argument overload.
                setNextTestcaseSyncIfNecessary_REST(synchro, sessionId, categoryId, testVector, testIndex + 1, ((CTestExecution) testVector.get(testIndex + 1)).getTestcaseExecutionVector(), -1);
            }
        }
    }

    /**
     * This method is used to retrieve steps and check descriptions from xml
     * steps.
     *
     * @param xml is the xml steps.
     * @param descriptions is the Vector of descriptions to fill.
     * @param checks is the Vector of strings to fill (multi-check).
     */
    public static void retrieveStepsAndCheckDescriptionsFromXmlSteps(String xml, Vector descriptions, Vector checks) {
        // retrieve all steps
        Document document = CXmlDocumentFactory.createXMLDoc(xml);
        if (document != null) {
            // Only step objects that are direct children of the document's first node are read. A
            // null document, for example from unparsable xml, leaves both vectors unchanged.
            NodeList stepNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(document.getFirstChild(), "object[@type='step']");

            // for each step, get the description and checks
            for (int i = 0; i < stepNodeList.getLength(); i++) {
                Node stepNode = stepNodeList.item(i);

                // step description
                descriptions.add(CTextUtils.unescapeAttributeString(stepNode.getAttributes().getNamedItem("description").getNodeValue()));

                // checks
                StringBuffer checkResults = new StringBuffer();
                // Checks are collected at any depth below the step, not only as direct children.
                // Every step and check node must carry a description attribute, or getNamedItem
                // returns null and the call throws.
                NodeList checkNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(stepNode, ".//object[@type='check']");
                for (int j = 0; j < checkNodeList.getLength(); j++) {
                    Node checkNode = checkNodeList.item(j);
                    NamedNodeMap namedNodeMap = checkNode.getAttributes();
                    checkResults.append(CTextUtils.unescapeAttributeString(namedNodeMap.getNamedItem("description").getNodeValue()));
                    // Checks are joined by newlines with no trailing one. For example, checks "a"
                    // and "b" give "a\nb", and a single check "a" gives "a".
                    if (j < checkNodeList.getLength() - 1) {
                        checkResults.append("\n");
                    }
                }
                // One entry is added to checks for every entry added to descriptions, even when a
                // step has no check: it then gets an empty string. Callers index both vectors with
                // the same k, so they must stay the same length.
                checks.add(checkResults.toString());
            }
        }
    }
}
