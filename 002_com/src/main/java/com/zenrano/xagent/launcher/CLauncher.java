/*
 * Defines the shared state and helpers of a launcher. The agent fills the protected fields through
 * the setters and drives the abstract lifecycle methods. Subclasses read those fields and the
 * copied configuration while they run. Helpers write traces, read typed parameters out of the
 * configuration DOM, scan a folder tree for test files, and collect files for the testcase or
 * session message. The two attachment lists are private and change only through the add, clear and
 * delete methods, and both add methods apply the size limit set by setMaxSizeAttachments.
 */
package com.zenrano.xagent.launcher;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.CZipWriter;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CFileUtils;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The base of every launcher plug-in. The agent loads a launcher jar, hands the session's data to it through
 * the setters below, then calls initialize, preRun/run/postRun for each test and testcase, and terminate.
 * The configuration is the category's XML:
 * {@code <configuration><section name="..."><param name="..." value="..."/></section></configuration>}.
 */
public abstract class CLauncher {

	/**
	 * Written before every text passed to trace and traceln, with no separator added between
	 * header and text.
	 */
	protected final String traceHeader;

	/**
	 * The launcher's own copy made by setConfiguration. While it is null, every parameter getter
	 * throws CParamParsingException.
	 */
	protected Node configuration;
	protected Object xAgentInstanceThread;
	protected String context = "", introduction = "", conclusion = "";
	/**
	 * Attachment size limit in bytes. The default of -1, or any negative value, turns the size
	 * check in isAttachable off.
	 */
	protected long maxSizeAttachments = -1;
	protected int campaignSessionId, instanceId;
	protected String campaignSessionName;
	protected int sutId;
	protected String sutName, sutVersion;
	/**
	 * Read by getSutMustBeCreated; it stays false until setSutMustBeCreated changes it.
	 */
	protected boolean sutMustBeCreated = false;
	protected String operatorName, operatorEmail;
	/**
	 * The collections from here on start empty, so reading one before its setter has run gives an
	 * empty result rather than null.
	 */
	protected Vector ccEmailVector = new Vector();
	protected short requirementType, bugtrackingType;
	protected Vector campaignSessionAttachments = new Vector(), campaignSessionAssets = new Vector();
	protected Vector testExecutionVector = new Vector();
	protected Vector testIdVector = new Vector(), testcaseIdVector = new Vector();
	protected Vector notExecutableTestcaseIdVector = new Vector();
	protected HashMap testIdTestcaseIdVectorHashmap = new HashMap();
	protected Hashtable testAttachmentsHashtable = new Hashtable(), testAssetsHashtable = new Hashtable();
	/**
	 * One defect table per connector index. A second call of the matching setter with the same
	 * index replaces that index's table.
	 */
	protected HashMap<Integer, Hashtable> testDefectsInOtherSessionsHashtables = new HashMap<Integer, Hashtable>();
	protected HashMap<Integer, Hashtable> testDefectsInCurrentSessionHashtables = new HashMap<Integer, Hashtable>();
	protected Hashtable testcaseAttachmentsHashtable = new Hashtable(), testcaseMessageAttachmentsHashtable = new Hashtable();
	protected LinkedHashMap testPrerequisiteLinkedHashMap = new LinkedHashMap(), testDescriptionLinkedHashMap = new LinkedHashMap();
	protected LinkedHashMap testcaseDescriptionLinkedHashMap = new LinkedHashMap(), testcaseStepsLinkedHashMap = new LinkedHashMap();
	protected LinkedHashMap testcaseEditorTypeLinkedHashMap = new LinkedHashMap();
	protected Hashtable testBooleanCustomFieldsHashtable = new Hashtable(), testIntegerCustomFieldsHashtable = new Hashtable(),
			testStringCustomFieldsHashtable = new Hashtable(), testHtmlCustomFieldsHashtable = new Hashtable(),
			testStringChoiceCustomFieldsHashtable = new Hashtable();
	protected Hashtable testcaseBooleanCustomFieldsHashtable = new Hashtable(), testcaseIntegerCustomFieldsHashtable = new Hashtable(),
			testcaseStringCustomFieldsHashtable = new Hashtable(), testcaseHtmlCustomFieldsHashtable = new Hashtable(),
			testcaseStringChoiceCustomFieldsHashtable = new Hashtable();
	protected Vector sutBooleanCustomFieldsVector = new Vector(), sutIntegerCustomFieldsVector = new Vector(),
			sutStringCustomFieldsVector = new Vector(), sutHtmlCustomFieldsVector = new Vector(),
			sutStringChoiceCustomFieldsVector = new Vector();
	protected HashMap testAttributeValuesHashMap = new HashMap(), testcaseParamValuesHashMap = new HashMap();

	/**
	 * Files to send with the current testcase's message and with the session's message. Only files
	 * accepted by isAttachable are added.
	 */
	private final Vector<File> testcaseMessageAttachments = new Vector<File>();
	private final Vector<File> sessionMessageAttachments = new Vector<File>();

	public CLauncher(String traceHeader) {
		this.traceHeader = traceHeader;
	}

	// the calls of a session

	public abstract CReturnStatus initialize(int sutId, String sutName, String sutVersion);

	public abstract CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> attributes, String additionalInfo);

	public abstract CReturnStatus run(int testId, String testPath, String testName, int testcaseId, int testcaseIndex, String testcaseName, Vector<CTestcaseParam> params, String additionalInfo);

	public abstract CReturnStatus postRun(int testId, String testPath, String testName);

	public abstract CReturnStatus terminate();

	public abstract boolean canScanPhysicalTests();

	public abstract Vector<CScannedTest> scanPhysicalTests();

	/** Manual launchers show their result editor here; automated ones have none. */
	public void displayGui() {
	}

	/** Manual launchers answer false until their user is done. */
	public boolean isReadyToBeFinalized() {
		return true;
	}

	public boolean getDefaultTestcaseMustBeCreated() {
		return true;
	}

	public boolean getSutMustBeCreated() {
		return sutMustBeCreated;
	}

	public void setSutMustBeCreated(boolean sutMustBeCreated) {
		this.sutMustBeCreated = sutMustBeCreated;
	}

	/** The launcher states the SUT it actually tests. */
	protected void setSutDetails(int sutId, String sutName, String sutVersion) {
		// Overwrites the values the agent stored through setSutId, setSutName and setSutVersion,
		// so later reads of these fields see the launcher's own SUT.
		this.sutId = sutId;
		this.sutName = sutName;
		this.sutVersion = sutVersion;
	}

	// tracing

	public void trace(short level, String text) {
		// Levels 1 and below get an [ERROR] prefix, but the text still goes to System.out. No
		// newline is added, so consecutive trace calls share a line until traceln ends it.
		System.out.print((level <= 1 ? "[ERROR] " : "") + traceHeader + text);
	}

	/**
	 * Unlike trace, levels 1 and below go to System.err. An error line can therefore appear out of
	 * order with text still pending on System.out.
	 */
	public void traceln(short level, String text) {
		(level <= 1 ? System.err : System.out).println((level <= 1 ? "[ERROR] " : "") + traceHeader + text);
	}

	public void printConfiguration() {
		// The whole configuration is printed as one XML string, or as none when no configuration
		// has been set.
		traceln((short) 3, "configuration: " + (configuration == null ? "none" : CXmlDocumentFactory.nodeToString(configuration, false)));
	}

	public void printSutCustomFields() {
		traceln((short) 3, "SUT custom fields: boolean=" + sutBooleanCustomFieldsVector + " integer=" + sutIntegerCustomFieldsVector + " string=" + sutStringCustomFieldsVector
				+ " html=" + sutHtmlCustomFieldsVector + " choice=" + sutStringChoiceCustomFieldsVector);
	}

	public void printTestCustomFields(int testId) {
		// Each table is looked up by the boxed test id, so a type with no entry for this test
		// prints null.
		traceln((short) 3, "test " + testId + " custom fields: boolean=" + testBooleanCustomFieldsHashtable.get(testId) + " integer=" + testIntegerCustomFieldsHashtable.get(testId)
				+ " string=" + testStringCustomFieldsHashtable.get(testId) + " html=" + testHtmlCustomFieldsHashtable.get(testId) + " choice=" + testStringChoiceCustomFieldsHashtable.get(testId));
	}

	public void printTestcaseCustomFields(int testcaseId) {
		traceln((short) 3, "testcase " + testcaseId + " custom fields: boolean=" + testcaseBooleanCustomFieldsHashtable.get(testcaseId) + " integer=" + testcaseIntegerCustomFieldsHashtable.get(testcaseId)
				+ " string=" + testcaseStringCustomFieldsHashtable.get(testcaseId) + " html=" + testcaseHtmlCustomFieldsHashtable.get(testcaseId) + " choice=" + testcaseStringChoiceCustomFieldsHashtable.get(testcaseId));
	}

	public void printAttributes(Vector<CTestAttribute> attributes) {
		traceln((short) 3, "attributes: " + attributes);
	}

	public void printParams(Vector<CTestcaseParam> params) {
		traceln((short) 3, "params: " + params);
	}

	/** Replaces each %name% of the text by the value of the testcase parameter of that name. */
	public String replaceTestcaseParams(String text, Vector<CTestcaseParam> params) {
		// A null text or a null parameter list returns the text unchanged.
		if (text == null || params == null) return text;
		// Parameters are applied in vector order, so a value holding another marker is only
		// expanded by a later parameter. With a=%b% then b=1, the text %a% becomes 1. In the
		// reverse order it ends as %b%.
		for (CTestcaseParam param : params)
			text = text.replace("%" + param.getName() + "%", String.valueOf(param.getValue()));
		return text;
	}

	// the configuration's parameters

	public String getStringParamValue(String section, String name) throws CParamParsingException {
		// Sections are only the direct Element children of the configuration, and params only the
		// direct Element children of a section. The first param with a matching name, in document
		// order across all sections with the requested name, is returned.
		if (configuration != null) {
			NodeList sections = configuration.getChildNodes();
			for (int i = 0; i < sections.getLength(); i++) {
				// The instanceof check skips text and comment nodes, so whitespace between
				// elements never matches.
				if (!(sections.item(i) instanceof Element) || !section.equals(((Element) sections.item(i)).getAttribute("name"))) continue;
				NodeList params = sections.item(i).getChildNodes();
				for (int j = 0; j < params.getLength(); j++) {
					if (params.item(j) instanceof Element && name.equals(((Element) params.item(j)).getAttribute("name"))) {
						Element param = (Element) params.item(j);
						// A value attribute, when present, wins over the element's text. <param
						// name="x">a</param> yields a, while a param with both yields the
						// attribute.
						return param.hasAttribute("value") ? param.getAttribute("value") : param.getTextContent();
					}
				}
			}
		}
		// Reached when there is no configuration, no matching section, or no matching param; the
		// message names both the param and the section.
		throw new CParamParsingException("missing parameter \"" + name + "\" in section \"" + section + "\"");
	}

	public boolean getBooleanParamValue(String section, String name) throws CParamParsingException {
		// The value is trimmed and its case ignored, so " TRUE " reads as true. Anything else,
		// such as yes or 1, throws.
		String value = getStringParamValue(section, name).trim();
		if (value.equalsIgnoreCase("true")) return true;
		if (value.equalsIgnoreCase("false")) return false;
		throw new CParamParsingException("parameter \"" + name + "\" in section \"" + section + "\" is not a boolean: " + value);
	}

	public int getIntegerParamValue(String section, String name) throws CParamParsingException {
		// The value is trimmed before parsing, so " 42 " gives 42. Text like 4.2, or a number
		// beyond the int range, surfaces as CParamParsingException instead of
		// NumberFormatException.
		String value = getStringParamValue(section, name).trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new CParamParsingException("parameter \"" + name + "\" in section \"" + section + "\" is not an integer: " + value);
		}
	}

	// scanning

	/** Adds to the vector a test for each file matching fileRegex under folders matching folderRegex, its path relative to the root. */
	protected void recursivelyScanFolderForTests(Vector<CScannedTest> tests, File folder, String folderRegex, String fileRegex, boolean removeExtension, String separator, String relativePath) {
		// listFiles returns null when folder is not a directory or cannot be read, which ends this
		// branch without adding anything.
		File[] files = folder.listFiles();
		if (files == null) return;
		// Sorting by pathname makes the scan order independent of the order in which listFiles
		// returns entries.
		java.util.Arrays.sort(files);
		for (File file : files) {
			// Subfolder paths build up level by level. The first level is the bare name, and
			// deeper ones are joined with separator, so a, then a/b when separator is a slash.
			if (file.isDirectory()) {
				// String.matches needs the whole name to match folderRegex. A folder that fails is
				// skipped together with everything under it.
				if (file.getName().matches(folderRegex))
					recursivelyScanFolderForTests(tests, file, folderRegex, fileRegex, removeExtension, separator, relativePath.isEmpty() ? file.getName() : relativePath + separator + file.getName());
			} else if (file.getName().matches(fileRegex)) {
				// The scanned test records the relative path of its folder, not its own file name.
				// Files directly in the starting folder get relativePath as it was passed in.
				tests.add(new CScannedTest(removeExtension ? CFileUtils.getBasename(file) : file.getName(), relativePath));
			}
		}
	}

	// attachments

	public void addTestcaseMessageAttachment(File file) {
		// A file rejected by isAttachable is dropped; only an oversized one leaves a trace.
		if (isAttachable(file)) testcaseMessageAttachments.add(file);
	}

	/** Attaches the folder as one zip file. */
	public void addTestcaseMessageAttachmentFolder(File folder) {
		if (folder == null || !folder.isDirectory()) return;
		// The nanoTime suffix keeps zips of folders with the same name apart in the temp
		// directory.
		File zip = new File(System.getProperty("java.io.tmpdir"), folder.getName() + "_" + System.nanoTime() + ".zip");
		CZipWriter zipWriter = new CZipWriter(zip.getAbsolutePath());
		boolean zipped = zipWriter.zipFolder(folder.getAbsolutePath());
		// The writer is closed whether or not zipping succeeded, before the zip is attached or
		// deleted.
		zipWriter.closeZip();
		if (zipped) addTestcaseMessageAttachment(zip);
		// The zip is deleted when it was not kept: either zipping failed or isAttachable rejected
		// it, for example for exceeding maxSizeAttachments.
		if (!testcaseMessageAttachments.contains(zip)) CFileUtils.deleteFile(zip);
	}

	public void addSessionMessageAttachment(File file) {
		if (isAttachable(file)) sessionMessageAttachments.add(file);
	}

	private boolean isAttachable(File file) {
		// Only existing regular files qualify. With maxSizeAttachments at 1000, a 1000-byte file
		// passes and a 1001-byte file is rejected with a level 2 trace.
		if (file == null || !file.isFile()) return false;
		if (maxSizeAttachments >= 0 && file.length() > maxSizeAttachments) {
			traceln((short) 2, "attachment " + file + " is bigger than " + maxSizeAttachments + " bytes: not attached");
			return false;
		}
		return true;
	}

	public Vector getTestcaseMessageAttachments() {
		// Returns the stored list itself, so the caller sees later additions and clears.
		return testcaseMessageAttachments;
	}

	public Vector getSessionMessageAttachments() {
		return sessionMessageAttachments;
	}

	public void clearTestcaseMessageAttachments() {
		testcaseMessageAttachments.clear();
	}

	public void clearSessionMessageAttachments() {
		sessionMessageAttachments.clear();
	}

	/** Deletes the uploaded files and forgets them. */
	public void deleteTestcaseMessageAttachments() {
		// Deletes every listed file, including zips made by addTestcaseMessageAttachmentFolder,
		// then empties the list. clearTestcaseMessageAttachments empties the list but leaves the
		// files on disk.
		for (File file : testcaseMessageAttachments) CFileUtils.deleteFile(file);
		testcaseMessageAttachments.clear();
	}

	public void deleteSessionMessageAttachments() {
		// Works like the testcase version, applied to the session attachment list.
		for (File file : sessionMessageAttachments) CFileUtils.deleteFile(file);
		sessionMessageAttachments.clear();
	}

	// what the agent hands over

	/** Keeps its own copy: instances that run at once read their configurations, and a DOM document is not safe for threads reading it together. */
	public void setConfiguration(Node configuration) {
		try {
			// importNode with deep set to true copies the node and all its descendants into this
			// new, empty document, which owns the copy.
			org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// A null argument sets the field to null, after which the parameter getters throw
			// CParamParsingException.
			this.configuration = configuration == null ? null : document.appendChild(document.importNode(configuration, true));
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			// If no document builder can be made, the caller's node itself is stored instead of a
			// copy.
			this.configuration = configuration;
		}
	}
	public Node getConfiguration() { return configuration; }
	public void setXAgentInstanceThread(Object thread) { this.xAgentInstanceThread = thread; }
	public void setContext(String context) { this.context = context; }
	public String getContext() { return context; }
	public void setIntroduction(String introduction) { this.introduction = introduction; }
	public void setConclusion(String conclusion) { this.conclusion = conclusion; }
	public void setMaxSizeAttachments(long maxSizeAttachments) { this.maxSizeAttachments = maxSizeAttachments; }
	public void setCampaignSessionAndInstanceId(int campaignSessionId, String campaignSessionName, int instanceId) {
		this.campaignSessionId = campaignSessionId;
		this.campaignSessionName = campaignSessionName;
		this.instanceId = instanceId;
	}
	public int getCampaignSessionId() { return campaignSessionId; }
	public void setSutId(int sutId) { this.sutId = sutId; }
	public void setSutName(String sutName) { this.sutName = sutName; }
	public String getSutName() { return sutName; }
	public void setSutVersion(String sutVersion) { this.sutVersion = sutVersion; }
	public String getSutVersion() { return sutVersion; }
	public void setOperatorName(String operatorName) { this.operatorName = operatorName; }
	public void setOperatorEmail(String operatorEmail) { this.operatorEmail = operatorEmail; }
	/**
	 * The setters from here on store the given collection itself, not a copy. Later changes the
	 * agent makes are visible to the launcher, and a null argument replaces the empty default with
	 * null.
	 */
	public void setCcEmailVector(Vector ccEmailVector) { this.ccEmailVector = ccEmailVector; }
	public void setRequirementType(short requirementType) { this.requirementType = requirementType; }
	public void setBugtrackingType(short bugtrackingType) { this.bugtrackingType = bugtrackingType; }
	public void setCampaignSessionAttachments(Vector attachments) { this.campaignSessionAttachments = attachments; }
	public void setCampaignSessionAssets(Vector assets) { this.campaignSessionAssets = assets; }
	public void setTestExecutionVector(Vector testExecutionVector) { this.testExecutionVector = testExecutionVector; }
	public void setTestIdVector(Vector testIdVector) { this.testIdVector = testIdVector; }
	public void setTestcaseIdVector(Vector testcaseIdVector) { this.testcaseIdVector = testcaseIdVector; }
	public void setNotExecutableTestcaseIdVector(Vector ids) { this.notExecutableTestcaseIdVector = ids; }
	public void setTestIdTestcaseIdVectorHashmap(HashMap map) { this.testIdTestcaseIdVectorHashmap = map; }
	public void setTestAttachmentsHashtable(Hashtable table) { this.testAttachmentsHashtable = table; }
	public void setTestAssetsHashtable(Hashtable table) { this.testAssetsHashtable = table; }
	/**
	 * Stored under the connector index, next to the tables of other connectors, rather than
	 * replacing a single table.
	 */
	public void setTestDefectsInOtherSessionsHashtable(int connectorIndex, Hashtable table) { testDefectsInOtherSessionsHashtables.put(connectorIndex, table); }
	public void setTestDefectsInCurrentSessionHashtable(int connectorIndex, Hashtable table) { testDefectsInCurrentSessionHashtables.put(connectorIndex, table); }
	public void setTestcaseAttachmentsHashtable(Hashtable table) { this.testcaseAttachmentsHashtable = table; }
	public void setTestcaseMessageAttachmentsHashtable(Hashtable table) { this.testcaseMessageAttachmentsHashtable = table; }
	public void setTestPrerequisiteLinkedHashMap(LinkedHashMap map) { this.testPrerequisiteLinkedHashMap = map; }
	public void setTestDescriptionLinkedHashMap(LinkedHashMap map) { this.testDescriptionLinkedHashMap = map; }
	public void setTestcaseDescriptionLinkedHashMap(LinkedHashMap map) { this.testcaseDescriptionLinkedHashMap = map; }
	public void setTestcaseStepsLinkedHashMap(LinkedHashMap map) { this.testcaseStepsLinkedHashMap = map; }
	public void setTestcaseEditorTypeLinkedHashMap(LinkedHashMap map) { this.testcaseEditorTypeLinkedHashMap = map; }
	public void setTestBooleanCustomFieldsHashtable(Hashtable table) { this.testBooleanCustomFieldsHashtable = table; }
	public void setTestIntegerCustomFieldsHashtable(Hashtable table) { this.testIntegerCustomFieldsHashtable = table; }
	public void setTestStringCustomFieldsHashtable(Hashtable table) { this.testStringCustomFieldsHashtable = table; }
	public void setTestHtmlCustomFieldsHashtable(Hashtable table) { this.testHtmlCustomFieldsHashtable = table; }
	public void setTestStringChoiceCustomFieldsHashtable(Hashtable table) { this.testStringChoiceCustomFieldsHashtable = table; }
	public void setTestcaseBooleanCustomFieldsHashtable(Hashtable table) { this.testcaseBooleanCustomFieldsHashtable = table; }
	public void setTestcaseIntegerCustomFieldsHashtable(Hashtable table) { this.testcaseIntegerCustomFieldsHashtable = table; }
	public void setTestcaseStringCustomFieldsHashtable(Hashtable table) { this.testcaseStringCustomFieldsHashtable = table; }
	public void setTestcaseHtmlCustomFieldsHashtable(Hashtable table) { this.testcaseHtmlCustomFieldsHashtable = table; }
	public void setTestcaseStringChoiceCustomFieldsHashtable(Hashtable table) { this.testcaseStringChoiceCustomFieldsHashtable = table; }
	public void setSutBooleanCustomFieldsVector(Vector vector) { this.sutBooleanCustomFieldsVector = vector; }
	public void setSutIntegerCustomFieldsVector(Vector vector) { this.sutIntegerCustomFieldsVector = vector; }
	public void setSutStringCustomFieldsVector(Vector vector) { this.sutStringCustomFieldsVector = vector; }
	public void setSutHtmlCustomFieldsVector(Vector vector) { this.sutHtmlCustomFieldsVector = vector; }
	public void setSutStringChoiceCustomFieldsVector(Vector vector) { this.sutStringChoiceCustomFieldsVector = vector; }
	public void setTestAttributeValuesHashMap(HashMap map) { this.testAttributeValuesHashMap = map; }
	/**
	 * Returns the stored map itself, including any entries the launcher has put in it.
	 */
	public HashMap getTestAttributeValuesHashMap() { return testAttributeValuesHashMap; }
	public void setTestcaseParamValuesHashMap(HashMap map) { this.testcaseParamValuesHashMap = map; }
	public HashMap getTestcaseParamValuesHashMap() { return testcaseParamValuesHashMap; }
}
