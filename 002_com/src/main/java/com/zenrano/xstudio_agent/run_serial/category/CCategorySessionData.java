/*
 * Loads every test, testcase and category record of one campaign session from the REST test
 * database during construction, then serves them through read-only accessors and forwards result
 * counts to a parent global session. The constructor runs a fixed series of fetches: it first
 * parses the session's test list, then descriptions, steps and paths keyed by id, then builds one
 * test execution per kept test, and finally loads attachments, assets, defects per connector and
 * custom fields. Each JSON block catches and logs its own failures, so a bad response leaves its
 * maps empty or partly filled rather than stopping construction. The increment methods update this
 * object's counters and then the parent's.
 */
package com.zenrano.xstudio_agent.run_serial.category;

import acme.RestTestDatabase;
import acme.AppContext;
import acme.MentionParser;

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

public class CCategorySessionData extends CSessionData implements IConstantsResults, IAgentConstantsLogSettings, ICategorySessionData {
	/**
	 * Id and label reserved for the pseudo-category that spans every category.
	 */
	public static final int ALL_CATEGORIES_ID = 0;
	public static final String ALL_CATEGORIES_NAME = "[all categories]";
	private final Vector categoryNameVector, categoryIdVector, categoryConfNodeVector, categoryJarNameVector; // Following the same index one gets info on category: name, id, conf, jar
	/**
	 * Stored only to build the SQL sub-queries and to be returned by the getters.
	 */
	private final int campaignSessionId;
	private final String campaignSessionName;
	/**
	 * One test execution per kept test, in the order the tests appear in the session's test array.
	 */
	private final Vector testExecutionVector;
	/**
	 * Category id to a Vector of the test executions in that category; filled in the same pass as
	 * testExecutionVector.
	 */
	private final Hashtable categoryTestExecutionVectorHashtable;
	/**
	 * Kept test ids in response order; a test id listed twice in the response is added twice.
	 */
	private final Vector testIdVector;
	private final Vector testcaseIdVector;
	/**
	 * Test id to a Vector of its testcase ids; every kept test gets an entry, empty when it has no
	 * testcase.
	 */
	private final HashMap testIdTestcaseIdVectorHashmap;
	private final Hashtable categoryTestIdVectorHashtable;
	private final Hashtable categoryTestcaseIdVectorHashtable;
	/**
	 * Test id to the category id it was listed under; a later entry for the same test overwrites
	 * the earlier one.
	 */
	private final Hashtable testCategoryHashtable;
	private final Hashtable testAttachmentsHashtable;
	private final Hashtable testAssetsHashtable;
	private final Hashtable[] testDefectsInOtherSessionsHashtables, testDefectsInCurrentSessionHashtables; // one hashtable per connector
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
	/**
	 * Test id (parsed from param1) to its prerequisite text. Insertion order follows the response
	 * order.
	 */
	private final LinkedHashMap testPrerequisiteLinkedHashMap = new LinkedHashMap();
	private final LinkedHashMap testDescriptionLinkedHashMap = new LinkedHashMap();
	/**
	 * Test id to its canonical path. It is read back while the test executions are built, so it
	 * must be filled first.
	 */
	private final Hashtable hashtableTestCanonicalPaths = new Hashtable();
	private final Hashtable hashtableTestAdditionalInfos = new Hashtable();
	/**
	 * The three maps below share the testcase id from param1 as their key, and each response entry
	 * fills all three at once.
	 */
	private final LinkedHashMap testcaseDescriptionLinkedHashMap = new LinkedHashMap();
	private final LinkedHashMap testcaseStepsLinkedHashMap = new LinkedHashMap();
	private final LinkedHashMap testcaseEditorTypeLinkedHashMap = new LinkedHashMap();
	/**
	 * Testcase id to its additional-info string. It is handed as a whole to each test execution.
	 */
	private final Hashtable hashtableTestcaseAdditionalInfos = new Hashtable();


	/**
	 * The constructor fetches all the data up front, so the getters do no I/O. If isSelfService is
	 * true, only tests whose id is in vSelectedTestStr are kept. Otherwise every test in the
	 * session is kept. categoryVector and categoryConfVector are read by the same index and must
	 * be at least equally long.
	 */
	public CCategorySessionData(Vector categoryVector, Vector categoryConfVector, CGlobalSessionData parentSessionData, int campaignSessionId, String campaignSessionName, boolean deleteOldResults, boolean isSelfService, Vector vSelectedTestStr, boolean executeNotExecutedsOnly) {
		// The parent's counters receive every increment made through this object.
		super(parentSessionData);

		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", ">>> Instanciating a category session data for [all categories]..."
				);
		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", ">>> Self-service = " + isSelfService + "  selectedTests=" + vSelectedTestStr + "  onlyNotExecuted=" + executeNotExecutedsOnly
				);

		// Retrieve category information
		categoryNameVector = new Vector();
		categoryIdVector = new Vector();
		categoryConfNodeVector = new Vector();
		categoryJarNameVector = new Vector();
		// Each index i fills the same slot in the four parallel vectors. The name, id, jar and
		// conf of category i therefore stay aligned for the getters.
		for (int i=0; i<categoryVector.size(); i++) {
			CCategory cCategory = (CCategory) categoryVector.get(i);
			CConf cConf = (CConf)categoryConfVector.get(i);
			categoryNameVector.add(cCategory.getCategoryName());
			categoryIdVector.add(cCategory.getCategoryId());
			categoryJarNameVector.add(cCategory.getJarName());
			// Each conf is parsed into its own XML document here, once. getCategoryConfNodeVector
			// later hands out deep copies of these nodes.
			Node categoryConfNode = CXmlDocumentFactory.createXMLDoc(cConf.getConfigurationContent()).getFirstChild(); // getting root node (and not empty xml definition node)
			categoryConfNodeVector.add(categoryConfNode);
		}

		// retrieving campaign session data
		this.campaignSessionId = campaignSessionId;
		this.campaignSessionName = campaignSessionName;
		// Both arguments are turned into strings by concatenation. For example, id 42 and false
		// become "42" and "false".
		String jsonContentSessionTestCompletes = RestTestDatabase.getSessionTests(campaignSessionId+"", deleteOldResults+"");
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "jsonTestsFromSession = " + jsonContentSessionTestCompletes
				);
		// Instanciating vectors
		testIdVector = new Vector();
		testcaseIdVector = new Vector();
		testIdTestcaseIdVectorHashmap = new HashMap();
		categoryTestIdVectorHashtable = new Hashtable();
		categoryTestcaseIdVectorHashtable = new Hashtable();
		testCategoryHashtable = new Hashtable();
		// parsing the json string using Java JSON library
		JSONArray jArraySessionTestsFromSessionTestcases = null;
		try {
			// Expected shape: {"list":{"test":[...]}}. A single test may come as a bare object
			// rather than an array.
			JSONObject jo = new JSONObject(jsonContentSessionTestCompletes);
			Object objList = jo.get("list");
			// This only logs. If "list" is missing, get throws. If "list" is not an object, the
			// cast below throws. Either way the catch blocks log the error and the maps stay
			// empty.
			if (objList instanceof JSONObject == false) {
				CTraceUtils.trace((short) 3,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "'list' does not exist"
						);
			}
			JSONObject joList = (JSONObject)objList;
			Object objSession = joList.get("test");
			// Code below performs the following: if there is only one test, there is no array to prevent bad return from server.
			jArraySessionTestsFromSessionTestcases = CConversionUtils.jsonConvertToArrayIfNeeded(objSession);
			if (jArraySessionTestsFromSessionTestcases == null) {
				CTraceUtils.trace((short) 3,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "'test array' does not exist"
						);
			} else {
				// One try wraps the whole loop. An exception on entry i keeps the entries before i
				// and drops i and everything after it from the id maps.
				for (int i=0; i<jArraySessionTestsFromSessionTestcases.length(); i++) {
					JSONObject joSessionTestFromSession = jArraySessionTestsFromSessionTestcases.getJSONObject(i);
					int ctestId = joSessionTestFromSession.getInt("id");
					int categoryId = joSessionTestFromSession.getInt("categoryId");
					// Self-service filter. Example: with tests 5 and 7 in the response,
					// self-service on and a selection holding 7, only test 7 reaches the maps.
					if ((isSelfService == false) || (vSelectedTestStr.contains(ctestId))) {
						testIdVector.add(ctestId);
						// Creates the testcase list only once per test, so a duplicate test entry
						// appends its testcases to the same Vector.
						if (testIdTestcaseIdVectorHashmap.get(ctestId) == null) {
							testIdTestcaseIdVectorHashmap.put(ctestId, new Vector());
						}
						Vector categoryTestIdVector = (Vector)categoryTestIdVectorHashtable.get(categoryId);
						if (categoryTestIdVector == null) {
							categoryTestIdVector = new Vector();
						}
						categoryTestIdVector.add(ctestId);
						// The put is needed for a freshly created Vector. Re-putting an existing
						// Vector only replaces the value with itself.
						categoryTestIdVectorHashtable.put(categoryId, categoryTestIdVector);
						testCategoryHashtable.put(ctestId, categoryId);
						// opt returns null for a missing key instead of throwing, so tests without
						// testcases still count as kept tests.
						Object objTestcase = joSessionTestFromSession.opt("testcase");
						if (objTestcase != null) {
							JSONArray jArraySessionTestcaseFromSession = CConversionUtils.jsonConvertToArrayIfNeeded(objTestcase);
							if (jArraySessionTestcaseFromSession != null) {
								for (int j=0; j<jArraySessionTestcaseFromSession.length(); j++) {
									JSONObject joTestcaseFromSession = jArraySessionTestcaseFromSession.getJSONObject(j);
									int testcaseId = joTestcaseFromSession.getInt("id");
									testcaseIdVector.add(testcaseId);
									((Vector)testIdTestcaseIdVectorHashmap.get(ctestId)).add(testcaseId);
									Vector categoryTestcaseIdVector = (Vector)categoryTestcaseIdVectorHashtable.get(categoryId);
									if (categoryTestcaseIdVector == null) {
										categoryTestcaseIdVector = new Vector();
									}
									categoryTestcaseIdVector.add(testcaseId);
									// Example: category 3 with tests 5 (testcases 10, 11) and 7
									// (testcase 12) ends as 3 -> [10, 11, 12], in response order.
									categoryTestcaseIdVectorHashtable.put(categoryId, categoryTestcaseIdVector);
								}
							} else {
								// no testcase for this test
							}
						} else {
							// no testcase for this test
						}
					}
				}
			}
		} 
		catch (JSONException e) {
			CTraceUtils.trace((short) 2,
					AppContext.logModule
					, true
					, "[cat sess data ]  ", "JSONException occured! " + e
					);
		} 
		catch (Exception e) {
			// Catches what is not a JSONException, such as the ClassCastException from the casts
			// above.
			CTraceUtils.trace((short) 2,
					AppContext.logModule
					, true
					, "[cat sess data ]  ", "Exception occured!"
					);
		}
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testIdVector                  = " + testIdVector
				);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testcaseIdVector              = " + testcaseIdVector
				);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testIdTestcaseIdVectorHashmap = " + testIdTestcaseIdVectorHashmap
				);
		
		// retrieving test Prerequisite and Description
		String jsonContentSessionTestPrerequisiteAndDescription = RestTestDatabase.getSessionTestPrerequisitesAndDescriptions(campaignSessionId+"");
		// parsing the json string using Java JSON library
		try {
			// Expected shape: {"objects":{"object":[...]}}, where param1 holds the test id as a
			// string, param2 the prerequisite and param3 the description.
			JSONObject jo = new JSONObject(jsonContentSessionTestPrerequisiteAndDescription);
			Object objList = jo.get("objects");
			if (objList instanceof JSONObject == false) {
				CTraceUtils.trace((short) 3,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "'objects' does not exist"
						);
			}
			JSONObject joList = (JSONObject)objList;
			Object objSession = joList.get("object");
			// Code below performs the following: if there is only one Prerequisite, there is no array to prevent bad return from server.
			JSONArray jArraySessionTestsFromSession = CConversionUtils.jsonConvertToArrayIfNeeded(objSession);
			if (jArraySessionTestsFromSession == null) {
				CTraceUtils.trace((short) 3,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "'object array' does not exist"
						);
			} else {
				for (int i=0; i<jArraySessionTestsFromSession.length(); i++) {
					JSONObject jo2 = jArraySessionTestsFromSession.getJSONObject(i);
					// A non-numeric param1 throws NumberFormatException. The generic catch then
					// stops the loop, so later entries are not loaded.
					int ctestId = Integer.parseInt(jo2.getString("param1"));
					String prerequisite = jo2.getString("param2");
					String testdescription = jo2.getString("param3");
					// These maps are not filtered by the self-service selection. They may hold
					// tests that are absent from testIdVector.
					testPrerequisiteLinkedHashMap.put(ctestId, prerequisite);
					testDescriptionLinkedHashMap.put(ctestId, testdescription);
				}
			}
		} catch (JSONException e) {
			CTraceUtils.trace((short) 2,
					AppContext.logModule
					, true
					, "[cat sess data ]  ", "JSONException occured!"
					);
		} catch (Exception e) {
			CTraceUtils.trace((short) 2,
					AppContext.logModule
					, true
					, "[cat sess data ]  ", "Exception occured!"
					);
		}
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testPrerequisiteLinkedHashMap = " + testPrerequisiteLinkedHashMap
				);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testDescriptionLinkedHashMap\t= " + testDescriptionLinkedHashMap
				);

		// retrieving testcase Description and Steps
		String jsonContentSessionTestCaseDescriptionAndSteps = RestTestDatabase.getSessionTestcaseDescriptionsAndSteps(campaignSessionId+"");
		// parsing the json string using Java JSON library
		try {
			// Same envelope as above. Here param1 is the testcase id, param2 the description,
			// param3 the steps, and param4 the editor type as a numeric string.
			JSONObject jo = new JSONObject(jsonContentSessionTestCaseDescriptionAndSteps);
			Object objList = jo.get("objects");
			if (objList instanceof JSONObject == false) {
				CTraceUtils.trace((short) 3,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "'objects' does not exist"
						);
			}
			JSONObject joList = (JSONObject)objList;
			Object objSession = joList.get("object");
			// Code below performs the following: if there is only one object, there is no array to prevent bad return from server.
			JSONArray jArraySessionTestCasesFromSession = CConversionUtils.jsonConvertToArrayIfNeeded(objSession);
			if (jArraySessionTestCasesFromSession == null) {
				CTraceUtils.trace((short) 3,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "'object array' does not exist"
						);
			} else {
				for (int i=0; i<jArraySessionTestCasesFromSession.length(); i++) {
					JSONObject jo2 = jArraySessionTestCasesFromSession.getJSONObject(i);
					int cTestcaseId = Integer.parseInt(jo2.getString("param1"));
					String testcaseDescription = jo2.getString("param2");
					String testcaseSteps = jo2.getString("param3");
					// Parsed as a short, so the value is stored boxed as a Short. A value outside
					// the short range throws and ends the loop.
					short editorType = Short.parseShort(jo2.getString("param4"));
					testcaseDescriptionLinkedHashMap.put(cTestcaseId, testcaseDescription);
					testcaseStepsLinkedHashMap.put(cTestcaseId, testcaseSteps);
					testcaseEditorTypeLinkedHashMap.put(cTestcaseId, editorType);
				}
			}
		} catch (JSONException e) {
			CTraceUtils.trace((short) 2,
					AppContext.logModule
					, true
					, "[cat sess data ]  ", "JSONException occured!"
					);
		} catch (Exception e) {
			CTraceUtils.trace((short) 2,
					AppContext.logModule
					, true
					, "[cat sess data ]  ", "Exception occured!"
					);
		}
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testcaseDescriptionLinkedHashMap = " + testcaseDescriptionLinkedHashMap
				);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testcaseStepsLinkedHashMap       = " + testcaseStepsLinkedHashMap
				);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testcaseEditorTypeLinkedHashMap  = " + testcaseEditorTypeLinkedHashMap
				);
		
		// retrieving Test Execution canonical path
		if (testIdVector.size() > 0) {
			// Only fetched when the first pass kept at least one test. Otherwise the path and info
			// maps stay empty.
			String jsonContentSessionTestCanonicalPaths = RestTestDatabase.getSessionTestCanonicalPaths(campaignSessionId+"");
			// parsing the json string using Java JSON library
			try {
				JSONObject jo = new JSONObject(jsonContentSessionTestCanonicalPaths);
				Object objList = jo.get("objects");
				if (objList instanceof JSONObject == false) {
					CTraceUtils.trace((short) 3,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "'objects' does not exist"
							);
				}
				JSONObject joList = (JSONObject)objList;
				Object objSession = joList.get("object");
				// Code below performs the following: if there is only one object, there is no array to prevent bad return from server.
				JSONArray jArraySessionTestCasesFromSession = CConversionUtils.jsonConvertToArrayIfNeeded(objSession);
				if (jArraySessionTestCasesFromSession == null) {
					CTraceUtils.trace((short) 3,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "'object array' does not exist"
							);
				} else {
					for (int i=0; i<jArraySessionTestCasesFromSession.length(); i++) {
						JSONObject jo2 = jArraySessionTestCasesFromSession.getJSONObject(i);
						// param2 carries the additional infos and param3 the canonical path; the
						// order differs from the other responses.
						int ctestId = Integer.parseInt(jo2.getString("param1"));
						String testAdditionalInfos = jo2.getString("param2");
						String testCanonicalPath = jo2.getString("param3");
						hashtableTestCanonicalPaths.put(ctestId, testCanonicalPath);
						hashtableTestAdditionalInfos.put(ctestId, testAdditionalInfos);
					}
				}
			} catch (JSONException e) {
				CTraceUtils.trace((short) 2,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "JSONException occured!"
						);
			} catch (Exception e) {
				CTraceUtils.trace((short) 2,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "Exception occured!"
						);
			}
		}
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "hashtableTestCanonicalPaths  = " + hashtableTestCanonicalPaths
				);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "hashtableTestAdditionalInfos = " + hashtableTestAdditionalInfos
				);
		
		// retrieving testcase Additional Infos
		if (testcaseIdVector.size() > 0) {
			// Only fetched when at least one testcase was collected for the kept tests.
			String jsonContentSessionTestcaseAdditionalInfos = RestTestDatabase.getSessionTestcaseAdditionalInfos(campaignSessionId+"");
			// parsing the json string using Java JSON library
			try {
				JSONObject jo = new JSONObject(jsonContentSessionTestcaseAdditionalInfos);
				Object objList = jo.get("objects");
				if (objList instanceof JSONObject == false) {
					CTraceUtils.trace((short) 3,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "'objects' does not exist"
							);
				}
				JSONObject joList = (JSONObject)objList;
				Object objSession = joList.get("object");
				// Code below performs the following: if there is only one object, there is no array to prevent bad return from server.
				JSONArray jArraySessionTestCasesFromSession = CConversionUtils.jsonConvertToArrayIfNeeded(objSession);
				if (jArraySessionTestCasesFromSession == null) {
					CTraceUtils.trace((short) 3,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "'object array' does not exist"
							);
				} else {
					for (int i=0; i<jArraySessionTestCasesFromSession.length(); i++) {
						JSONObject jo2 = jArraySessionTestCasesFromSession.getJSONObject(i);
						int cTestcase = Integer.parseInt(jo2.getString("param1"));
						String testcaseAdditionalInfos = jo2.getString("param2");
						// Keyed by testcase id. The whole table is passed to every test execution
						// built below.
						hashtableTestcaseAdditionalInfos.put(cTestcase, testcaseAdditionalInfos);
					}
				}
			} catch (JSONException e) {
				CTraceUtils.trace((short) 2,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "JSONException occured!"
						);
			} catch (Exception e) {
				CTraceUtils.trace((short) 2,
						AppContext.logModule
						, true
						, "[cat sess data ]  ", "Exception occured!"
						);
			}
		}
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "hashtableTestcaseAdditionalInfos  = " + hashtableTestcaseAdditionalInfos
				);

		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "building test execution vector..."
				);
		testExecutionVector = new Vector();
		categoryTestExecutionVectorHashtable = new Hashtable();
		// Null here means the first parse failed before the array was obtained, so no executions
		// are built and both execution collections stay empty.
		if (jArraySessionTestsFromSessionTestcases == null) {
			CTraceUtils.trace((short) 3,
					AppContext.logModule
					, true
					, "[cat sess data ]  ", "'test array' does not exist"
					);
		} else {
			for (int i=0; i<jArraySessionTestsFromSessionTestcases.length(); i++) {
				// The try sits inside the loop, unlike the first pass. A bad entry is logged and
				// skipped, and the rest are still built.
				try {
					CTraceUtils.trace((short) 4,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "testArray[" + i + "]"
							);
					JSONObject jo = jArraySessionTestsFromSessionTestcases.getJSONObject(i);
					CTraceUtils.trace((short) 4,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "testObj=" + jo
					);
					int testId = jo.getInt("id");
					CTraceUtils.trace((short) 4,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "testId=" + testId
							);
					// Same filter as the first pass, so the same tests are selected. An exception
					// in either pass can still make the two lists differ.
					if ((isSelfService == false) || (vSelectedTestStr.contains(testId))) { // test if test must be executed
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "no selfservice"
						);
						// folderId and categoryId are read here as strings and parsed, while the
						// first pass reads categoryId with getInt.
						int treePathId = Integer.parseInt(jo.getString("folderId"));
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "folderId=" + treePathId
								);
						int categoryId = Integer.parseInt(jo.getString("categoryId"));
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "categoryId=" + categoryId
								);
						// retrieving parent folders
						String testTreePath = CAgentUtils.retrievePathFromFolderId(treePathId);
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "folderPath=" + testTreePath
								);
						// Each test object is enriched in place before being wrapped. Its folder
						// path is fetched per test, so a session with n kept tests makes n path
						// lookups.
						jo.put("treePath", testTreePath);
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "put1=" + testTreePath
								);
						// Hashtable.get gives null for a test without a path. org.json's put with
						// a null value removes the key instead of storing null.
						jo.put("canonicalPath", hashtableTestCanonicalPaths.get(testId));
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "put2=" + hashtableTestCanonicalPaths.get(testId)
						);
						jo.put("additionalInfos", hashtableTestAdditionalInfos.get(testId));
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "put3=" + hashtableTestAdditionalInfos.get(testId)
						);
						// Built from the enriched JSON plus the testcase info table. It is created
						// only after all three puts above.
						CTestExecution testExecution = new CTestExecution(jo, hashtableTestcaseAdditionalInfos);
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "testObj improved=" + jo
								);
						testExecutionVector.add(testExecution);
						Vector testExecutionsVector = (Vector)categoryTestExecutionVectorHashtable.get(categoryId);
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "testexecutions=" + testExecutionsVector
								);
						if (testExecutionsVector == null) {
							testExecutionsVector = new Vector();
						} 
						testExecutionsVector.add(testExecution);
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "testexecutions2=" + testExecutionsVector
								);
						// Example: executions for tests 5 and 7, both in category 3, give 3 ->
						// [exec5, exec7].
						categoryTestExecutionVectorHashtable.put(categoryId, testExecutionsVector);
						CTraceUtils.trace((short) 4,
								AppContext.logModule
								, true
								, "[cat sess data ]  ", "categoryTestExecutionVectorHashtable=" + categoryTestExecutionVectorHashtable
								);
					}
				} catch (JSONException e) {
					CTraceUtils.trace((short) 2,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "JSONException occured!"
							);
				} catch (Exception e) {
					CTraceUtils.trace((short) 2,
							AppContext.logModule
							, true
							, "[cat sess data ]  ", "Exception occured! " + e
							);
				}
			}
		}
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testExecutionVector = " + testExecutionVector
				);

		// retrieving test attachment name if exist
		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "adding test attachments to the test execution vector..."
				);
		String jsonContentSessionTestsAttachments = RestTestDatabase.getSessionTestsAttachments(campaignSessionId+"");
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "jsonContentSessionTestsAttachments = " + jsonContentSessionTestsAttachments
				);
		// No try surrounds this or the following conversions, so any exception they throw
		// propagates out of the constructor.
		testAttachmentsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestsAttachments);

		// retrieving test assets name if exist
		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "adding test assets to the test execution vector..."
				);
		String jsonContentSessionTestsAssets = RestTestDatabase.getSessionTestsAssets(campaignSessionId+"");
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "jsonContentSessionTestsAssets = " + jsonContentSessionTestsAssets
				);
		testAssetsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestsAssets);

		// retrieving test defects linked in other sessions if exist
		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "adding defects linked to each test in other sessions to the test execution vector..."
				);
		// One slot per connector, sized from the connector settings at construction time. A later
		// change in the connector count is not reflected here.
		testDefectsInOtherSessionsHashtables = new Hashtable[AppContext.connectorSettings.nbConnectors];
		for (int i=0; i<AppContext.connectorSettings.nbConnectors; i++) {
			String jsonContentSessionTestsDefectsInOtherSessions = RestTestDatabase.getSessionTestsDefectsInOtherSessions(i, campaignSessionId+"");
			CTraceUtils.trace((short) 4
					,AppContext.logModule
					, true
					, "[cat sess data ]  ", "jsonContentSessionTestsDefectsInOtherSessions = " + jsonContentSessionTestsDefectsInOtherSessions
					);
			try {
				testDefectsInOtherSessionsHashtables[i] = MentionParser.parseDefectsHashtable(i, jsonContentSessionTestsDefectsInOtherSessions);
			}
			catch (Exception e) {
				// A failed parse stores an empty table. Every slot is therefore non-null and the
				// getters never return null for an index in range.
				testDefectsInOtherSessionsHashtables[i] = new Hashtable();
			}
		}

		// retrieving test defects linked in current session if exist
		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "adding defects linked to each test in current session to the test execution vector..."
				);
		testDefectsInCurrentSessionHashtables = new Hashtable[AppContext.connectorSettings.nbConnectors];
		for (int i=0; i<AppContext.connectorSettings.nbConnectors; i++) {
			// Same per-connector scheme as above, using the current-session endpoint.
			String jsonContentSessionTestsDefectsInCurrentSessions = RestTestDatabase.getSessionTestBugsInCurrentSession(i, campaignSessionId+"");
			CTraceUtils.trace((short) 4,
					AppContext.logModule
					, true
					, "[cat sess data ]  ", "getSessionTestBugsInCurrentSession = " + jsonContentSessionTestsDefectsInCurrentSessions
					);
			try {
				testDefectsInCurrentSessionHashtables[i] = MentionParser.parseDefectsHashtable(i, jsonContentSessionTestsDefectsInCurrentSessions);
			}
			catch (Exception e) {
				testDefectsInCurrentSessionHashtables[i] = new Hashtable();
			}
		}

		// retrieving testcase attachment name if exist
		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "adding testcase attachments to the testcase execution vector..."
				);
		String jsonContentSessionTestcaseAttachments = RestTestDatabase.getSessionTestcaseAttachments(campaignSessionId+"");
		// Fetched and converted without tracing the raw response.
		testcaseAttachmentsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestcaseAttachments);

		// retrieving test custom fields if exist
		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "adding custom fields to the test execution vector..."
				);
		// Each of the five test custom-field types is fetched separately and converted by the same
		// utility into its own table.
		String jsonContentTestCustomFieldsBoolean = RestTestDatabase.getTestCustomFieldsBoolean(campaignSessionId+"");
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "jsonContentTestCustomFieldsBoolean = " + jsonContentTestCustomFieldsBoolean
				);
		testBooleanCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsBoolean);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testBooleanCustomFieldsHashtable = " + testBooleanCustomFieldsHashtable
				);
		String jsonContentTestCustomFieldsInteger = RestTestDatabase.getTestCustomFieldsInteger(campaignSessionId+"");
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "jsonContentTestCustomFieldsInteger = " + jsonContentTestCustomFieldsInteger
				);
		testIntegerCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsInteger);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testIntegerCustomFieldsHashtable = " + testIntegerCustomFieldsHashtable
				);
		String jsonContentTestCustomFieldsString = RestTestDatabase.getTestCustomFieldsString(campaignSessionId+"");
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "jsonContentTestCustomFieldsString = " + jsonContentTestCustomFieldsString
				);
		testStringCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsString);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testStringCustomFieldsHashtable = " + testStringCustomFieldsHashtable
				);
		String jsonContentTestCustomFieldsHtml = RestTestDatabase.getTestCustomFieldsHtml(campaignSessionId+"");
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "jsonContentTestCustomFieldsHtml = " + jsonContentTestCustomFieldsHtml
				);
		testHtmlCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsHtml);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testHtmlCustomFieldsHashtable = " + testHtmlCustomFieldsHashtable
				);
		String jsonContentTestCustomFieldsStringChoice = RestTestDatabase.getTestCustomFieldsStringChoice(campaignSessionId+"");
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "jsonContentTestCustomFieldsStringChoice = " + jsonContentTestCustomFieldsStringChoice
				);
		testStringChoiceCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsStringChoice);
		CTraceUtils.trace((short) 4,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "testStringChoiceCustomFieldsHashtable = " + testStringChoiceCustomFieldsHashtable
				);

		// retrieving testcase custom fields if exist
		CTraceUtils.trace((short) 3,
				AppContext.logModule
				, true
				, "[cat sess data ]  ", "adding custom fields to the testcase execution vector..."
				);
		// Testcase custom fields use the same conversion as the test fields. Each type is fetched
		// and converted in one expression, without tracing.
		testcaseBooleanCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getTestcaseCustomFieldsBoolean(campaignSessionId+""));
		testcaseIntegerCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getTestcaseCustomFieldsInteger(campaignSessionId+""));
		testcaseStringCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getTestcaseCustomFieldsString(campaignSessionId+""));
		testcaseHtmlCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getTestcaseCustomFieldsHtml(campaignSessionId+""));
		testcaseStringChoiceCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getTestcaseCustomFieldsStringChoice(campaignSessionId+""));
	}

	/**
	 * Returns an SQL predicate fragment that callers embed in their own queries. Example: session
	 * 42 gives "test_id IN (SELECT test_id FROM table_sess, table_test_camp WHERE
	 * campaign_session_id=42 AND table_sess.campaign_id=table_test_camp.campaign_id) ", where the
	 * trailing space lets more SQL follow.
	 */
	public String getTestSubQuery() {
		String testSubQuery =
			"test_id IN (" +
			"SELECT test_id FROM table_sess, table_test_camp " +
			"WHERE campaign_session_id=" + campaignSessionId + " " +
			"AND table_sess.campaign_id=table_test_camp.campaign_id" +
			") " ;
		return testSubQuery;
	}

	/**
	 * Selects the testcases of every test in the session's campaign. The outer column is qualified
	 * as table_case.case_id, for queries where case_id alone would be ambiguous.
	 */
	public String getTestcaseSubQuery() {
		String testcaseSubQuery =
			"table_case.case_id IN (" +
			"SELECT case_id FROM table_sess, table_test_camp, table_case " +
			"WHERE campaign_session_id=" + campaignSessionId + " " +
			"AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id" +
			") ";
		return testcaseSubQuery;
	}

	/**
	 * Same sub-select as getTestcaseSubQuery, but the outer column is the unqualified case_id, for
	 * queries with a single table holding that column.
	 */
	public String getTestcase2SubQuery() {
		String testcase2SubQuery =
			"case_id IN (" +
			"SELECT case_id FROM table_sess, table_test_camp, table_case " +
			"WHERE campaign_session_id=" + campaignSessionId + " " +
			"AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id" +
			") ";
		return testcase2SubQuery;
	}

	/**
	 * Updates the local counter, recomputes this level's percentages, then forwards to the parent.
	 * The parent's progress also advances, because a failure is a finished result.
	 */
	@Override
	public void incrementFailure(int incrValue) {
		resultFailure.increment(incrValue);
		updatePercentages();
		((CGlobalSessionData)parentSessionData).incrementFailure(incrValue);
		((CGlobalSessionData)parentSessionData).incrementProgress(incrValue);
	}

	/**
	 * Forwards to the parent's matching counter but not to its progress, unlike failure,
	 * indefinite and success.
	 */
	@Override
	public void incrementNotExecuted(long incrValue) {
		resultNotExecuted.increment(incrValue);
		updatePercentages();
		((CGlobalSessionData)parentSessionData).incrementNotExecuted(incrValue);
	}

	/**
	 * As with incrementNotExecuted, the parent's progress does not move.
	 */
	@Override
	public void incrementNotExecutable(long incrValue) {
		resultNotExecutable.increment(incrValue);
		updatePercentages();
		((CGlobalSessionData)parentSessionData).incrementNotExecutable(incrValue);
	}

	@Override
	public void decrementNotExecuted(long incrValue) {
	}

	/**
	 * Like failure and success, an indefinite result counts toward the parent's progress.
	 */
	@Override
	public void incrementIndefinite(int incrValue) {
		resultIndefinite.increment(incrValue);
		updatePercentages();
		((CGlobalSessionData)parentSessionData).incrementIndefinite(incrValue);
		((CGlobalSessionData)parentSessionData).incrementProgress(incrValue);
	}

	/**
	 * The cast relies on the parent passed to the constructor being a CGlobalSessionData.
	 */
	@Override
	public void incrementSuccess(int incrValue) {
		resultSuccess.increment(incrValue);
		updatePercentages();
		((CGlobalSessionData)parentSessionData).incrementSuccess(incrValue);
		((CGlobalSessionData)parentSessionData).incrementProgress(incrValue);
	}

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

	@Override
	public Hashtable getCategoryTestExecutionVectorHashtable() {
		return categoryTestExecutionVectorHashtable;
	}

	@Override
	public Hashtable getCategoryTestIdVectorHashtable() {
		return categoryTestIdVectorHashtable;
	}

	@Override
	public Hashtable getCategoryTestcaseIdVectorHashtable() {
		return categoryTestcaseIdVectorHashtable;
	}

	@Override
	public Hashtable getTestAttachmentsHashtable() {
		return testAttachmentsHashtable;
	}

	@Override
	public Hashtable getTestAssetsHashtable() {
		return testAssetsHashtable;
	}

	@Override
	public Hashtable getTestDefectsInOtherSessionsHashtable(int CIndex) {
		return testDefectsInOtherSessionsHashtables[CIndex];
	}

	@Override
	public Hashtable getTestDefectsInCurrentSessionHashtable(int CIndex) {
		return testDefectsInCurrentSessionHashtables[CIndex];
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
		return testPrerequisiteLinkedHashMap;
	}

	@Override
	public LinkedHashMap getTestDescriptionLinkedHashMap() {
		return testDescriptionLinkedHashMap;
	}

	@Override
	public LinkedHashMap getTestcaseDescriptionLinkedHashMap() {
		return testcaseDescriptionLinkedHashMap;
	}

	@Override
	public LinkedHashMap getTestcaseStepsLinkedHashMap() {
		return testcaseStepsLinkedHashMap;
	}

	@Override
	public LinkedHashMap getTestcaseEditorTypeLinkedHashMap() {
		return testcaseEditorTypeLinkedHashMap;
	}

	@Override
	public Hashtable getTestCategoryHashtable() {
		return testCategoryHashtable;
	}

	/**
	 * This object holds several categories in parallel vectors rather than a single one, so the
	 * single-category getter always returns null.
	 */
	@Override
	public String getCategoryName() {
		return null;
	}
	@Override
	public Vector getCategoryNameVector() {
		return categoryNameVector;
	}
	/**
	 * Always returns -1, which differs from ALL_CATEGORIES_ID (0). Callers checking for that
	 * constant will not match this value.
	 */
	@Override
	public int getCategoryId() {
		return -1;
	}
	@Override
	public Vector getCategoryIdVector() {
		return categoryIdVector;
	}
	@Override
	public String getCategoryJarName() {
		return null;
	}
	@Override
	public Vector getCategoryJarNameVector() {
		return categoryJarNameVector;
	}
	/**
	 * Always returns null. Use getCategoryConfNodeVector for the per-category conf nodes.
	 */
	@Override
	public synchronized Node getCategoryConfNode() {
		return null;
	}
	/**
	 * Returns deep copies of the stored conf roots, in category order. Callers can edit them
	 * without altering the nodes shared by later callers. The method is synchronized, so cloning
	 * does not overlap with other synchronized calls on this object.
	 */
	@Override
	public synchronized Vector getCategoryConfNodeVector() {
		Vector clonedCategoryConfNodeVector = new Vector();
		for (Object o : categoryConfNodeVector) {
			clonedCategoryConfNodeVector.add(((Node)o).cloneNode(true));
		}
		return clonedCategoryConfNodeVector;
	}

	@Override
	public int getCampaignSessionId() {
		return campaignSessionId;
	}

	@Override
	public String getCampaignSessionName() {
		return campaignSessionName;
	}
}
