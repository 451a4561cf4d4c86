/*
 * Runs one specification-generation job and reports its state through a LongTask, which is moved
 * through progress values and ends with either complete or a failure call. run first reads two
 * optional boolean flags and checks a right when a session exists. It then parses the object nodes
 * from the destination folder's content XML. Source type "3" loads three lookup maps, creates a
 * root folder under the destination and generates from the source folder into it. Any other type
 * generates from the source id straight into the destination folder. Both branches wrap the
 * generator's text buffer in square brackets before completing, and any Exception on the way ends
 * the task as failed.
 */
package com.zenrano.xapiserver;

import acme.AppConstants;
import acme.ReqIntSqlHelper;
import acme.MentionParser;
import acme.FolderSpecificationGenerator;
import acme.DatabaseFactory;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * All inputs are final and set once in the constructor, so run needs no further setup before it is
 * started.
 */
class SpecGenerationTask implements Runnable {
    final LongTask task;
    final String firstOptionText;
    final String secondOptionText;
    final HttpSession session;
    final String destinationFolderId;
    final String sourceType;
    final String sourceId;

    /**
     * session may be null. destinationFolderId and sourceId must parse as ints, and sourceType
     * must be non-null, or run fails the task through its catch block.
     */
    SpecGenerationTask(LongTask longtask, String firstOptionText, String secondOptionText, HttpSession session,
            String destinationFolderId, String sourceType, String sourceId) {
        super();
        this.task = longtask;
        this.firstOptionText = firstOptionText;
        this.secondOptionText = secondOptionText;
        this.session = session;
        this.destinationFolderId = destinationFolderId;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        try {
            task.setProgress(1);
            // Each flag stays true when its text is null or blank; any other text is true only if
            // it equals "true" ignoring case, so "yes" gives false and the untrimmed " TRUE" also
            // gives false.
            boolean firstOption = true;
            if (firstOptionText != null && firstOptionText.trim().length() != 0)
                firstOption = firstOptionText.equalsIgnoreCase("true");
            boolean secondOption = true;
            if (secondOptionText != null && secondOptionText.trim().length() != 0)
                secondOption = secondOptionText.equalsIgnoreCase("true");
            if (session != null) {
                // A null result from checkRight means the right is held; any non-null result fails
                // the task before any database work.
                boolean authorized = ApiHelper.checkRight(session, 502) == null;
                if (!authorized) {
                    task.fail("Not authorized to generate specifications!");
                    return;
                }
            }
            CLocalization localization = AppConstants.defaultLocalization;
            // Without a session the default localization and the user id "10" are used.
            String userId = String.valueOf(10);
            if (session != null) {
                localization = (CLocalization) session.getAttribute("localization");
                // String.valueOf turns a missing user_id attribute into the text "null" rather
                // than throwing.
                userId = String.valueOf(session.getAttribute("user_id"));
            }
            // These parsed nodes from the destination folder are passed to createRootFolder and
            // generateFolderSpecifications.
            Vector vector = MentionParser.parseObjectNodes(CXmlDocumentFactory.getNodeObjListFromXPath(
                    CXmlDocumentFactory.createXMLDoc(DatabaseFactory.getFolderAccess().getFolderContentXml(destinationFolderId)),
                    "//object"));
            task.setProgress(2);
            // source type "3": generate from a requirement folder into a newly created folder
            boolean fromFolder = sourceType.equals("3");
            if (fromFolder) {
                String folderName = DatabaseFactory.getFolderAccess().getFolderName(sourceId);
                // The map is later looked up by the source folder id as an Integer, so its keys
                // must be boxed Integers for the lookup on the generation call to find the entry.
                HashMap folderTree = DatabaseFactory.getSqlAccess().selectMap((short) 1003,
                    "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                task.setProgress(10);
                HashMap folderRequirements = DatabaseFactory.getSqlAccess().selectMap((short) 1003,
                    "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name "
                        + "FROM table_req_int, table_folder "
                        + "WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#"
                            .replaceFirst("#sort_clause#", "ORDER BY folder_id, requirement_name"));
                task.setProgress(20);
                HashMap requirementDetails = DatabaseFactory.getSqlAccess().selectMap((short) 1008,
                    "SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority "
                        + "FROM table_req_int, table_req_int_data, table_req_int_data_tag "
                        + "WHERE 1=1 #condition_current_revision_reqint#"
                            .replaceAll("#condition_current_revision_reqint#", ReqIntSqlHelper.currentRevisionCondition("10")));
                task.setProgress(30);
                CTraceUtils.trace((short) 1, AppConstants.traceContext, true, "[panel crt sess]  ",
                    (new StringBuilder()).append("creating folder ").append(folderName).append(" in ").append(destinationFolderId).toString());
                int rootFolderId = FolderSpecificationGenerator.createRootFolder(Integer.parseInt(destinationFolderId), folderName, vector, userId, firstOption);
                // A non-positive id marks a failed creation, and the task fails without generating
                // anything.
                if (rootFolderId <= 0) {
                    CTraceUtils.trace((short) 1, AppConstants.traceContext, true, "[panel gen test]  ", "coudn't create root folder");
                    task.fail("Coudn't create root folder!");
                    return;
                }
                CTraceUtils.trace((short) 1, AppConstants.traceContext, true, "[panel crt sess]  ",
                    (new StringBuilder()).append("destination folder ").append(rootFolderId).toString());
                StringBuffer buffer = new StringBuffer();
                // If the source id has no entry in folderTree, the descriptor argument is null.
                FolderSpecificationGenerator.generateFolderSpecifications(folderTree, folderRequirements, requirementDetails, Integer.parseInt(sourceId),
                    (CNameAndIdArrayDescriptor) folderTree.get(Integer.valueOf(Integer.parseInt(sourceId))), rootFolderId, vector, firstOption,
                    secondOption, localization, userId, buffer);
                task.setProgress(90);
                String result = buffer.toString();
                // drop the trailing separator
                if (result.length() > 0)
                    result = result.substring(0, result.length() - 1);
                // The previous step removed one last character, so a buffer of "a;b;" yields
                // "[a;b]" and an empty buffer yields "[]".
                result = "[" + result + "]";
                task.complete(ApiHelper.contentResult(rootFolderId, result));
            } else {
                // No root folder is created here, and progress jumps from 2 to 90 around the
                // single generator call.
                int folderId = Integer.parseInt(destinationFolderId);
                StringBuffer buffer = new StringBuffer();
                FolderSpecificationGenerator.generateSpecifications(Integer.parseInt(sourceId), folderId, firstOption, secondOption, localization, userId, buffer);
                task.setProgress(90);
                String result = buffer.toString();
                // drop the trailing separator
                if (result.length() > 0)
                    result = result.substring(0, result.length() - 1);
                result = "[" + result + "]";
                task.complete(ApiHelper.contentResult(folderId, result));
            }
            return;
        } catch (Exception exception) {
            // This catches int parse failures, a null sourceType and database or generator errors,
            // so the task ends in a failed state rather than the exception leaving run.
            task.failWithException(exception);
        }
    }
}
