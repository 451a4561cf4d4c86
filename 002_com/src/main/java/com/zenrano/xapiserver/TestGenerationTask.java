/*
 * Generates tests from a requirement tree or a test tree on a background thread and reports into a
 * shared LongTask. It first reads two optional flags, checks the session's action right, picks a
 * requirement engine, and loads the user id, folder name and ancestor ids. For request type 3 it
 * loads folder, child and requirement maps. These come from local SQL for engine types 1 and 2,
 * and from a session-scoped or global RequirementEngine for external types. It then creates the
 * destination folder and calls generateTestsFromRequirementTree. Type 4 goes directly to
 * generateTestsFromTestTree, and any exception ends the task through failWithException.
 */
package com.zenrano.xapiserver;

import acme.FolderSpecificationGenerator;
import acme.RequirementEngine;
import acme.AppContext;
import acme.DataAccess;
import acme.ReqIntSqlHelper;
import acme.MentionParser;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

//----------------------------------
class TestGenerationTask implements Runnable
{
	final LongTask task;

	final String createRootFlag;
	final String generateFlag;
	
	final HttpSession session;
	final String      engineId;
	final String      folderId;
	final String      parentFolderId;
	final String      requestType;
	final String      treeTypeCode;
	final String      outputName;
	final String      outputDescription;

	//#########################################################
	TestGenerationTask( LongTask djmpt, String flagCreateRoot, String flagGenerate,
	                HttpSession sessionArg, String idEngine,
			String idFolder, String idParentFolder, String idTypeRequest, String idTreeType,
			String nameOutput, String descriptionOutput )
	{
		task              = djmpt;

		createRootFlag      = flagCreateRoot;
		generateFlag        = flagGenerate;

		session           = sessionArg;
		engineId          = idEngine;
		folderId          = idFolder;
		parentFolderId    = idParentFolder;
		requestType       = idTypeRequest;
		treeTypeCode      = idTreeType;
		outputName        = nameOutput;
		outputDescription = descriptionOutput;
	}

	//#########################################################
	@Override
	public void run()
	{
		try
		{
			task.setProgress( 1 );

			
			boolean createRootFolder = true;
			
			// A null or blank flag keeps the default of true; otherwise only a case-insensitive
			// "true" enables it, so "TRUE" gives true and "yes" gives false.
			if((createRootFlag!=null)&&(createRootFlag.trim().length()!=0))
			{
				createRootFolder = createRootFlag.equalsIgnoreCase( "true" );
			}



			boolean generateScenarios = true;
			
			if((generateFlag!=null)&&(generateFlag.trim().length()!=0))
			{
				generateScenarios = generateFlag.equalsIgnoreCase( "true" );
			}
			

		
			String strResponseToReturn = "";

			// A non-null result from checkActionRight for right 502 is treated as refusal, and the
			// task ends as an error before any data is loaded.
			if( ApiResponseHelper.checkActionRight( session, 502 ) != null )
			{
                task.failWithOutput( "Not authorized to generate tests!" );
				return;
			}


			short engine;

			// A blank or absent engine id falls back to AppContext.defaultRequirementEngine; a
			// non-numeric one throws and ends in the catch.
			if((engineId == null) || (engineId.trim().length() <= 0))
			{
				engine = AppContext.defaultRequirementEngine;
			}
			else
			{
				engine = Short.parseShort( engineId );
			}


			CLocalization localization = (CLocalization)session.getAttribute( "localization" );
			
			// String.valueOf turns a missing session attribute into the text "null", so userId is
			// never a null reference.
			strResponseToReturn += ( String.valueOf( session.getAttribute( "user_id" ) ) );
			
			String userId = "" + strResponseToReturn;

			String timetagId = "" + String.valueOf( session.getAttribute( "timetag_id" ) );
			

			String nameFolder = DataAccess.getNodeManager().getNodeName( folderId );
			
			// Reads the ancestors XML of the parent folder, selects every object element by XPath
			// and extracts their ids with MentionParser.
			Vector ancestors = 
				MentionParser.parseIds( CXmlDocumentFactory.getNodeObjListFromXPath(
					CXmlDocumentFactory.createXMLDoc( DataAccess.getNodeManager().getAncestorsXml( parentFolderId ) ), "//object" ) );

			task.setProgress( 2 );




			// A non-numeric requestType throws NumberFormatException here, which the catch records
			// as an exception result.
			short requestTypeConstant = Short.parseShort( requestType );
			
			switch( requestTypeConstant )
			{
				case 3: // requirement tree as source
				{
					HashMap    treeFolders    = null;
					HashMap    treeChildren   = null;
					HashMap    treeReq     = null;

					// The three maps are loaded only when treeTypeCode is "4"; for other codes
					// they stay null.
					if( 	( treeTypeCode.equals( "4" ) )
					)
					{
						// The engine value indexes requirementEngineTypes directly, so an engine
						// outside the array's range throws and ends in the catch.
						switch( AppContext.requirementEngineTypes[engine] )
						{
							case 1: // internal requirements
							{
								// Internal requirements: the same folder self-join and requirement
								// queries as the export task run against the local database, but
								// the link query is ordered only by folder id.
								treeFolders  = DataAccess.getDatabase().queryTree( 
									(short)1003, 
									"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name" );

								task.setProgress( 10 );	

								treeChildren  = DataAccess.getDatabase().queryTree( 
									(short)1003, 
										"SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst
										(
											"#sort_clause#", "ORDER BY table_folder.folder_id"
										)
								);

								task.setProgress( 20 );	

										
								treeReq = DataAccess.getDatabase().queryTree( 
										(short)1008, 
										"SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#".replaceAll
										(
											"#condition_current_revision_reqint#", ReqIntSqlHelper.getCurrentRevisionCondition( "10" )
										)
									
								);
								
								task.setProgress( 30 );	
								
								break;
							}
							
							case 2: // generic requirements
							{
								// Generic requirements also come from the local database, using
								// the generic requirement table, which yields requirement ids and
								// external ids.
								treeFolders  = DataAccess.getDatabase().queryTree( 
									(short)1003, 
									"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name" );
									
								task.setProgress( 10 );	

								treeChildren  = DataAccess.getDatabase().queryTree( 
									(short)1003, 
										"SELECT table_folder.folder_id, table_folder.folder_name, requirement_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id #sort_clause#".replaceFirst( "#sort_clause#", "ORDER BY table_folder.folder_id" )
								);

								task.setProgress( 20 );	

										
								treeReq = DataAccess.getDatabase().queryTree( 
										(short)1008, 
										"SELECT requirement_id, external_id FROM table_req_generic ORDER BY external_id DESC".replaceFirst
										(
											"#sort_clause#", "ORDER BY table_folder.folder_id"
										)
									
								);

								task.setProgress( 30 );	

								break;
							}
							
							// For these external engine types the trees come from a
							// RequirementEngine object, each limited to the subtree under
							// folderId.
							case 8: // external requirement engines
							case 10:
							case 13:
							case 16:
							{

								CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting external requirement tree in main thread..." );
								
								// An engine stored in the session under this per-engine key takes
								// precedence over the global engine from DataAccess, so one user's
								// engine can replace the shared one.
								RequirementEngine reqEngine = (RequirementEngine)session.getAttribute( "thirdparty.requirement.engine." + engine );

								if( reqEngine != null )
								{
									CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)..." );
									
									{
										treeFolders = reqEngine.getFolderTree( session, Integer.parseInt( folderId ) );
									}

									task.setProgress( 10 );		

									{
										treeChildren = reqEngine.getChildrenTree( session, Integer.parseInt( folderId ) );
									}

									task.setProgress( 20 );		

									{
										treeReq = reqEngine.getRequirementTree( session, Integer.parseInt( folderId ) );
									}
									
									task.setProgress( 30 );		
								}
								else
								{
									CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)" );
									
									{
										// The global engine is looked up again for each of the
										// three calls rather than held in a local variable.
										treeFolders = DataAccess.getRequirementEngine( engine ).getFolderTree( session, Integer.parseInt( folderId ) );
									}

									task.setProgress( 10 );										

									{
										treeChildren = DataAccess.getRequirementEngine( engine ).getChildrenTree( session, Integer.parseInt( folderId ) );
									}

									task.setProgress( 20 );										

									{
										treeReq = DataAccess.getRequirementEngine( engine ).getRequirementTree( session, Integer.parseInt( folderId ) );
									}

									task.setProgress( 30 );		
								}//ENDIF on REQUIREMENT ENGINE IN SESSION
								break;
							}	
						}//END_SWITCH on engine
					}
						
						
					// For external engines, the folder name is taken from the engine's folder map
					// when it has an entry for folderId; otherwise the node manager's name from
					// above is kept.
					if
					( 
						treeTypeCode.equals( "4" ) 
						&& //nb: internal and generic requirements are loaded from the local DB (no engine)
						( ! (
						(AppContext.requirementEngineTypes[engine] == 1 ) ||
			 			(AppContext.requirementEngineTypes[engine] == 2 ) 
						) )
						
					)
					{
						//for external engines, the folder name is taken from the engine's tree
						CNameAndIdArrayDescriptor desc = (CNameAndIdArrayDescriptor)treeFolders.get( Integer.parseInt( folderId ) );
						
						if( desc != null )
						{
							nameFolder = desc.name;
						}
					}
						
						
					CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "[panel crt sess]  ", "creating folder "+nameFolder+" in "+parentFolderId );

					// The new folder goes under parentFolderId, with the ancestor ids and the
					// createRootFolder flag passed on so the generator can decide how to place it.
					int destinationFolder = 
						FolderSpecificationGenerator.createDestinationFolder(
							Integer.parseInt( parentFolderId ), //destination is given
							nameFolder,
							ancestors,
							userId,
							createRootFolder
						);

					// A zero or negative id from the generator means no folder was created, so the
					// task fails with a message instead of generating into an invalid folder.
					if( destinationFolder <= 0 )
					{
						CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "[panel gen test]  ", "coudn't create root folder" );
                        task.failWithOutput( "Coudn't create root folder!" );
						return;
					}

					CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "[panel crt sess]  ", "destination folder "+destinationFolder );

					
					// The tree type is passed as the literal 4, and the descriptor for folderId is
					// looked up in the same folder map that is passed beside it.
					String resultMessage =
					acme.TreeTaskUtils.generateTestsFromRequirementTree( 
						session,
						(short)4,
						treeFolders,
						treeChildren,
						treeReq,
						Integer.parseInt( folderId ),
						(CNameAndIdArrayDescriptor)treeFolders.get( Integer.parseInt( folderId ) ),
						
						destinationFolder,
						ancestors,
						outputName,
						outputDescription,
						createRootFolder, 
						generateScenarios, 
						localization,
						userId,
						engine
					);

                    task.succeedWithOutput( resultMessage );
					return;
				}

				case 4:
				{
					// For a test tree, parentFolderId is used as the destination directly; no
					// destination folder is created in this method.
					String resultMessage =
					acme.TreeTaskUtils.generateTestsFromTestTree( 
						session,
						requestTypeConstant,
						Integer.parseInt( folderId ),

						Integer.parseInt( parentFolderId ),//destination is given

						ancestors,
						outputName,
						outputDescription,
						createRootFolder, 
						generateScenarios,
						localization,
						userId,
						engine
					);

                    task.succeedWithOutput( resultMessage );
					return;
				}
				
				
				default :
				{
                    task.failWithOutput( "Unsupported request type!" );
					return;
				}
			}//END_SWITCH on request type
		}
		catch( Exception exc )
		{
            // Parse failures of folderId or parentFolderId, and any error from the engines or
            // generators, end here as an "Exception" result with the exception text as output.
            task.failWithException( exc );
		}
	}
}
//----------------------------------
