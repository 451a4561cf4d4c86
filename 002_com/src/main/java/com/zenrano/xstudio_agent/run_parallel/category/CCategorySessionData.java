/*
 * Builds and holds the per-category data for one campaign session run. The constructor pulls the
 * session's tests, testcases and their details from a REST test database as JSON and stores them
 * in maps keyed by integer id. It first reads the session's test list, optionally narrowed to a
 * category and to self-service selected tests. It then fetches prerequisites, descriptions, steps,
 * paths and additional infos, and builds an ordered vector of CTestExecution objects from that
 * same test array, followed by attachments, assets, per-connector defect tables and typed custom
 * fields. After construction the object is read through getters, and its result counters forward
 * every increment to the parent global session.
 */
package com.zenrano.xstudio_agent.run_parallel.category;

import acme.AppContext;
import acme.MentionParser;
import acme.RestTestDatabase;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.CAgentUtils;
import com.zenrano.xstudio_agent.IAgentConstantsLogSettings;
import com.zenrano.xstudio_agent.run_common.CGlobalSessionData;
import com.zenrano.xstudio_agent.run_common.CSessionData;
import com.zenrano.xstudio_agent.run_common.category.CCategory;
import com.zenrano.xstudio_agent.run_common.category.CConf;
import com.zenrano.xstudio_agent.run_common.category.ICategorySessionData;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * Result counters (resultFailure, resultSuccess, ...) and parentSessionData come from
 * CSessionData; the increment methods cast the parent to CGlobalSessionData, so the parent passed
 * to the constructor must be of that type.
 */
public class CCategorySessionData extends CSessionData implements IConstantsResults, IAgentConstantsLogSettings, ICategorySessionData {

    // ids of the tests of the session
    private final Vector testIdVector;
    /**
     * Testcase ids of all kept tests as one flat list, in response order; a test's testcases
     * follow those of the test before it.
     */
    private final Vector testcaseIdVector;
    /**
     * Maps an Integer test id to a Vector of its Integer testcase ids; every kept test has an
     * entry, empty when it has no testcases.
     */
    private final HashMap testIdTestcaseIdVectorHashmap;
    private final Hashtable testAttachmentsHashtable;
    private final Hashtable testAssetsHashtable;
    /**
     * One table per connector, indexed by connector index; the array length is the connector count
     * at construction time.
     */
    private final Hashtable[] testDefectsInOtherSessionsHashtables;

    private final Hashtable[] testDefectsInCurrentSessionHashtables;
    private final Hashtable testcaseAttachmentsHashtable;
    private final Hashtable testBooleanCustomFieldsHashtable;
    private final Hashtable testIntegerCustomFieldsHashtable;
    private final Hashtable testStringCustomFieldsHashtable;
    private final Hashtable testHtmlCustomFieldsHashtable;
    private final Hashtable testStringChoiceCustomFieldsHashtable;
    private final Hashtable testcaseBooleanCustomFieldsHashtable;
    private final Hashtable testcaseIntegerCustomFieldsHashtable;
    private final Hashtable testcaseStringCustomFieldsHashtable;
    private final Hashtable testcaseHtmlCustomFieldsHashtable;
    private final Hashtable testcaseStringChoiceCustomFieldsHashtable;
    // test ID>Prerequisite
    private final LinkedHashMap testPrerequisiteLinkedHashMap = new LinkedHashMap();
    // test ID>Description
    private final LinkedHashMap testDescriptionLinkedHashMap = new LinkedHashMap();
    // test ID>Path
    private final Hashtable testCanonicalPathsHashtable = new Hashtable();
    // test ID>AdditionalInfo
    private final Hashtable testAdditionalInfosHashtable = new Hashtable();
    // testcase ID>Description
    private final LinkedHashMap testcaseDescriptionLinkedHashMap = new LinkedHashMap();
    // testcase ID>Step
    private final LinkedHashMap testcaseStepsLinkedHashMap = new LinkedHashMap();
    // testcase ID>EditorType
    private final LinkedHashMap testcaseEditorTypeLinkedHashMap = new LinkedHashMap();
    // testcase ID>AdditionalInfo
    private final Hashtable testcaseAdditionalInfosHashtable = new Hashtable();
    private final int categoryId;
    private final String categoryJarName;
    /**
     * Root element of the parsed configuration, kept private; getCategoryConfNode hands out deep
     * clones only.
     */
    private final Node categoryConfNode;
    private final String categoryName;
    private final int campaignSessionId;
    private final String campaignSessionName;
    /**
     * CTestExecution objects in the order of the session's test array, filtered by the same
     * self-service rule as testIdVector.
     */
    private final Vector testExecutionVector;

    /**
     * All loading happens here, synchronously, through a fixed series of REST calls. When
     * selfService is false the && short-circuits before idSelectedTests.contains, so
     * idSelectedTests may then be null; when it is true it must not be. The conf argument may be
     * modified in place.
     */
    public CCategorySessionData(CCategory category, CConf conf,  // category to process
                                CGlobalSessionData globalSessionData, // parent
                                int campaignSessionId, String campaignSessionName, boolean slTestOnlyWithID, boolean sessionTestsOnly,
                                boolean selfService, Vector idSelectedTests, boolean onlyNonExecutedTests) { // selfservice
        super(globalSessionData);
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", ">>> Instanciating a category session data for category " + category.getCategoryName() + "...");
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", ">>> Self-service = " + selfService + "  selectedTests=" + idSelectedTests + "  onlyNotExecuted=" + onlyNonExecutedTests);
        this.categoryName = category.getCategoryName();
        this.categoryId = category.getCategoryId();
        this.categoryJarName = category.getJarName();
        // A configuration without content gets id -1, an empty name and a minimal root XML, so the
        // parse below always has a document and getFirstChild returns the root element instead of
        // failing.
        if (conf.getConfigurationContent() == null) {
            conf.setConfigurationId(-1);
            conf.setConfigurationName("");
            conf.setConfigurationContent("<object type=\"root\"></object>");
        }
        // The first child of the parsed document is its root element, e.g. the <object
        // type="root"> element in the default case.
        this.categoryConfNode = CXmlDocumentFactory.createXMLDoc(conf.getConfigurationContent()).getFirstChild();
        this.campaignSessionId = campaignSessionId;
        this.campaignSessionName = campaignSessionName;
        // get testId vector
        // session>test>testcase
        String jsonContentSessionTests = "";
        // The id and the flag go to the REST layer as strings: campaignSessionId 42 and
        // slTestOnlyWithID true become "42" and "true".
        if (sessionTestsOnly) { // tests of the session only
            jsonContentSessionTests = RestTestDatabase.getTestsOfSessionFiltered("" + campaignSessionId, "" + slTestOnlyWithID);
        } else { // tests of the session constrained by the category
            jsonContentSessionTests = RestTestDatabase.getTestsOfSessionInCategory("" + campaignSessionId, "" + categoryId, "" + slTestOnlyWithID);
        }
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonTestsFromSession = " + jsonContentSessionTests);
        // These final fields are assigned before the try, so they are definitely assigned and
        // non-null even when parsing below throws.
        this.testIdVector = new Vector();
        this.testcaseIdVector = new Vector();
        this.testIdTestcaseIdVectorHashmap = new HashMap();
        // Declared outside the try so the execution vector loop below can walk the same array. It
        // is assigned before the id loop runs, and an exception inside that loop skips only the
        // test being read.
        JSONArray jsonTestArray = null;
        // Expected shape:
        // {"list":{"test":[{"id":..,"folderId":"..","testcase":[{"id":..},...]},...]}}; org.json
        // get throws a JSONException when a key is missing, which the outer catch logs.
        try {
            // session>test>testcase (one test can have more than 1 testcase)
            JSONObject jsonObj = new JSONObject(jsonContentSessionTests);
            JSONObject jsonWithListObject = null;
            Object result = jsonObj.get("list");
            if (result instanceof JSONObject) {
                jsonWithListObject = (JSONObject) result;
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'list' does not exist");
            }
            // Whatever the helper returns is stored in jsonTestArray, and both the id loop and the
            // later execution vector loop test it for null.
            Object jsonTestObject = jsonWithListObject.get("test");
            jsonTestArray = CConversionUtils.jsonConvertToArrayIfNeeded(jsonTestObject);
            // if no test
            if (jsonTestArray == null) {
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'test array' does not exist");
            } else {
                // Each test has its own try, so one malformed entry (e.g. no "id") is logged and
                // the loop goes on with the next test.
                for (int i = 0; i < jsonTestArray.length(); i++) {
                    try {
                    JSONObject jsonTestObj = jsonTestArray.getJSONObject(i);
                    int index = jsonTestObj.getInt("id");
                    // Self-service keeps only selected ids: with selectedTests [5, 9] and session
                    // tests 5, 7, 9, only 5 and 9 are recorded. Without self-service every test is
                    // kept.
                    if (selfService && !idSelectedTests.contains(index)) {
                        // Do nothing > we don't take this id because of selfservice
                    } else {
                        // The id is recorded before its testcases are read, so a test whose
                        // testcase list fails to parse still stays in testIdVector with whatever
                        // testcase ids were added before the error.
                        testIdVector.add(index);
                        // prepare for testcaseIdVector
                        if (testIdTestcaseIdVectorHashmap.get(index) == null) {
                            testIdTestcaseIdVectorHashmap.put(index, new Vector());
                        }
                        Object jsonTestcaseObject = jsonTestObj.opt("testcase");
                        // JSONObject.opt returns null when the key is absent, so a test without a
                        // "testcase" key reaches this null check and keeps no testcases.
                        if (jsonTestcaseObject != null) {
                            JSONArray jsonTestcaseArray = CConversionUtils.jsonConvertToArrayIfNeeded(jsonTestcaseObject);
                            if (jsonTestcaseArray == null) {
                            } else {
                                // Each testcase id goes both into the flat list and into its
                                // test's own vector, so the two stay consistent.
                                for (int j = 0; j < jsonTestcaseArray.length(); j++) {
                                    JSONObject jsonTestcaseObj = jsonTestcaseArray.getJSONObject(j);
                                    int indexTestcase = jsonTestcaseObj.getInt("id");
                                    testcaseIdVector.add(indexTestcase);
                                    ((Vector) testIdTestcaseIdVectorHashmap.get(index)).add(indexTestcase);
                                }
                            }
                        }
                    }
                    } catch (JSONException e) {
                        CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "JSONException occured! " + e);
                    }
                }
            }
        } catch (JSONException e) {
            // A failure outside the per-test try ends the test list parse; the vectors keep the
            // ids already added.
            CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "JSONException occured! " + e);
        } catch (Exception e) {
            CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "Exception occured!");
        }
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testIdVector                  = " + testIdVector);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testcaseIdVector              = " + testcaseIdVector);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testIdTestcaseIdVectorHashmap = " + testIdTestcaseIdVectorHashmap);
        // get for ALL tests their prerequisites and descriptions
        String jsonContentAllTestsAndTestcasesCharacteristics = RestTestDatabase.getTestsPrerequisitesAndDescriptions("" + campaignSessionId);
        try {
            // Covers every test of the session, not only the kept ones. Expected shape
            // {"objects":{"object":[{"param1":"<testId>","param2":"<prerequisite>","param3":"<description>"},...]}}.
            JSONObject jsonObj = new JSONObject(jsonContentAllTestsAndTestcasesCharacteristics);
            JSONObject jsonWithObjectsObject = null;
            Object result = jsonObj.get("objects");
            if (result instanceof JSONObject) {
                jsonWithObjectsObject = (JSONObject) result;
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'objects' does not exist");
            }
            Object jsonObjectObject = jsonWithObjectsObject.get("object");
            JSONArray jsonObjectArray = CConversionUtils.jsonConvertToArrayIfNeeded(jsonObjectObject);
            if (jsonObjectArray == null) {
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'object array' does not exist");
            } else {
                for (int i = 0; i < jsonObjectArray.length(); i++) {
                    JSONObject jsonObjectObj = jsonObjectArray.getJSONObject(i);
                    // param1 arrives as a string and is parsed; a non-numeric value throws, the
                    // catch below ends the loop, and entries read before it remain.
                    int aTestId = Integer.parseInt(jsonObjectObj.getString("param1"));
                    String aPreReq = jsonObjectObj.getString("param2");
                    String aDescription = jsonObjectObj.getString("param3");
                    // A repeated test id overwrites the earlier values but keeps its first
                    // insertion position, as LinkedHashMap does.
                    testPrerequisiteLinkedHashMap.put(aTestId, aPreReq);
                    testDescriptionLinkedHashMap.put(aTestId, aDescription);
                }
            }
        } catch (JSONException e) {
            // Any failure in this block only leaves the two maps partly filled; construction
            // continues with the next request.
            CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "JSONException occured! ");
        } catch (Exception e) {
            CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "Exception occured!");
        }
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testPrerequisiteLinkedHashMap = " + testPrerequisiteLinkedHashMap);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testDescriptionLinkedHashMap\t= " + testDescriptionLinkedHashMap);
        // get for ALL testcases: descriptions, steps and testcase type (editor type)
        String jsonContentAllTestcasesCharacteristics = RestTestDatabase.getTestcaseDetails("" + campaignSessionId);
        try {
            // Same response layout as the block above, with param1 testcase id, param2
            // description, param3 steps and param4 editor type.
            JSONObject jsonObj = new JSONObject(jsonContentAllTestcasesCharacteristics);
            JSONObject jsonWithObjectsObject = null;
            Object result = jsonObj.get("objects");
            if (result instanceof JSONObject) {
                jsonWithObjectsObject = (JSONObject) result;
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'objects' does not exist");
            }
            Object jsonObjectObject = jsonWithObjectsObject.get("object");
            JSONArray jsonObjectArray = CConversionUtils.jsonConvertToArrayIfNeeded(jsonObjectObject);
            if (jsonObjectArray == null) {
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'object array' does not exist");
            } else {
                for (int i = 0; i < jsonObjectArray.length(); i++) {
                    JSONObject jsonObjectObj = jsonObjectArray.getJSONObject(i);
                    int aTestcaseId = Integer.parseInt(jsonObjectObj.getString("param1"));
                    String aDescription = jsonObjectObj.getString("param2");
                    String aStep = jsonObjectObj.getString("param3");
                    // The editor type is parsed to a short and boxed as Short in its map; a value
                    // outside the short range throws and ends this loop.
                    short aEditorType = Short.parseShort(jsonObjectObj.getString("param4"));
                    testcaseDescriptionLinkedHashMap.put(aTestcaseId, aDescription);
                    testcaseStepsLinkedHashMap.put(aTestcaseId, aStep);
                    testcaseEditorTypeLinkedHashMap.put(aTestcaseId, aEditorType);
                }
            }
        } catch (JSONException e) {
            CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "JSONException occured! ");
        } catch (Exception e) {
            CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "Exception occured!");
        }
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testcaseDescriptionLinkedHashMap = " + testcaseDescriptionLinkedHashMap);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testcaseStepsLinkedHashMap       = " + testcaseStepsLinkedHashMap);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testcaseEditorTypeLinkedHashMap  = " + testcaseEditorTypeLinkedHashMap);
        // The canonical path request is made only when at least one test was kept, so an empty or
        // fully filtered session skips it and the path and info tables stay empty.
        if (testIdVector.size() > 0) {
            // get for ALL tests:
            // : canonical paths
            // : test additional infos
            String jsonContentAllTestsCharacteristics = RestTestDatabase.getTestCanonicalPaths("" + campaignSessionId);
            // Rows use param1 test id, param2 additional info and param3 canonical path, in that
            // order; both tables must be filled here because the execution vector loop reads them.
            try {
                JSONObject jsonObj = new JSONObject(jsonContentAllTestsCharacteristics);
                JSONObject jsonWithObjectsObject = null;
                Object result = jsonObj.get("objects");
                if (result instanceof JSONObject) {
                    jsonWithObjectsObject = (JSONObject) result;
                } else {
                    CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'objects' does not exist");
                }
                Object jsonObjectObject = jsonWithObjectsObject.get("object");
                JSONArray jsonObjectArray = CConversionUtils.jsonConvertToArrayIfNeeded(jsonObjectObject);
                if (jsonObjectArray == null) {
                    CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'object array' does not exist");
                } else {
                    for (int i = 0; i < jsonObjectArray.length(); i++) {
                        JSONObject jsonObjectObj = jsonObjectArray.getJSONObject(i);
                        int testId = Integer.parseInt(jsonObjectObj.getString("param1"));
                        String additionalInfo = jsonObjectObj.getString("param2");
                        String canonicalPath = jsonObjectObj.getString("param3");
                        testCanonicalPathsHashtable.put(testId, canonicalPath);
                        testAdditionalInfosHashtable.put(testId, additionalInfo);
                    }
                }
            } catch (JSONException e) {
                CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "JSONException occured! ");
            } catch (Exception e) {
                CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "Exception occured!");
            }
        }
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "hashtableTestCanonicalPaths  = " + this.testCanonicalPathsHashtable);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "hashtableTestAdditionalInfos = " + this.testAdditionalInfosHashtable);
        // Testcase additional infos are fetched only when at least one testcase id was collected.
        if (testcaseIdVector.size() > 0) {
            String jsonContentAllTestcasesAdditionalInfos = RestTestDatabase.getTestcaseAdditionalInfos("" + campaignSessionId);
            try {
                JSONObject jsonObj = new JSONObject(jsonContentAllTestcasesAdditionalInfos);
                JSONObject jsonWithObjectsObject = null;
                Object result = jsonObj.get("objects");
                if (result instanceof JSONObject) {
                    jsonWithObjectsObject = (JSONObject) result;
                } else {
                    CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'objects' does not exist");
                }
                Object jsonObjectObject = jsonWithObjectsObject.get("object");
                JSONArray jsonObjectArray = CConversionUtils.jsonConvertToArrayIfNeeded(jsonObjectObject);
                if (jsonObjectArray == null) {
                    CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'object array' does not exist");
                } else {
                    for (int i = 0; i < jsonObjectArray.length(); i++) {
                        JSONObject jsonObjectObj = jsonObjectArray.getJSONObject(i);
                        // Keyed by testcase id; this table is handed to every CTestExecution built
                        // below, so it must be filled before that loop.
                        int testcaseId = Integer.parseInt(jsonObjectObj.getString("param1"));
                        String additionalInfo = jsonObjectObj.getString("param2");
                        testcaseAdditionalInfosHashtable.put(testcaseId, additionalInfo);
                    }
                }
            } catch (JSONException e) {
                CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "JSONException occured! ");
            } catch (Exception e) {
                CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "Exception occured!");
            }
        }
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "hashtableTestcaseAdditionalInfos = " + this.testcaseAdditionalInfosHashtable);
        // create an ordered test exec vector for the category session
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "building test execution vector...");
        // Assigned outside any try so the final field always holds a vector, empty when there is
        // no test array or every entry fails.
        testExecutionVector = new Vector();
        if (jsonTestArray == null) {
            // if no test
            CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "'test array' does not exist");
        } else {
            // A second pass over the same array, with the same self-service rule, so the vector's
            // order follows testIdVector unless one pass skips an entry the other keeps.
            for (int i = 0; i < jsonTestArray.length(); i++) {
                // Each test has its own try, so a failure in folder lookup or execution
                // construction drops only that test from the vector.
                try {
                    CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testArray[" + i + "]");
                    JSONObject testObj = jsonTestArray.getJSONObject(i);
                    CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testObj=" + testObj);
                    int index = testObj.getInt("id");
                    CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testId=" + index);
                    if (selfService && !idSelectedTests.contains(index)) {
                    } else {
                        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "no selfservice");
                        // folderId is read as a string and parsed; a non-numeric value throws
                        // NumberFormatException, which the catch for Exception handles.
                        int testFolderId = Integer.parseInt(testObj.getString("folderId"));
                        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "folderId=" + testFolderId);
                        String testFolder = CAgentUtils.retrievePathFromFolderId(testFolderId);
                        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "folderPath=" + testFolder);
                        // The JSON object from the array is modified in place, gaining treePath,
                        // canonicalPath and additionalInfos before CTestExecution receives it.
                        testObj.put("treePath", testFolder);
                        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "put1=" + testFolder);
                        // org.json put with a null value removes the key, so a test missing from
                        // the path or info tables ends up without that key instead of holding
                        // null.
                        testObj.put("canonicalPath", testCanonicalPathsHashtable.get(index));
                        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "put2=" + (String) testCanonicalPathsHashtable.get(index));
                        testObj.put("additionalInfos", testAdditionalInfosHashtable.get(index));
                        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "put3=" + (String) testAdditionalInfosHashtable.get(index));
                        // The constructor receives the shared testcase additional-info table;
                        // later changes to that table are seen by anything that keeps the
                        // reference.
                        CTestExecution testExecution = new CTestExecution(testObj, this.testcaseAdditionalInfosHashtable);
                        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testObj improved=" + testObj);
                        testExecutionVector.add(testExecution);
                        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "ending");
                    }
                } catch (JSONException e) {
                    CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "JSONException occured! " + e);
                } catch (Exception e) {
                    CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[cat sess data ]  ", "Exception occured! " + e);
                }
            }
        }
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testExecutionVector = " + testExecutionVector);
        // adding to each test the attachments
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "adding test attachments to the test execution vector...");
        // From here on the data goes into tables only; despite the trace text, nothing below
        // touches testExecutionVector.
        String jsonContentSessionTestsAttachments = RestTestDatabase.getTestAttachments("" + campaignSessionId);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonContentSessionTestsAttachments = " + jsonContentSessionTestsAttachments);
        this.testAttachmentsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestsAttachments);
        // adding to each test the assets
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "adding test assets to the test execution vector...");
        String jsonContentSessionTestsAssets = RestTestDatabase.getTestAssets("" + campaignSessionId);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonContentSessionTestsAssets = " + jsonContentSessionTestsAssets);
        this.testAssetsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestsAssets);
        // adding to each test the defects linked in other sessions
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "adding defects linked to each test in other sessions to the test execution vector...");
        // One REST call per connector; the array index is the connector index passed to the REST
        // and parse calls.
        this.testDefectsInOtherSessionsHashtables = new Hashtable[AppContext.connectors.nbConnectors];
        for (int connectorIndex = 0; connectorIndex < AppContext.connectors.nbConnectors; connectorIndex++) {
            String jsonContentSessionTestsDefectsInOtherSessions = RestTestDatabase.getTestDefectsInOtherSessions(connectorIndex, "" + campaignSessionId);
            CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonContentSessionTestsDefectsInOtherSessions = " + jsonContentSessionTestsDefectsInOtherSessions);
            try {
                // A failed fetch or parse leaves an empty table in that slot, so the getters never
                // return a slot this loop skipped.
                this.testDefectsInOtherSessionsHashtables[connectorIndex] = MentionParser.parseDefectsHashtable(connectorIndex, jsonContentSessionTestsDefectsInOtherSessions);
            } catch (Exception e) {
                this.testDefectsInOtherSessionsHashtables[connectorIndex] = new Hashtable(); // none
            }
        }
        // adding to each test the defects linked in current session
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "adding defects linked to each test in current session to the test execution vector...");
        // Same per-connector pattern as above, for defects linked within the current session.
        this.testDefectsInCurrentSessionHashtables = new Hashtable[AppContext.connectors.nbConnectors];
        for (int connectorIndex = 0; connectorIndex < AppContext.connectors.nbConnectors; connectorIndex++) {
            String getSessionTestBugsInCurrentSession = RestTestDatabase.getTestDefectsInCurrentSession(connectorIndex, "" + campaignSessionId);
            CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "getSessionTestBugsInCurrentSession = " + getSessionTestBugsInCurrentSession);
            try {
                this.testDefectsInCurrentSessionHashtables[connectorIndex] = MentionParser.parseDefectsHashtable(connectorIndex, getSessionTestBugsInCurrentSession);
            } catch (Exception e) {
                this.testDefectsInCurrentSessionHashtables[connectorIndex] = new Hashtable(); // none
            }
        }
        // adding to each testcase the attachments
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "adding testcase attachments to the testcase execution vector...");
        // Testcase attachments use the same id-and-name conversion as test attachments and assets.
        String jsonContentSessionTestcasesAttachments = RestTestDatabase.getTestcaseAttachments("" + campaignSessionId);
        this.testcaseAttachmentsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestcasesAttachments);
        // adding to each test the custom fields
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "adding custom fields to the test execution vector...");
        // boolean
        String jsonContentTestCustomFieldsBoolean = RestTestDatabase.getTestBooleanCustomFields("" + campaignSessionId);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsBoolean = " + jsonContentTestCustomFieldsBoolean);
        // The five test custom field kinds are each fetched and converted the same way into
        // separate tables keyed by integer id.
        this.testBooleanCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsBoolean);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testBooleanCustomFieldsHashtable = " + this.testBooleanCustomFieldsHashtable);
        // integer
        String jsonContentTestCustomFieldsInteger = RestTestDatabase.getTestIntegerCustomFields("" + campaignSessionId);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsInteger = " + jsonContentTestCustomFieldsInteger);
        this.testIntegerCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsInteger);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testIntegerCustomFieldsHashtable = " + this.testIntegerCustomFieldsHashtable);
        // string
        String jsonContentTestCustomFieldsString = RestTestDatabase.getTestStringCustomFields("" + campaignSessionId);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsString = " + jsonContentTestCustomFieldsString);
        this.testStringCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsString);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testStringCustomFieldsHashtable = " + this.testStringCustomFieldsHashtable);
        // html
        String jsonContentTestCustomFieldsHtml = RestTestDatabase.getTestHtmlCustomFields("" + campaignSessionId);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsHtml = " + jsonContentTestCustomFieldsHtml);
        this.testHtmlCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsHtml);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testHtmlCustomFieldsHashtable = " + this.testHtmlCustomFieldsHashtable);
        // single choice string
        String jsonContentTestCustomFieldsStringChoice = RestTestDatabase.getTestStringChoiceCustomFields("" + campaignSessionId);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsStringChoice = " + jsonContentTestCustomFieldsStringChoice);
        this.testStringChoiceCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsStringChoice);
        CTraceUtils.trace((short) 4, AppContext.traceTag, true, "[cat sess data ]  ", "testStringChoiceCustomFieldsHashtable = " + this.testStringChoiceCustomFieldsHashtable);
        // adding to each testcase the custom fields
        CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[cat sess data ]  ", "adding custom fields to the testcase execution vector...");
        // boolean
        String jsonContentTestcaseBooleanCustomFields = RestTestDatabase.getTestcaseBooleanCustomFields("" + campaignSessionId);
        // The testcase custom fields mirror the test ones, without trace output of the raw
        // responses.
        this.testcaseBooleanCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestcaseBooleanCustomFields);
        // integer
        String jsonContentTestcaseIntegerCustomFields = RestTestDatabase.getTestcaseIntegerCustomFields("" + campaignSessionId);
        this.testcaseIntegerCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestcaseIntegerCustomFields);
        // string
        String jsonContentTestcaseStringCustomFields = RestTestDatabase.getTestcaseStringCustomFields("" + campaignSessionId);
        this.testcaseStringCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestcaseStringCustomFields);
        // html
        String jsonContentTestcaseHtmlCustomFields = RestTestDatabase.getTestcaseHtmlCustomFields("" + campaignSessionId);
        this.testcaseHtmlCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestcaseHtmlCustomFields);
        // single choice string
        String jsonContentTestcaseStringChoiceCustomFields = RestTestDatabase.getTestcaseStringChoiceCustomFields("" + campaignSessionId);
        this.testcaseStringChoiceCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestcaseStringChoiceCustomFields);
    }

    /**
     * Returns an SQL IN-clause fragment selecting the tests of the campaigns linked to this
     * session. For campaignSessionId 42 it yields "test_id IN (SELECT test_id FROM table_sess,
     * table_test_camp WHERE campaign_session_id=42 AND
     * table_sess.campaign_id=table_test_camp.campaign_id) ", with a trailing space so further SQL
     * can be appended.
     */
    public String getTestSubQuery() {
        return "test_id IN (SELECT test_id FROM table_sess, table_test_camp "
                + "WHERE campaign_session_id=" + campaignSessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id) ";
    }

    /**
     * Same campaign join extended to table_case, giving the testcase ids of those tests; the outer
     * column is qualified as table_case.case_id for queries that join several tables with a
     * case_id column.
     */
    public String getTestcaseSubQuery() {
        return "table_case.case_id IN (SELECT case_id FROM table_sess, table_test_camp, table_case "
                + "WHERE campaign_session_id=" + campaignSessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id) ";
    }

    /**
     * Identical subquery to getTestcaseSubQuery, but the outer case_id is unqualified, for queries
     * where that name is unambiguous.
     */
    public String getTestcase2SubQuery() {
        return "case_id IN (SELECT case_id FROM table_sess, table_test_camp, table_case "
                + "WHERE campaign_session_id=" + campaignSessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id) ";
    }

    /**
     * Counts here, recomputes this session's percentages, then forwards the same amount to the
     * parent both as a failure and as progress.
     */
    @Override
    public void incrementFailure(int val) {
        // Each local increment is followed by updatePercentages, so the percentages always reflect
        // the counters just changed.
        resultFailure.increment(val);
        updatePercentages();
        ((CGlobalSessionData) parentSessionData).incrementFailure(val);
        ((CGlobalSessionData) parentSessionData).incrementProgress(val);
    }

    /**
     * Unlike success, failure and indefinite, not-executed counts are forwarded to the parent
     * without advancing its progress.
     */
    @Override
    public void incrementNotExecuted(long val) {
        resultNotExecuted.increment(val);
        updatePercentages();
        ((CGlobalSessionData) parentSessionData).incrementNotExecuted(val);
    }

    @Override
    public void decrementNotExecuted(long val) {
    }

    /**
     * Like not-executed, this forwards only the count and does not advance the parent's progress.
     */
    @Override
    public void incrementNotExecutable(long val) {
        resultNotExecutable.increment(val);
        updatePercentages();
        ((CGlobalSessionData) parentSessionData).incrementNotExecutable(val);
    }

    /**
     * Indefinite results count as progress in the parent, the same as success and failure.
     */
    @Override
    public void incrementIndefinite(int val) {
        resultIndefinite.increment(val);
        updatePercentages();
        ((CGlobalSessionData) parentSessionData).incrementIndefinite(val);
        ((CGlobalSessionData) parentSessionData).incrementProgress(val);
    }

    /**
     * Forwards to the parent as a success and as progress, keeping the global totals equal to the
     * sum of its category sessions.
     */
    @Override
    public void incrementSuccess(int val) {
        resultSuccess.increment(val);
        updatePercentages();
        ((CGlobalSessionData) parentSessionData).incrementSuccess(val);
        ((CGlobalSessionData) parentSessionData).incrementProgress(val);
    }

    /**
     * These getters return the live fields, not copies, so callers share and can change the same
     * collections this object holds.
     */
    @Override
    public Vector getTestExecutionVector() {
        return testExecutionVector;
    }

    @Override
    public Vector getTestIdVector() {
        return testIdVector;
    }

    @Override
    public Vector getTestcaseIdVector() {
        return testcaseIdVector;
    }

    @Override
    public HashMap getTestIdTestcaseIdVectorHashmap() {
        return testIdTestcaseIdVectorHashmap;
    }

    /**
     * Returns null, as do the other per-category getters marked "no sense", so callers through
     * ICategorySessionData must check for null.
     */
    @Override
    public Hashtable getCategoryTestExecutionVectorHashtable() {
        return null;
    } // useless

    @Override
    public Hashtable getCategoryTestIdVectorHashtable() {
        return null;
    } // useless

    @Override
    public Hashtable getCategoryTestcaseIdVectorHashtable() {
        return null;
    } // useless

    @Override
    public Hashtable getTestAttachmentsHashtable() {
        return testAttachmentsHashtable;
    }

    @Override
    public Hashtable getTestAssetsHashtable() {
        return testAssetsHashtable;
    }

    /**
     * connectorIndex must lie in 0 to the connector count at construction time minus one, or the
     * array access throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public Hashtable getTestDefectsInOtherSessionsHashtable(int connectorIndex) {
        return this.testDefectsInOtherSessionsHashtables[connectorIndex];
    }

    @Override
    public Hashtable getTestDefectsInCurrentSessionHashtable(int connectorIndex) {
        return this.testDefectsInCurrentSessionHashtables[connectorIndex];
    }

    @Override
    public Hashtable getTestcaseAttachmentsHashtable() {
        return testcaseAttachmentsHashtable;
    }

    @Override
    public Hashtable getTestBooleanCustomFieldsHashtable() {
        return testBooleanCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestIntegerCustomFieldsHashtable() {
        return testIntegerCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestStringCustomFieldsHashtable() {
        return testStringCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestHtmlCustomFieldsHashtable() {
        return testHtmlCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestStringChoiceCustomFieldsHashtable() {
        return testStringChoiceCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestcaseBooleanCustomFieldsHashtable() {
        return testcaseBooleanCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestcaseIntegerCustomFieldsHashtable() {
        return testcaseIntegerCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestcaseStringCustomFieldsHashtable() {
        return testcaseStringCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestcaseHtmlCustomFieldsHashtable() {
        return testcaseHtmlCustomFieldsHashtable;
    }

    @Override
    public Hashtable getTestcaseStringChoiceCustomFieldsHashtable() {
        return testcaseStringChoiceCustomFieldsHashtable;
    }

    @Override
    public LinkedHashMap getTestPrerequisiteLinkedHashMap() {
        return this.testPrerequisiteLinkedHashMap;
    }

    @Override
    public LinkedHashMap getTestDescriptionLinkedHashMap() {
        return this.testDescriptionLinkedHashMap;
    }

    @Override
    public LinkedHashMap getTestcaseDescriptionLinkedHashMap() {
        return this.testcaseDescriptionLinkedHashMap;
    }

    @Override
    public LinkedHashMap getTestcaseStepsLinkedHashMap() {
        return this.testcaseStepsLinkedHashMap;
    }

    @Override
    public LinkedHashMap getTestcaseEditorTypeLinkedHashMap() {
        return this.testcaseEditorTypeLinkedHashMap;
    }

    @Override
    public Hashtable getTestCategoryHashtable() {
        return null;
    } // no sense in this context

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public Vector getCategoryNameVector() {
        return null;
    } // no sense

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public Vector getCategoryIdVector() {
        return null;
    } // no sense

    @Override
    public String getCategoryJarName() {
        return categoryJarName;
    }

    @Override
    public Vector getCategoryJarNameVector() {
        return null;
    } // no sense

    /**
     * cloneNode(true) makes a deep copy, so callers can change the returned tree without altering
     * the stored configuration or one another's copies.
     */
    @Override
    public synchronized Node getCategoryConfNode() {
        Node clonedCategoryConfNode = categoryConfNode.cloneNode(true);
        return clonedCategoryConfNode;
    }

    @Override
    public synchronized Vector getCategoryConfNodeVector() {
        return null;
    } // no sense

    @Override
    public int getCampaignSessionId() {
        return campaignSessionId;
    }

    @Override
    public String getCampaignSessionName() {
        return campaignSessionName;
    }

}
