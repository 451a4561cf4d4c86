/*
 * Runs as a background job that generates test nodes under the destination folder folderId from a
 * specification or requirement source, reporting through a LongTask callback. It first reads two
 * optional boolean flags, checks right 602, picks the requirement engine and reads the destination
 * folder's XML. For type code 3 it collects folder, item and item-data maps from the specification
 * tables, the internal or generic requirement tables, or a third-party RequirementEngine. It then
 * creates a root folder and calls TreeGenerationUtils.generateTestsFromTree. Type codes 4 and 5 go
 * straight to generateTests, and other codes fail.
 */
package com.zenrano.xapiserver;

import acme.MentionParser;
import acme.ReqIntSqlHelper;
import acme.AppConstants;
import acme.FolderSpecificationGenerator;
import acme.RequirementEngine;
import acme.DatabaseFactory;
import acme.TreeGenerationUtils;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

class TestGenerationTask2 implements Runnable {
    final LongTask callback;
    final String overwriteFlag;
    final String includeChildrenFlag;
    final HttpSession session;
    final String engineId;
    final String folderId;
    final String typeCode;
    final String specId;
    final String testType;
    final String columnSelection;
    final String sortOrder;
    final String filterValue;

    TestGenerationTask2(LongTask callback, String overwriteFlag, String includeChildrenFlag, HttpSession session, String engineId, String folderId, String typeCode, String specId, String testType, String columnSelection, String sortOrder, String filterValue) {
        this.callback = callback;
        this.overwriteFlag = overwriteFlag;
        this.includeChildrenFlag = includeChildrenFlag;
        this.session = session;
        this.engineId = engineId;
        this.folderId = folderId;
        this.typeCode = typeCode;
        this.specId = specId;
        this.testType = testType;
        this.columnSelection = columnSelection;
        this.sortOrder = sortOrder;
        this.filterValue = filterValue;
    }

    @Override
    public void run() {
        // Assigned only on the type-3 path, once the root folder has been created.
        int destFolderId;
        try {
            this.callback.setProgress(1);
            // A null or blank flag keeps the default true; any other value is true only if it
            // equals "true" ignoring case, so "TRUE" gives true and "yes" gives false.
            boolean overwrite = true;
            if (this.overwriteFlag != null && this.overwriteFlag.trim().length() != 0) {
                overwrite = this.overwriteFlag.equalsIgnoreCase("true");
            }
            boolean includeChildren = true;
            if (this.includeChildrenFlag != null && this.includeChildrenFlag.trim().length() != 0) {
                includeChildren = this.includeChildrenFlag.equalsIgnoreCase("true");
            }
            // A non-null result from checkRight means the right is missing; the check runs before
            // any database or engine work.
            if (ApiHelper.checkRight(this.session, 602) != null) {
                this.callback.fail("Not authorized to generate tests!");
                return;
            }
            // A blank engineId keeps the configured default, and a non-numeric one throws
            // NumberFormatException, which the catch reports. The engine value is later used as an
            // index into requirementEngineTypes, so an out-of-range value ends in an exception
            // reported the same way.
            short engine = AppConstants.defaultRequirementEngine;
            if (this.engineId != null && this.engineId.trim().length() > 0) {
                engine = Short.parseShort(this.engineId);
            }
            this.callback.setProgress(2);
            CLocalization loc = (CLocalization)this.session.getAttribute("localization");
            // String.valueOf turns a missing session attribute into the text "null", so userId and
            // timeTagId are never null.
            String userId = "" + String.valueOf(this.session.getAttribute("user_id"));
            String timeTagId = "" + String.valueOf(this.session.getAttribute("timetag_id"));
            // parentFolderName holds the id attribute of the top object element in the destination
            // folder's XML; it is passed on to both createRootFolder and the generators.
            String parentFolderName = CXmlDocumentFactory.getNodeStringValueFromXPath(CXmlDocumentFactory.createXMLDoc(DatabaseFactory.getTreeDao().getFolderXml(this.folderId)), "object/@id");
            this.callback.setProgress(3);
            // Every object element at any depth in the destination folder tree is parsed into
            // leafContainers, which later tells folder creation and test generation what already
            // exists there.
            Vector leafContainers = MentionParser.parseObjectNodes(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(DatabaseFactory.getTreeDao().getFolderTreeXml(this.folderId)), "//object"));
            this.callback.setProgress(4);
            // A non-numeric typeCode throws here and is reported through failWithException.
            short typeCodeId = Short.parseShort(this.typeCode);
            if (typeCodeId == 3) {
                String rootParentName = "";
                // The default root folder name comes from the tree DAO for specId; for third-party
                // engines it may be replaced from the fetched folder map below.
                rootParentName = DatabaseFactory.getTreeDao().getFolderName(this.specId);
                HashMap req_hashMap_folder = null;
                HashMap req_hashMap_specification = null;
                HashMap req_hashMap_specification_data = null;
                // testType "5" reads specification tables; these queries match the tree export's,
                // except that specifications are ordered only by folder id.
                if (this.testType.equals("5")) {
                    String req_sql_folder = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
                    req_hashMap_folder = DatabaseFactory.getDatabase().queryToHashMap((short)1003, req_sql_folder);
                    this.callback.setProgress(5);
                    String req_sql_specification = "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY table_folder.folder_id");
                    req_hashMap_specification = DatabaseFactory.getDatabase().queryToHashMap((short)1003, req_sql_specification);
                    this.callback.setProgress(7);
                    String req_sql_specification_data = "SELECT table_spec.specification_id, specification_name, specification_description, status, priority FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", ReqIntSqlHelper.getCurrentSpecRevisionCondition("10"));
                    req_hashMap_specification_data = DatabaseFactory.getDatabase().queryToHashMap((short)1008, req_sql_specification_data);
                    this.callback.setProgress(9);
                } else if (this.testType.equals("4")) {
                    // 1: internal requirements, 2: generic requirements, others: third-party requirement engines
                    switch (AppConstants.requirementEngineTypes[engine]) {
                        case 1: {
                            String req_sql_folder = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
                            req_hashMap_folder = DatabaseFactory.getDatabase().queryToHashMap((short)1003, req_sql_folder);
                            this.callback.setProgress(5);
                            // Internal requirements use the same folder query, with requirement
                            // ids and names from table_req_int in place of specifications.
                            String req_sql_specification = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY table_folder.folder_id");
                            req_hashMap_specification = DatabaseFactory.getDatabase().queryToHashMap((short)1003, req_sql_specification);
                            this.callback.setProgress(7);
                            // Limits rows to the current internal requirement revision, using
                            // ReqIntSqlHelper.getCurrentRevisionCondition rather than the
                            // specification variant.
                            String req_sql_specification_data = "SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#".replaceAll("#condition_current_revision_reqint#", ReqIntSqlHelper.getCurrentRevisionCondition("10"));
                            req_hashMap_specification_data = DatabaseFactory.getDatabase().queryToHashMap((short)1008, req_sql_specification_data);
                            this.callback.setProgress(9);
                            break;
                        }
                        case 2: {
                            String req_sql_folder = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
                            req_hashMap_folder = DatabaseFactory.getDatabase().queryToHashMap((short)1003, req_sql_folder);
                            this.callback.setProgress(5);
                            // Generic requirements carry no name column here, so only the folder
                            // and requirement id are selected per row.
                            String req_sql_specification = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY table_folder.folder_id");
                            req_hashMap_specification = DatabaseFactory.getDatabase().queryToHashMap((short)1003, req_sql_specification);
                            this.callback.setProgress(7);
                            // The query has no "#sort_clause#" placeholder, so replaceFirst leaves
                            // it unchanged and rows stay ordered by external_id descending.
                            String req_sql_specification_data = "SELECT requirement_id, external_id FROM table_req_generic ORDER BY external_id DESC".replaceFirst("#sort_clause#", "ORDER BY table_folder.folder_id");
                            req_hashMap_specification_data = DatabaseFactory.getDatabase().queryToHashMap((short)1008, req_sql_specification_data);
                            this.callback.setProgress(9);
                            break;
                        }
                        case 8: 
                        case 10: 
                        case 13: 
                        case 16: {
                            CTraceUtils.trace((short)3, AppConstants.traceEnabled, true, "[thread utils  ]  ", "getting external requirement tree in main thread...");
                            // The session key is the prefix plus the engine number, for example
                            // "thirdparty.requirement.engine.10" for engine 10. An engine stored
                            // in the session takes precedence over the global one.
                            RequirementEngine reqEngine = (RequirementEngine)this.session.getAttribute("thirdparty.requirement.engine." + engine);
                            if (reqEngine != null) {
                                CTraceUtils.trace((short)3, AppConstants.traceEnabled, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                                req_hashMap_folder = reqEngine.getFolderMap(this.session, Integer.parseInt(this.specId));
                                this.callback.setProgress(5);
                                req_hashMap_specification = reqEngine.getRequirementMap(this.session, Integer.parseInt(this.specId));
                                this.callback.setProgress(7);
                                req_hashMap_specification_data = reqEngine.getRequirementDataMap(this.session, Integer.parseInt(this.specId));
                                this.callback.setProgress(9);
                                // This break skips the global-engine fallback below once the
                                // session engine has filled all three maps.
                                break;
                            }
                            CTraceUtils.trace((short)3, AppConstants.traceEnabled, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                            // Without a session engine, each of the three maps is fetched from the
                            // engine DatabaseFactory returns for this number, all rooted at
                            // specId.
                            req_hashMap_folder = DatabaseFactory.getRequirementEngine(engine).getFolderMap(this.session, Integer.parseInt(this.specId));
                            this.callback.setProgress(5);
                            req_hashMap_specification = DatabaseFactory.getRequirementEngine(engine).getRequirementMap(this.session, Integer.parseInt(this.specId));
                            this.callback.setProgress(7);
                            req_hashMap_specification_data = DatabaseFactory.getRequirementEngine(engine).getRequirementDataMap(this.session, Integer.parseInt(this.specId));
                            this.callback.setProgress(9);
                        }
                    }
                }
                this.callback.setProgress(15);
                // For third-party engines the DAO name may not match the external tree, so the
                // root is renamed after the specId descriptor in the fetched folder map. If that
                // descriptor is missing, the DAO name stays.
                if (this.testType.equals("4") && AppConstants.requirementEngineTypes[engine] != 1 && AppConstants.requirementEngineTypes[engine] != 2) {
                    CNameAndIdArrayDescriptor desc = (CNameAndIdArrayDescriptor)req_hashMap_folder.get(Integer.parseInt(this.specId));
                    if (desc != null) {
                        rootParentName = desc.name;
                    }
                }
                CTraceUtils.trace((short)1, AppConstants.traceEnabled, true, "[panel crt sess]  ", "creating folder " + rootParentName + " in " + this.folderId);
                // createRootFolder returns the new or reused folder's id; a value of zero or less
                // is treated as failure and nothing is generated.
                int result = FolderSpecificationGenerator.createRootFolder(Integer.parseInt(this.folderId), rootParentName, leafContainers, parentFolderName, userId, overwrite);
                if (result <= 0) {
                    CTraceUtils.trace((short)1, AppConstants.traceEnabled, true, "[panel gen test]  ", "coudn't create root folder");
                    this.callback.fail("Coudn't create root folder!");
                    return;
                }
                CTraceUtils.trace((short)1, AppConstants.traceEnabled, true, "[panel crt sess]  ", "destination folder " + result);
                destFolderId = result;
                // Any testType other than "5" is passed to the generator as 4.
                short testType = this.testType.equals("5") ? (short)5 : 4;
                // Builds tests under the root folder just created, walking the tree from the
                // specId descriptor. The returned node list is the job's result.
                String newNodelist = TreeGenerationUtils.generateTestsFromTree(this.session, testType, req_hashMap_folder, req_hashMap_specification, req_hashMap_specification_data, Integer.parseInt(this.specId), (CNameAndIdArrayDescriptor)req_hashMap_folder.get((Object)Integer.parseInt(this.specId)), destFolderId, parentFolderName, leafContainers, this.columnSelection, this.sortOrder, this.filterValue, overwrite, includeChildren, loc, userId, engine);
                this.callback.complete(newNodelist);
                return;
            }
            // Codes 4 and 5 skip the map loading and folder creation and generate directly into
            // folderId; every other code fails.
            if (typeCodeId != 4 && typeCodeId != 5) {
                this.callback.fail("Unsupported request type!");
                return;
            }
            // Progress jumps to 45 because the map-loading steps of the tree path do not apply
            // here.
            this.callback.setProgress(45);
            String result = TreeGenerationUtils.generateTests(this.session, typeCodeId, Integer.parseInt(this.specId), Integer.parseInt(this.folderId), parentFolderName, leafContainers, this.columnSelection, this.sortOrder, this.filterValue, overwrite, includeChildren, loc, userId, engine);
            this.callback.complete(result);
        }
        catch (Exception ex) {
            // Every error after the first progress update, including parse failures, data access
            // errors and generator errors, ends up in failWithException, so the callback always
            // gets an outcome.
            this.callback.failWithException(ex);
        }
    }
}
