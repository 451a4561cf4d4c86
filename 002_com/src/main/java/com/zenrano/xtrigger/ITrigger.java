package com.zenrano.xtrigger;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This interface gives you a simple way to write plugins (triggers) that will be notified
 * when a certain action occurs in XStudio.
 * 
 * An action can be: the creation of a bug/test/specification/requirement, 
 * the update of one of the fields of a bug/test/specification/requirement, 
 * the execution of a test, the modification of the requirement/test specification/bug tree... 
 */
public interface ITrigger 
{
  /**
   * This method is executed immediately after instantiation of the trigger.
   * For example, if you want to open a connection to an external database,
   * you could do it here.
   */
  public CTriggerStatus initialize();
  
  /**
   * This method is executed immediately after the requirements tree is loaded or refreshed. 
   */
  public CTriggerStatus onRequirementsTreeRefreshed();
  
  /**
   * This method is executed immediately after the creation of a requirement. 
   * @param requirementId the unique identifier of the requirement
   * @param name name of the requirement
   * @param description description of the requirement
   * @param status status of the requirement : ITrigger.REQUIREMENT_STATUS_NEW, ITrigger.REQUIREMENT_STATUS_ACKNOWLEDGED, ITrigger.REQUIREMENT_STATUS_APPROVED
   * @param priority priority of the requirement
   * @param parentRequirementId unique identifier of the parent requirement
   */  
  public CTriggerStatus onRequirementCreated(int requirementId, String name, String description, short status, short priority, int parentRequirementId);
  
  /**
   * This method is executed immediately after the modification of one or several fields of a requirement. 
   * @param requirementId the unique identifier of the requirement
   * @param fields a Vector of CTriggerUpdate, which contains the list of the modified fields
   * and their values before and after the update
   * @see CTriggerUpdate
   */
  public CTriggerStatus onRequirementUpdated(int requirementId, Vector fields);
  
  /**
   * This method is executed immediately after the removal of one or several requirements. 
   * @param requirementIds the unique identifiers of the removed requirements
   */
  public CTriggerStatus onRequirementsDeleted(Vector requirementIds);
  
  /**
   * This method is executed immediately after the paste of several requirements after a cut or a copy. 
   * @param requirementIds the unique identifiers of the pasted requirements
   * @param targetRequirementId the unique identifier of the paste root (the first of the 
   * pasted requirements is the child of this requirement)
   */  
  public CTriggerStatus onRequirementsMoved(Vector requirementIds, int targetRequirementId);
  
  
  /**
   * This method is executed immediately after the test specification tree is loaded or refreshed. 
   */  
  public CTriggerStatus onSpecificationsTreeRefreshed();
  
  /**
   * This method is executed immediately after the creation of a specification. 
   * @param specificationId the unique identifier of the specification
   * @param name name of the specification
   * @param description description of the specification
   * @param isFolder true if the specification is a folder
   * @param status status of the specification
   * @param priority priority of the specification
   */   
  public CTriggerStatus onSpecificationCreated(int specificationId, String name, String description, boolean isFolder, short status, short priority);
  
  /**
   * This method is executed immediately after the modification of one or several fields of a specification. 
   * @param specificationId the unique identifier of the specification
   * @param fields a Vector of CTriggerUpdate, which contains the list of the modified fields
   * and their values before and after the update
   * @see CTriggerUpdate
   */    
  public CTriggerStatus onSpecificationUpdated(int specificationId, Vector fields);
 
  /**
   * This method is executed immediately after the removal of one or several specifications. 
   * @param specificationIds the unique identifiers of the removed specifications
   */  
  public CTriggerStatus onSpecificationsDeleted(Vector specificationIds);
  
  
  /**
   * This method is executed immediately after the paste of several specifications after a cut or a copy. 
   * @param specificationIds the unique identifiers of the pasted specification
   * @param targetSpecificationId the unique identifier of the paste root (the first of the 
   * pasted specifications are the child of this specification)
   */  
  public CTriggerStatus onSpecificationsMoved(Vector specificationIds, int targetSpecificationId);
  
  
  /**
   * This method is executed immediately after the test tree is loaded or refreshed. 
   */  
  public CTriggerStatus onTestsTreeRefreshed();
  
  /**
   * This method is executed immediately after the creation of a test. 
   * @param testId the unique identifier of the test
   * @param name name of the test
   * @param status status of the test : ITrigger.TEST_STATUS_NEW, ITrigger.TEST_STATUS_ACKNOWLEDGED, ITrigger.TEST_STATUS_APPROVED
   * @param type type of the test
   * @param priority priority of the test
   */  
  public CTriggerStatus onTestCreated(int testId, String name, short status, short type, short priority);
  
  /**
   * This method is executed immediately after the modification of one or several fields of a test. 
   * @param testId the unique identifier of the test
   * @param fields a Vector of CTriggerUpdate, which contains the list of the modified fields
   * and their values before and after the update
   * @see CTriggerUpdate
   */   
  public CTriggerStatus onTestUpdated(int testId, Vector fields);
  
  /**
   * This method is executed immediately after the removal of one or several tests. 
   * @param testIds the unique identifiers of the removed tests
   */  
  public CTriggerStatus onTestsDeleted(Vector testIds);
  
  /**
   * This method is executed immediately after the paste of several tests after a cut or a copy. 
   * @param testIds the unique identifiers of the pasted tests
   * @param targetTestId the unique identifier of the paste root (the first of the 
   * pasted tests is the child of this test)
   */  
  public CTriggerStatus onTestsMoved(Vector testIds, int targetTestId);
  
  
  /**
   * This method is executed immediately after the creation of a testcase. 
   * @param testcaseId the unique identifier of the testcase
   * @param name name of the testcase
   * @param steps steps of the testcase
   * @param isAutomated true if the testcase is automated (test scripts)
   * @param isEnabled true if the testcase is enabled for execution (test scripts)
   * @param expectedResult the expected result of the testcase
   */  
  public CTriggerStatus onTestcaseCreated(int testcaseId, String name, String steps, boolean isAutomated, boolean isEnabled, String expectedResult);
  
  /**
   * This method is executed immediately after the modification of one or several fields of a testcase. 
   * @param testcaseId the unique identifier of the testcase
   * @param fields a Vector of CTriggerUpdate, which contains the list of the modified fields
   * and their values before and after the update
   * @see CTriggerUpdate
   */    
  public CTriggerStatus onTestcaseUpdated(int testcaseId, Vector fields);
  
  /**
   * This method is executed immediately after the removal of one or several testcases. 
   * @param testcaseIds the unique identifiers of the removed testcases
   */  
  public CTriggerStatus onTestcasesDeleted(Vector testcaseIds);
  
  /**
   * This method is executed immediately after the execution of a testcase. 
   * @param testcaseId the unique identifier of the testcase
   * @param result result of the execution
   */  
  public CTriggerStatus onTestcaseExecuted(int testcaseId, short result);
  
  /**
   * This method is executed immediately after the bug tree is loaded or refreshed. 
   */
  public CTriggerStatus onBugsTreeRefreshed();
  
  /**
   * This method is executed immediately after the creation of a bug. 
   * @param bugId the unique identifier of the bug
   * @param summary the summary of the bug
   * @param description the description of the bug
   * @param version the version of the bug
   * @param status status of the bug: ITrigger.INTEGRATED_BTD_STATUS_NEW, ITrigger.INTEGRATED_BTD_STATUS_ASSIGNED, ITrigger.INTEGRATED_BTD_STATUS_ACKNOWLEDGED, ITrigger.INTEGRATED_BTD_STATUS_RESOLVED, ITrigger.INTEGRATED_BTD_STATUS_CLOSED
   * @param projectId the identifier of the project of the bug
   * @param severity severity of the bug: ITrigger.INTEGRATED_BTD_SEVERITY_BLOCKING, ITrigger.INTEGRATED_BTD_SEVERITY_MAJOR, ITrigger.INTEGRATED_BTD_SEVERITY_MINOR, ITrigger.INTEGRATED_BTD_SEVERITY_COSMETIC, ITrigger.INTEGRATED_BTD_SEVERITY_ENHANCEMENT
   * @param priority priority of the bug: ITrigger.INTEGRATED_BTD_PRIORITY_HIGH, ITrigger.INTEGRATED_BTD_PRIORITY_NORMAL, ITrigger.INTEGRATED_BTD_PRIORITY_LOW
   * @param resolution resolution of the bug
   * @param assigneeId the identifier of the assignee of the bug
   * @param attachments the attachments of the bug
   * @param linkedBugIds the identifiers of the bugs linked to this bug
   * @param characterFields the text fields of the bug, keyed by field name
   * @param shortFields the short value fields of the bug, keyed by field name
   * @param floatFields the float value fields of the bug, keyed by field name
   * @param dateFields the date fields of the bug, keyed by field name
   * @param dateTimeFields the datetime fields of the bug, keyed by field name
   */
  public CTriggerStatus onBugCreated(int bugId, String summary, String description, String version, short status, int projectId, short severity, short priority, short resolution, int assigneeId, Vector attachments, Vector linkedBugIds, Hashtable characterFields, Hashtable shortFields, Hashtable floatFields, Hashtable dateFields, Hashtable dateTimeFields);
  
  /**
   * This method is executed immediately after the modification of one or several fields of a bug. 
   * @param bugId the unique identifier of the bug
   * @param fields a Vector of CTriggerUpdate, which contains the list of the modified fields
   * and their values before and after the update
   * @see CTriggerUpdate
   */   
  public CTriggerStatus onBugUpdated(int bugId, Vector fields);
  
  /**
   * This method is executed immediately after the removal of one or several bugs. 
   * @param bugIds the unique identifiers of the removed bugs
   */ 
  public CTriggerStatus onBugsDeleted(Vector bugIds);
  
  /**
   * This method is executed immediately after the paste of several bugs after a cut or a copy. 
   * @param bugIds the unique identifiers of the pasted bugs
   * @param targetBugId the unique identifier of the paste root (the first of the 
   * pasted bugs is the child of this bug)
   */  
  public CTriggerStatus onBugsMoved(Vector bugIds, int targetBugId);
  
  /**
   * This method is executed immediately after the trigger is deleted.
   * For example, if you want to close a connection to an external database,
   * you could do it here.
   */
  public CTriggerStatus terminate();
  
  
  
  /* CONSTANTS */
  
  public static short REQUIREMENT_STATUS_NEW = 10;
  /**
   * Interface fields are implicitly public, static and final, and these literal initializers make
   * them compile-time constants. Trigger classes compiled against them hold the numbers
   * themselves, so changing a value means recompiling those triggers. Requirement statuses rise as
   * a requirement moves from new (10) to approved (30).
   */
  public static short REQUIREMENT_STATUS_ACKNOWLEDGED = 20;
  /**
   * Approved is the highest requirement status, so "status >= REQUIREMENT_STATUS_APPROVED" selects
   * only approved requirements.
   */
  public static short REQUIREMENT_STATUS_APPROVED = 30;
  
  /**
   * Test statuses reuse the values 10, 20 and 30 of the requirement statuses. A status number
   * alone does not tell which kind of item it came from; the callback that delivered it does.
   */
  public static short TEST_STATUS_NEW = 10;
  /**
   * Equal to REQUIREMENT_STATUS_ACKNOWLEDGED, so comparing against either constant gives the same
   * result.
   */
  public static short TEST_STATUS_ACKNOWLEDGED = 20;
  public static short TEST_STATUS_APPROVED = 30;
  
  /**
   * Bug statuses rise along the bug's life, from new (10) to closed (50). For example, "status >=
   * INTEGRATED_BTD_STATUS_RESOLVED" selects both resolved and closed bugs.
   */
  public static short INTEGRATED_BTD_STATUS_NEW = 10;
  public static short INTEGRATED_BTD_STATUS_ASSIGNED = 20;
  public static short INTEGRATED_BTD_STATUS_ACKNOWLEDGED = 30;
  public static short INTEGRATED_BTD_STATUS_RESOLVED = 40;
  /**
   * Closed is the highest bug status value.
   */
  public static short INTEGRATED_BTD_STATUS_CLOSED = 50;
  
  /**
   * A lower severity value means a more severe bug: blocking is 10 and enhancement is 50.
   * "severity <= INTEGRATED_BTD_SEVERITY_MAJOR" therefore selects blocking and major bugs.
   */
  public static short INTEGRATED_BTD_SEVERITY_BLOCKING = 10;
  public static short INTEGRATED_BTD_SEVERITY_MAJOR = 20;
  public static short INTEGRATED_BTD_SEVERITY_MINOR = 30;
  public static short INTEGRATED_BTD_SEVERITY_COSMETIC = 40;
  /**
   * Enhancement is the highest severity value and the least severe.
   */
  public static short INTEGRATED_BTD_SEVERITY_ENHANCEMENT = 50;
  
  /**
   * A lower priority value means a higher priority: high is 10 and low is 30. Sorting bugs by
   * ascending priority value puts the most urgent first.
   */
  public static short INTEGRATED_BTD_PRIORITY_HIGH = 10;
  public static short INTEGRATED_BTD_PRIORITY_NORMAL = 20;
  /**
   * Low is the highest priority value. These priority values overlap the bug status and severity
   * numbers, so only the parameter a number arrives in says which scale it belongs to.
   */
  public static short INTEGRATED_BTD_PRIORITY_LOW = 30;
  
}
