/*
 * Contract for the data a category session keeps. This covers the result counters; the tests and
 * testcases with their descriptions, prerequisites, steps, attachments, assets, defects and custom
 * fields; and the category's identity and configuration. It extends ISessionData and returns raw,
 * untyped collections, so callers must know by convention what the elements and keys are. Category
 * name, id, jar name and configuration node are each offered both as a single value and as a
 * Vector.
 */
package com.zenrano.xstudio_agent.run_common.category;

import com.zenrano.xstudio_agent.run_common.ISessionData;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.Node;

public interface ICategorySessionData extends ISessionData
	{
	// success / failure / indefinite / not executed
	public void incrementFailure (int nbFailure);
	/**
	 * Success, failure and indefinite counts take int, while the not-executed and not-executable
	 * counts take long. Not-executed is the only counter that also has a decrement.
	 */
	public void incrementNotExecuted (long nbNotExecuted);
	public void incrementNotExecutable (long nbNotExecutable);
	public void incrementIndefinite (int nbIndefinite);
	public void incrementSuccess (int nbSuccess);
	public void decrementNotExecuted (long nbNotExecuted);
	
	public Vector getTestExecutionVector ();
	public Vector getTestIdVector (); 	 // testId vector 
	public Vector getTestcaseIdVector (); 	 // testcaseId vector

	public HashMap getTestIdTestcaseIdVectorHashmap ();
	
	public Hashtable getCategoryTestExecutionVectorHashtable ();
	public Hashtable getCategoryTestIdVectorHashtable ();
	public Hashtable getCategoryTestcaseIdVectorHashtable ();
	
	public Hashtable getTestAttachmentsHashtable ();
	public Hashtable getTestAssetsHashtable ();
	/**
	 * Unlike the other table getters, both defect tables are requested for one test, chosen by the
	 * testId argument.
	 */
	public Hashtable getTestDefectsInOtherSessionsHashtable (int testId);
	public Hashtable getTestDefectsInCurrentSessionHashtable (int testId);
	public Hashtable getTestcaseAttachmentsHashtable ();
	
	public Hashtable getTestBooleanCustomFieldsHashtable ();
	public Hashtable getTestIntegerCustomFieldsHashtable ();
	public Hashtable getTestStringCustomFieldsHashtable ();
	public Hashtable getTestHtmlCustomFieldsHashtable ();
	public Hashtable getTestStringChoiceCustomFieldsHashtable ();

	public Hashtable getTestcaseBooleanCustomFieldsHashtable ();
	public Hashtable getTestcaseIntegerCustomFieldsHashtable ();
	public Hashtable getTestcaseStringCustomFieldsHashtable ();
	public Hashtable getTestcaseHtmlCustomFieldsHashtable ();
	public Hashtable getTestcaseStringChoiceCustomFieldsHashtable ();
	
	/**
	 * These return LinkedHashMap, whose iteration order is predictable, while the Hashtable
	 * getters give no ordering.
	 */
	public LinkedHashMap getTestPrerequisiteLinkedHashMap ();
	public LinkedHashMap getTestDescriptionLinkedHashMap ();
	public LinkedHashMap getTestcaseDescriptionLinkedHashMap ();
	public LinkedHashMap getTestcaseStepsLinkedHashMap ();
	public LinkedHashMap getTestcaseEditorTypeLinkedHashMap ();
	public Hashtable getTestCategoryHashtable (); 
	
	public String getCategoryName ();
	public Vector getCategoryNameVector ();
	public int getCategoryId ();
	public Vector getCategoryIdVector ();
	public String getCategoryJarName ();
	public Vector getCategoryJarNameVector ();
	public Node getCategoryConfNode ();
	public Vector getCategoryConfNodeVector ();
	public int getCampaignSessionId ();
	public String getCampaignSessionName ();
	}
