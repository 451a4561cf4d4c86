/*
 * Runs as a background job that builds an export of specification data and reports progress,
 * result or failure through the LongTask callback it was given. For type code 3 it loads three
 * maps from the database (folder hierarchy, specifications per folder, and current-revision
 * specification data) and passes them to SpecGenerationService.exportTree, rooted at specId. For
 * type code 5 it exports the single item specId, and any other code fails. Progress goes 1, 5, 10,
 * 15 on the tree path, and each path ends by calling complete, fail or failWithException on the
 * callback.
 */
package com.zenrano.xapiserver;

import acme.ReqIntSqlHelper;
import acme.DatabaseFactory;
import acme.SpecGenerationService;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

class SpecificationTreeTask implements Runnable {
    final LongTask callback;
    final short typeCode;
    final HttpSession session;
    final String specId;
    final CLocalization localization;
    final String outputFormat;

    SpecificationTreeTask(LongTask callback, short typeCode, HttpSession session, String specId, CLocalization localization, String outputFormat) {
        this.callback = callback;
        this.typeCode = typeCode;
        this.session = session;
        this.specId = specId;
        this.localization = localization;
        this.outputFormat = outputFormat;
    }

    @Override
    public void run() {
        try {
            this.callback.setProgress(1);
            String result = "";
            // The tree export needs all three maps before exportTree is called, so the queries run
            // one after another with a progress step after each.
            if (this.typeCode == 3) {
                String req_sql_folder;
                String req_sql_specification;
                String req_sql_req_data;
                HashMap req_hashMap_folder = null;
                HashMap req_hashMap_specification = null;
                HashMap req_hashMap_req_data = null;
                // The self-join pairs each folder A with every folder B whose folder_id_2 points
                // at it; the LEFT JOIN keeps folders that have no such children.
                req_sql_folder = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
                req_hashMap_folder = DatabaseFactory.getDatabase().queryToHashMap((short)1003, req_sql_folder);
                this.callback.setProgress(5);
                // The placeholder is swapped for an ordering by folder and then specification id;
                // "#sort_clause#" contains no regex metacharacters, so replaceFirst matches it
                // literally.
                req_sql_specification = "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, specification_id");
                req_hashMap_specification = DatabaseFactory.getDatabase().queryToHashMap((short)1003, req_sql_specification);
                this.callback.setProgress(10);
                // The "1=1" lets the substituted revision condition be appended as is, and it
                // limits the data rows to the current specification revision.
                req_sql_req_data = "SELECT table_spec.specification_id, specification_name, specification_description, status, priority FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", ReqIntSqlHelper.getCurrentSpecRevisionCondition("10"));
                req_hashMap_req_data = DatabaseFactory.getDatabase().queryToHashMap((short)1008, req_sql_req_data);
                this.callback.setProgress(15);
                // specId must parse as an int, or NumberFormatException is thrown and reported by
                // the catch below; the root descriptor is looked up with a boxed Integer key and
                // is null when specId is not in the folder map.
                result = SpecGenerationService.exportTree(this.session, req_hashMap_folder, req_hashMap_specification, req_hashMap_req_data, Integer.parseInt(this.specId), (CNameAndIdArrayDescriptor)req_hashMap_folder.get((Object)Integer.parseInt(this.specId)), this.localization, this.outputFormat);
                this.callback.complete(result);
                return;
            }
            // Code 5 falls through to the single-item export below; every code other than 3 and 5
            // stops here with a plain failure message.
            if (this.typeCode != 5) {
                this.callback.fail("Unsupported request type!");
                return;
            }
            result = SpecGenerationService.exportItem(this.session, Integer.parseInt(this.specId), this.localization, this.outputFormat);
            this.callback.complete(result);
        }
        catch (Exception ex) {
            // Catches parse errors, query failures and export errors alike and hands the exception
            // to the callback instead of letting the thread die.
            this.callback.failWithException(ex);
        }
    }
}
