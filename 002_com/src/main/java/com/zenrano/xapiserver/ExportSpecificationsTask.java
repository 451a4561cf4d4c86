/*
 * Exports specifications on a worker thread and reports the resulting text through a LongTask.
 * Action type 3 runs three SQL queries for the folder tree, the specifications in each folder and
 * their current-revision details, then passes all three maps to SpecGenerationService.exportTree
 * with itemId as the root. Action type 5 exports the single item directly. On the tree path
 * progress moves through 1, 5, 10 and 15, and any exception, including one from a non-numeric
 * itemId, ends in failWithException.
 */
package com.zenrano.xapiserver;

import acme.DataAccess;
import acme.ReqIntSqlHelper;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

class ExportSpecificationsTask implements Runnable 
{
    final LongTask reporter;
    /**
     * Chooses the export path in run; only 3 and 5 produce a result.
     */
    final short actionType;
    final HttpSession session;
    final String itemId;
    final CLocalization localization;
	/**
	 * Passed unchanged to both export calls along with the localization.
	 */
	final String filter;

    ExportSpecificationsTask( LongTask r
                            , short actionType
                            , HttpSession session
                            , String itemId
                            , CLocalization localization
							, String filter
                            ) 
    {
        this.reporter = r;
        this.actionType = actionType;
        this.session = session;
        this.itemId = itemId;
        this.localization = localization;
		this.filter = filter;
    }

    @Override
    public void run() 
    {
        try 
        {   
            reporter.setProgress(1);

            String contentType = "";

            if(actionType == 3)
            {
                HashMap r = null;
                HashMap specsOrReqintsOrRequirements = null;
                HashMap revisedSpecsOrProperties = null;

                // Folder tree: each folder of A is joined to the rows of B whose folder_id_2
                // equals its folder_id, and the LEFT JOIN keeps a folder of A even when no such
                // row exists.
                r = DataAccess.getSqlEngine().executeQuery((short)1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                reporter.setProgress(5);
                
                // The #sort_clause# placeholder is replaced before the query runs, here with an
                // order by folder and then by specification id.
                specsOrReqintsOrRequirements = DataAccess.getSqlEngine().executeQuery((short)1003, "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#","ORDER BY folder_id, specification_id"));
                reporter.setProgress(10);
                
                // The condition built by ReqIntSqlHelper replaces the placeholder, so the details
                // map holds only the rows that condition selects.
                revisedSpecsOrProperties = DataAccess.getSqlEngine().executeQuery((short)1008, "SELECT table_spec.specification_id, specification_name, specification_description, status, priority FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", ReqIntSqlHelper.getCurrentSpecRevisionCondition("10")));
                reporter.setProgress(15);                            

                // itemId is parsed twice, once as the tree root and once as the Integer key of its
                // descriptor in r; a non-numeric itemId throws and reaches the catch.
                final String result = acme.SpecGenerationService.exportTree(session, r, specsOrReqintsOrRequirements, revisedSpecsOrProperties, Integer.parseInt(itemId), (CNameAndIdArrayDescriptor)r.get(Integer.valueOf(Integer.parseInt(itemId))), this.localization, this.filter);

                // success
                reporter.succeedWithOutput(result);
                // Returning here stops the tree path from falling through to the single-item
                // export below.
                return;
            }

            // Action types other than 3 and 5 leave run here without a success or failure report.
            if(actionType != 5)
            {
                return;
            }

            final String result = acme.SpecGenerationService.exportItem(session, Integer.parseInt(itemId), this.localization, this.filter);

            // success
            reporter.succeedWithOutput(result);

        } catch (Exception e) 
        {
            reporter.failWithException(e);
        }
    }
}
