/*
 * Runs an export of a requirement or test tree on a background thread and reports into a shared
 * LongTask. For request type 3 it loads three maps from the local database: folders with their
 * subfolders, folder-to-requirement links, and current-revision requirement data. It then hands
 * them to TreeTaskUtils.exportRequirementTree. Type 4 goes straight to exportTestTree. Every path
 * ends in one terminal call on the task, and thrown exceptions are recorded through
 * failWithException.
 */
package com.zenrano.xapiserver;

import acme.DataAccess;
import acme.ReqIntSqlHelper;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

//----------------------------------
class RequirementTreeTask implements Runnable
{
	/**
	 * Shared with callers that poll it; this runnable writes progress into it and finishes it with
	 * exactly one terminal call.
	 */
	final LongTask task;

	final short requestType;
	
	final HttpSession session;
	final String      folderId;
	final CLocalization localization;
	final String outputName;
	final short outputType;

	//#########################################################
	RequirementTreeTask( LongTask djmpt, short idTypeRequest, 
		HttpSession sessionArg,
		String idFolder,
		CLocalization localizationArg,
		String nameOutput,
		short typeOutput 
	)
	{
		task           = djmpt;

		requestType    = idTypeRequest;

		session        = sessionArg;
		folderId       = idFolder;
		localization   = localizationArg;
		outputName     = nameOutput;
		outputType     = typeOutput;
	}

	//#########################################################
	@Override
	public void run()
	{
		try
		{
            // Set at once so that a poller can tell that the worker has started before the first
            // query returns.
            task.setProgress( 1 );

			String strResponseToReturn = "";

			switch( requestType )
			{
				case 3: // requirement tree as source
				{
					HashMap folders  = null;
					HashMap children = null;
					HashMap req      = null;

					{
						// Self-join that pairs each folder with its subfolders, ordered by folder
						// id and then subfolder name.
						folders  = DataAccess.getDatabase().queryTree( 
							(short)1003, 
							"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name" );
							

						task.setProgress( 5 );							
					}

					{
						// The #sort_clause# placeholder is substituted before the query runs,
						// ordering the links by folder and then by requirement.
						children  = DataAccess.getDatabase().queryTree( 
							(short)1003, 
								"SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst
    							(
    								"#sort_clause#", "ORDER BY folder_id, requirement_id"
    							)
						);

						task.setProgress( 10 );							
					}

							
    				// The placeholder is replaced by the condition from ReqIntSqlHelper, so only
    				// current revisions of the requirements are returned.
    				req = DataAccess.getDatabase().queryTree( 
    					(short)1008, 
    						"SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#".replaceAll
    						(
    							"#condition_current_revision_reqint#", ReqIntSqlHelper.getCurrentRevisionCondition( "10" )
    						)
    					
    				);

					task.setProgress( 15 );						
													
		
					// folderId is parsed for both the root id and the map key; a non-numeric id
					// throws into the catch below, and a folder missing from the map yields a null
					// descriptor.
					String resultMessage =
					acme.TreeTaskUtils.exportRequirementTree( 
						session,
						folders,
						children,
						req,
						Integer.parseInt( folderId ),
						(CNameAndIdArrayDescriptor)folders.get( Integer.parseInt( folderId ) ),
						localization,
						outputName,
						outputType
					);
					task.succeedWithOutput( resultMessage );
					
					return;
				}

				case 4:
				{
					String resultMessage =
					acme.TreeTaskUtils.exportTestTree( 
						session,
						Integer.parseInt( folderId ),
						localization,
						outputName,
						outputType
					);
					task.succeedWithOutput( resultMessage );
					
					return;
				}
	
				// Unknown request types end the task as an error instead of leaving it unfinished.
				default :
				{
					task.failWithOutput( "Unsupported request type!" );
					return;
				}
			}//END_SWITCH on request type
		}
		catch( Exception exc )
		{
            // Any exception, including a NumberFormatException from parsing folderId, ends the
            // task with result "Exception".
            task.failWithException( exc );
		}
	}
}
//----------------------------------
