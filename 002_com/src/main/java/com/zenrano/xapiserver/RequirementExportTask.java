/*
 * Runs a requirement export in the background and reports progress, the result or a failure
 * through the shared LongTask. The constructor captures the request inputs, and run() chooses an
 * export by sourceType. Value 3 loads folder, requirement and detail maps and then exports a
 * folder. Value 4 exports a single requirement. Any exception reaches failWithException. Other
 * sourceType values return without completing or failing the task.
 */
package com.zenrano.xapiserver;

import acme.DatabaseFactory;
import acme.ReqIntSqlHelper;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * Requirement export task that is processed asynchronously on a thread.
 * Results are stored in a long task.
 */
class RequirementExportTask implements java.lang.Runnable {
	/**
	 * Receives progress updates, then either the export text via complete or the exception via
	 * failWithException.
	 */
	final LongTask task;

	/**
	 * Selects the branch in run(): 3 exports a folder and 4 exports a requirement.
	 */
	final short sourceType;
	final HttpSession session;
	/**
	 * Parsed with Integer.parseInt in both branches, so a non-numeric id throws inside the try
	 * block and fails the task.
	 */
	final String sourceId;
	final CLocalization localization;
	final String userId;
	final short treeType;

	RequirementExportTask(LongTask taskPass,
                          short sourceTypePass, HttpSession sessionPass,
                          String sourceIdPass,
                          CLocalization localizationPass, String userIdPass,
                          short treeTypePass
		) {
		task = taskPass;
		
		sourceType = sourceTypePass;
		session = sessionPass;
		sourceId = sourceIdPass;
		localization = localizationPass;
		userId = userIdPass;
		treeType = treeTypePass;
	}
	
	@Override
	public void run() {
		try {
			// Progress climbs 1, 5, 10, 15 as each of the three folder queries finishes.
			task.setProgress(1);
					
			// call export
			String testGenerationResult = "";
        	
			// == folder ==
			if(sourceType == 3) {
		        // get all requirement folders, requirements and details
                HashMap constantFolderListInt = null;
                HashMap constantRequirementInfoListInt = null;
                HashMap constantRequirementDetailListInt = null;
                // The returned map is also used below to look up the selected folder's descriptor
                // by Integer.valueOf(sourceId).
                constantFolderListInt = DatabaseFactory.getDatabase().queryMap((short) 1003,"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                task.setProgress(5);
                constantRequirementInfoListInt = DatabaseFactory.getDatabase().queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, requirement_id"));
                task.setProgress(10);
                // Every #condition_current_revision_reqint# placeholder is replaced with the
                // current-revision condition built from "10".
                constantRequirementDetailListInt = DatabaseFactory.getDatabase().queryMap((short) 1008, "SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#".replaceAll("#condition_current_revision_reqint#", ReqIntSqlHelper.getCurrentRevisionCondition("10")));
                task.setProgress(15);

                // The folder entry for sourceId is cast to CNameAndIdArrayDescriptor, so an entry
                // of another type throws a ClassCastException that the catch block reports.
                testGenerationResult = acme.RequirementProcessor.exportFolder(session,
                        constantFolderListInt,
                        constantRequirementInfoListInt,
                        constantRequirementDetailListInt,
                        Integer.parseInt(sourceId),
                        (CNameAndIdArrayDescriptor) constantFolderListInt.get(Integer.valueOf(Integer.parseInt(sourceId))),
                        localization,
                        userId,
                        treeType
                );
				task.complete(testGenerationResult);
				return;
			}

			// == requirement ==
			if(sourceType == 4) {
				testGenerationResult = acme.RequirementProcessor.exportRequirement(session,
						Integer.parseInt(sourceId),
						localization,
						userId,
						treeType
				);
				task.complete(testGenerationResult);
				return;
			}

		} catch(Exception e) {
			// Query errors, parse errors and cast errors are all recorded on the task instead of
			// escaping the thread.
			task.failWithException(e);
		}
	}
}//class RequirementExportTask
