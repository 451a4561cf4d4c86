/*
 * Runs a specification generation job in the background and reports progress and the outcome
 * through the shared LongTask reporter. The constructor stores the request parameters, all final
 * and set once. run() first turns the text flags into booleans and checks the action right when a
 * session exists. It then reads the source schema objects and branches on mode. Mode "3" loads
 * three lookup maps, creates a new destination folder and walks the folder tree into it. Any other
 * mode generates into an existing folder. Both branches answer with the destination id and a
 * bracketed list of generated ids, and every exception is routed to failWithException.
 */
package com.zenrano.xapiserver;

import acme.AppContext;
import acme.DataAccess;
import acme.FolderSpecificationGenerator;
import acme.MentionParser;
import acme.ReqIntSqlHelper;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

class SpecificationGenerationTask implements Runnable {
    /**
     * Only the exact value "3" selects the new-folder path. Any other non-null value generates
     * into the existing folder given by xmlQuery.
     */
    final String mode;

    final String targetId;

    /**
     * Serves two roles: it is the key for getFolderSchemaXml and, parsed as an int, the parent or
     * destination folder id. A non-numeric value makes Integer.parseInt throw, which the catch in
     * run() reports.
     */
    final String xmlQuery;

    final HttpSession session;

    /**
     * Kept as raw text so run() can tell an absent or blank value, which means true, from an
     * explicit one.
     */
    final String recursive;

    final String withDetails;

    final LongTask reporter;

    /**
     * Read as "disabled only if it says false", unlike recursive and withDetails.
     */
    final String autoCreate;

    final String autoCreateUpdate;

    SpecificationGenerationTask(LongTask reporter, String recursive, 
            String withDetails, HttpSession session, String xmlQuery, 
            String mode, String targetId, String autoCreate, String autoCreateUpdate) {
        this.reporter = reporter;
        this.recursive = recursive;
        this.withDetails = withDetails;
        this.session = session;
        this.xmlQuery = xmlQuery;
        this.mode = mode;
        this.targetId = targetId;
        this.autoCreate = autoCreate;
        this.autoCreateUpdate = autoCreateUpdate;
    }
    
    @Override
    public void run() {
        try {
            // Progress is on a 0 to 100 scale: 1 at start, 2 after the schema is read, 10, 20 and
            // 30 while the mode "3" maps load, and 90 before the result is sent.
            reporter.setProgress(1);
            /*
                parse the request parameters
             */
            boolean genRecur = true;//with recursion by default
            // A null or blank value keeps the default of true; otherwise only "true" in any case
            // enables it, so "yes" gives false.
            if(recursive!=null && recursive.trim().length()!=0) {
                genRecur = recursive.equalsIgnoreCase("true");
            }
            boolean genDetails = true;//with details by default
            if(withDetails!=null && withDetails.trim().length()!=0) {
                genDetails = withDetails.equalsIgnoreCase("true");
            }
            // A null or blank autoCreate still yields true here, because only the literal "false"
            // in any case switches creation off; autoCreateUpdate follows the same rule.
            boolean genCreate = !"false".equalsIgnoreCase(autoCreate);//create the missing specifications unless "false"
            boolean genUpdate = !"false".equalsIgnoreCase(autoCreateUpdate);//update the existing ones unless "false"
            // A non-null result from checkActionRight is treated as a refusal. With no session the
            // check is not made and the defaults below apply.
            if (session!=null//session exists
                    && ApiResponseHelper.checkActionRight(session, 502)!=null) {
                reporter.failWithOutput("Not authorized to generate specifications!");
                return;
            }
            /*
                parse the session
             */
            CLocalization localization = AppContext.defaultLocalization;//default localization
            // These defaults hold only when there is no session; otherwise both come from the
            // session attributes. A missing user_id attribute becomes the text "null" through
            // string concatenation.
            String userId = "10";//default userId
            if (session!=null) {
                localization = (CLocalization) session.getAttribute("localization");
                userId = session.getAttribute("user_id")+"";
            }
            /*
                parse the objects of the XML document
             */
            Vector vTopSchema = MentionParser.toObjectVector(
                    CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(DataAccess.getFolderAccess().getFolderSchemaXml(xmlQuery)), "//object"));
            reporter.setProgress(2);//2%
            // Only the else branch assigns this, and there it holds the destination folder id that
            // is sent back in the response.
            int genResultLen = -1;
            if(mode.equals("3")){
                /*
                    get projectName, multi-folder hashmap, and all objects in folder
                 */
                String projectName = DataAccess.getFolderAccess().getFolderName(targetId);
                // The self-join pairs each folder with its child folders, ordered by parent id and
                // then child name, so the generator can walk the tree from the target folder
                // downward.
                HashMap hmAllFolderTree = DataAccess.getQueryAccess().selectToMap(
                        (short)1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                reporter.setProgress(10);//10%
                // The placeholder is swapped for the ordering clause before the query runs, which
                // groups each folder's objects together, sorted by name.
                HashMap hmAllFolderObjects = DataAccess.getQueryAccess().selectToMap(
                        (short)1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#","ORDER BY folder_id, requirement_name"));
                reporter.setProgress(20);//20%
                // The placeholder is replaced with the current-revision condition built by
                // ReqIntSqlHelper, so the map holds only current revisions of each object.
                HashMap hmAllFolderObjectsIds = DataAccess.getQueryAccess().selectToMap(
                        (short)1008, "SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#".replaceAll("#condition_current_revision_reqint#", ReqIntSqlHelper.currentRevisionCondition("10")));
                reporter.setProgress(30);//30%
                /*
                    create the destination folder
                 */
                CTraceUtils.trace((short) 1, AppContext.traceContext, true, "[panel crt sess]  ", "creating folder " + projectName +" in "+ xmlQuery);
                // xmlQuery is parsed here as the parent folder id, and the new folder takes the
                // name of the target folder. A result of zero or less is treated as failure and
                // ends the task before anything is generated.
                int destFolderId = FolderSpecificationGenerator.createDestinationFolder(Integer.parseInt(xmlQuery), projectName, vTopSchema, userId, genRecur);
                if(destFolderId<=0){
                    CTraceUtils.trace((short) 1, AppContext.traceContext, true, "[panel gen test]  ", "coudn't create root folder");
                    reporter.failWithOutput("Coudn't create root folder!");
                    return;
                }
                CTraceUtils.trace((short) 1, AppContext.traceContext, true, "[panel crt sess]  ", "destination folder " + destFolderId);
                /*
                    get and create sub-folders and objects for this src_folder
                */
                final StringBuffer sbTestResultIds = new StringBuffer();
                // targetId is looked up in the tree map to give the generator the starting node.
                // The generator appends each generated id to sbTestResultIds, which is turned into
                // the response list below.
                FolderSpecificationGenerator.generateFromFolderTree(
                        hmAllFolderTree,
                        hmAllFolderObjects, 
                        hmAllFolderObjectsIds, 
                        Integer.parseInt(targetId), 
                        (CNameAndIdArrayDescriptor)hmAllFolderTree.get(Integer.parseInt(targetId)),
                        destFolderId, 
                        vTopSchema, 
                        genRecur,
                        genDetails, 
                        genCreate,
                        genUpdate,
                        localization,
                        userId, 
                        sbTestResultIds);
                reporter.setProgress(90);
                // When the buffer is not empty its final character is dropped before wrapping. For
                // example "12,15," becomes "[12,15]", while an empty buffer gives "[]".
                String tmpResultIds = sbTestResultIds.toString();
                if(tmpResultIds.length()>0){
                    tmpResultIds = tmpResultIds.substring(0, tmpResultIds.length()-1);
                }
                tmpResultIds="["+tmpResultIds+"]";
                // The reported id is the newly created folder, not the source targetId.
                reporter.succeedWithOutput(ApiResponseHelper.idContentResponse(destFolderId,tmpResultIds));//content will be the list of the objects generated into the new project/folder
                return;
            }else{
                /*
                    generate into the existing destination folder
                */
                genResultLen=Integer.parseInt(xmlQuery);//the destination folder_id
                final StringBuffer sbTestResultIds = new StringBuffer();
                // This call receives neither the schema vector nor the lookup maps, only the
                // source and destination ids and the flags.
                FolderSpecificationGenerator.generateIntoFolder(
                        Integer.parseInt(targetId), 
                        genResultLen, 
                        genRecur, 
                        genDetails, 
                        genCreate,
                        genUpdate,
                        localization, 
                        userId, 
                        sbTestResultIds);
                reporter.setProgress(90);
                String tmpResultIds = sbTestResultIds.toString();
                if (tmpResultIds.length()>0) {
                    tmpResultIds = tmpResultIds.substring(0, tmpResultIds.length()-1);
                }
                tmpResultIds="["+tmpResultIds+"]";
                reporter.succeedWithOutput(ApiResponseHelper.idContentResponse(genResultLen, tmpResultIds));
                return;
            }
        }
        catch (Exception e)
        {
            // Covers parse failures, lookup and generation errors alike, so the reporter always
            // ends in a failed or succeeded state unless an earlier return has already reported
            // failure.
            reporter.failWithException(e);
        }
    }
}
