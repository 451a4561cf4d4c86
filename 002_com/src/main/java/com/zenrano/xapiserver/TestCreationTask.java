/*
 * Creates a test and one testcase per case parsed from free-form notes, reporting progress through
 * the shared LongTask reporter. run() drops result and comment lines, parses the rest into name
 * and description cases, and then creates the test, its content, its timetag link and a change
 * entry. It then points the reporter at the new test and, for each case in order, creates the
 * content, the testcase, the link between them, the timetag and a change entry. The first step
 * that returns a failure code stops the task with a message. Success is reported only after every
 * case has been created.
 */
package com.zenrano.xapiserver;

import acme.AppContext;
import acme.DataAccess;
import acme.NodeTypeNames;
import acme.PdnlParser;

import com.zenrano.xcommon.type.descriptor.CNameAndDescriptionDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpSession;

class TestCreationTask implements Runnable {
    final String notesText;

    final String testName;

    final String testDescription;

    final String projectId;

    final String folderId;

    final HttpSession session;

    final LongTask reporter;

    TestCreationTask(LongTask reporter, String notesText,
            String testName, String projectId, String folderId, 
            String testDescription, HttpSession session) {
        this.reporter = reporter;
        this.notesText = notesText;
        this.testName = testName;
        this.projectId = projectId;
        this.folderId = folderId;
        this.testDescription = testDescription;
        this.session = session;
    }

    @Override
    public void run() {
        try {
            reporter.setProgress(1);

            StringBuilder builder = new StringBuilder();
            // A line is dropped when, after trimming and lowercasing, it starts with "result" or
            // "comment". For example "  Result: pass" and "Commentary" are both removed, and every
            // kept line is re-joined with a newline.
            for (String line : notesText.split("\n")) {
                if(!line.trim().toLowerCase().startsWith("result") && !line.trim().toLowerCase().startsWith("comment")){
                    builder.append(line).append("\n");
                }
            }
            reporter.setProgress(5);
            String notesTextF = builder.toString().trim();
            final PdnlParser parser = new PdnlParser(notesTextF);
            // An empty case list means the notes did not parse into any case, and the task stops
            // before anything is created. A single case is enough to continue.
            final Vector<CNameAndDescriptionDescriptor> cases = parser.parse();
            reporter.setProgress(7);
            if(cases.size()==0){
                reporter.failWithOutput("Notes not written in PDNL");//one case is acceptable
                return;
            }
            /*
                Create the test without content
             */
            final int testId =  DataAccess.getTestAccess().createTest(testName, "1000", projectId, projectId, folderId);
            if(testId<=0){
                reporter.failWithOutput("Couldn't create the test");
                return;
            }
            reporter.setProgress(8);
            /*
                Create the test's unique content and affect it
             */
            final String latestCode = "100";
            final String moduleId = "10";
            final String priorityCode = "102";
            final String versionCode = "5";
            final String testCa = "";
            final String testCb = "";
            final String testCd = "";
            final boolean locked = false;
            // The locked flag is turned into the text "1" or "0" to match the string parameters of
            // createTestContent; here it is always "0".
            final int contentId = DataAccess.getTestAccess().createTestContent("" + testId, moduleId, latestCode, priorityCode, versionCode, testCa, testDescription, testCb, testCd, "0", locked ? "1" : "0", "", "1");
            if(contentId<=0){
                reporter.failWithOutput("Couldn't create the test content");
                return;
            }
            
            reporter.setProgress(9);
            
            // Links the content to the timetag code "10". A return of zero or less aborts before
            // any change entry is written.
            if(DataAccess.getTestAccess().assignTestContentTimetag("" + contentId, "10")<=0){
                reporter.failWithOutput("Couldn't associate timetag");
                return;
            }
            /*
                Add change entry about the test creation
             */
            final Calendar timeAdded = CCalendarUtils.getTimezonedInstance();
            DataAccess.getTestAccess().insertChangeEntry("6", ""+testId, 
                    CCalendarUtils.calendarToString(timeAdded), "" + session.getAttribute("user_id"),
                    "1", NodeTypeNames.formatLabel((short) 6, testId)+" "+testName);
            reporter.setProgress(10);
            /*
                Create Testcases and affect them with respective content
             */
            reporter.setTargetTreeType((short) 7);
            reporter.setTargetType((short) 6);
            reporter.setTargetId(testId);//testId becomes the destination
            final short caseModuleId = 2;
            final String caseBuildResult = "";
            // The remaining 90 points are split evenly by integer division; with 4 cases the step
            // is 22, so progress goes from 10 to 98. With more than 90 cases the step is 0.
            // cases.size() cannot be zero here because of the earlier check.
            final int step = 90/cases.size();
            for (int i = 0; i < cases.size(); i++) {
                String caseName = cases.get(i).name;
                String caseFixedParas = ""+caseModuleId;
                String caseSummary = cases.get(i).description;
                /*
                    create case content
                 */
                int caseContentId = DataAccess.getTestAccess().createTestcaseContent("table_case_data", caseSummary, caseBuildResult, testCd, caseFixedParas, "1");
                if(caseContentId<=0){
                    reporter.failWithOutput("Couldn't create the testcase content");
                    return;
                }
                /*
                    create unique testcase
                 */
                String caseHashCode = "0";
                int caseId = -1;
                CTraceUtils.trace((short) 3, AppContext.traceContext, true, "[panel crt case]  ","inserting new testcase...");
                // The loop index, as text, is the first argument, so the cases are numbered 0, 1,
                // 2 and so on in parse order under the new test.
                caseId = DataAccess.getTestAccess().createTestcase(""+i, caseName, caseHashCode, "1", ""+testId);
                if(caseId<=0){
                    reporter.failWithOutput("Couldn't create the testcase");
                    return;
                }
                /*
                    affect newly created testcase to its created version of content
                 */
                CTraceUtils.trace((short) 3, AppContext.traceContext, true, "[panel crt case]  ","affecting the unique content to this new testcase...");
                // Unlike the other steps, this check fails only on a negative result, so a return
                // of zero still goes on to the next step.
                if(DataAccess.getTestAccess().assignTestcaseContent(""+caseId, ""+caseContentId)<0){
                    reporter.failWithOutput("Couldn't affect testcase content");
                    return;
                }
                /*
                    assign the latest timetag
                 */
                if(DataAccess.getTestAccess().assignTestcaseContentTimetag(""+caseContentId, "10") <=0){
                    reporter.failWithOutput("Couldn't assign LATEST timetag");
                    return;
                }
                /*
                    add change entry about the testcase creation
                 */
                CTraceUtils.trace((short) 3, AppContext.traceContext, true, "[panel crt case]  ","inserting change entry on this new testcase...");
                DataAccess.getTestAccess().insertChangeEntry("7", ""+caseId, 
                    CCalendarUtils.calendarToString(timeAdded), 
                    "" + session.getAttribute("user_id"),
                    "1", NodeTypeNames.formatLabel((short) 7, caseId)+" "+caseName);
                // Progress rises by one step only after every operation for the case has
                // succeeded.
                reporter.addProgress(step);
            }
            // Reached only when every case has completed; this call records the success, and no
            // output text is given.
            reporter.markSucceeded();
        } catch (Exception e) {
            reporter.failWithException(e);
        }
    }
}
