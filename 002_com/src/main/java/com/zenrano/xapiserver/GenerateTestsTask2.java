/*
 * Generates test specifications on a worker thread, either from a source tree or from a single
 * revision, and reports progress and the generated text through a LongTask. run first turns the
 * text flags into booleans, checks action right 602 for the session, picks the requirement engine,
 * and reads the localization, user id and time tag from the session. It then reads the project
 * name and the property values of the destination folder. Action type 3 collects three maps that
 * describe a source tree, creates a root folder under folderId and generates into it. Action types
 * 4 and 5 generate from a revision of itemId.
 */
package com.zenrano.xapiserver;

import acme.AppContext;
import acme.DataAccess;
import acme.FolderSpecificationGenerator;
import acme.MentionParser;
import acme.ReqIntSqlHelper;
import acme.RequirementEngine;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

class GenerateTestsTask2 implements Runnable 
{
    final LongTask reporter;
    /**
     * Text booleans, parsed at the start of run by the rule given there.
     */
    final String fillFlag;
    final String publishFlag;
    final HttpSession session;
    /**
     * Engine number as text; null or blank falls back to the application default.
     */
    final String pEngineType;
    final String folderId;
    final String actionType;
    final String itemId;
    /**
     * Source kind for action type 3: "5" reads specifications, and "4" reads requirements in the
     * way the engine's category decides.
     */
    final String targetType;
    /**
     * The three options are passed unchanged to whichever generator call runs.
     */
    final String options1;
    final String options2;
    final String options3;

    GenerateTestsTask2( LongTask reporter
                      , String fillFlag
                      , String publishFlag
                      , HttpSession session
                      , final String pEngineType
                      , String folderId
                      , String actionType
                      , String itemId
                      , String targetType
                      , String options1
                      , String options2
                      , String options3
                      )
    {
        this.reporter = reporter;
        this.fillFlag = fillFlag;
        this.publishFlag = publishFlag;
        this.session = session;
        this.pEngineType = pEngineType;
        this.folderId = folderId;
        this.actionType = actionType;
        this.itemId = itemId;
        this.targetType = targetType;
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    @Override
    public void run() 
    {
        try 
        {
            reporter.setProgress(1);
            
            // A null or blank flag keeps the default of true; any other text gives true only for
            // "true" in any case, so "yes" or "1" gives false.
            boolean fill = true;

            if(fillFlag != null)
            {
                if(fillFlag.trim().length() != 0)
                {
                    fill = fillFlag.equalsIgnoreCase("true") ? true : false;
                }
            }
            
            // Same rule as for fill: a missing flag means publish.
            boolean publish = true;

            if(publishFlag != null)
            {
                if(publishFlag.trim().length() != 0)
                {
                    publish = publishFlag.equalsIgnoreCase("true") ? true : false;
                }
            }
                        
            // A non-null result from the right check means the session lacks right 602, so the
            // task fails with a fixed message before it reads any data.
            if(ApiResponseHelper.checkActionRight(session, 602) != null)
			{
				reporter.failWithOutput("Not authorized to generate tests!");
				return;
			}
            
            short engineType = AppContext.defaultRequirementEngine;

            if(pEngineType != null)
            {
                // Only a non-blank value replaces the default, and it is parsed without trimming,
                // so " 4" throws NumberFormatException and the catch fails the task.
                if(pEngineType.trim().length() > 0)
                {
                    engineType = Short.parseShort(pEngineType);
                }
            }
            
            reporter.setProgress(2);

            final CLocalization localization = (CLocalization)session.getAttribute("localization");
            // A missing user_id or timetag_id attribute becomes the text "null", because string
            // concatenation turns null into that word.
            final String strUserId = "" + session.getAttribute("user_id");
            final String strTimeTagId = "" + session.getAttribute("timetag_id");
                        
            String folderName = "";

            // The project name is the id attribute of the object element in the folder's project
            // XML.
            final String strProjectName = CXmlDocumentFactory.getNodeStringValueFromXPath(CXmlDocumentFactory.createXMLDoc(DataAccess.getXmlProvider().getFolderProjectXml(folderId)), "object/@id");
            reporter.setProgress(3);
            
            // The property values come from every object element in the folder's property values
            // XML, and both generator paths use them.
            Vector vectPropValues = MentionParser.toPropertyValues(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(DataAccess.getXmlProvider().getPropertyValuesXml(folderId)), "//object"));

            reporter.setProgress(4);
            
            // Only action types 3, 4 and 5 do anything. Any other value fails the task.
            short specGeneratorActionType = Short.parseShort(actionType);

            if(specGeneratorActionType == 3)
            {                  
                // The root folder name defaults to the source folder's own name; for targetType 4
                // with an engine category other than 1 or 2, it can be replaced below.
                String rootFolderName = DataAccess.getXmlProvider().getFolderName(itemId);
                HashMap r = null;
                HashMap specsOrReqintsOrRequirements = null;
                HashMap revisedSpecsOrProperties = null;
                
                // For specification sources the three maps come from the local tables: the folder
                // tree, the specifications in each folder, and the current-revision specification
                // details.
                if(targetType.equals("5"))
                {
                    r = DataAccess.getSqlEngine().executeQuery((short)1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    reporter.setProgress(5);

                    specsOrReqintsOrRequirements = DataAccess.getSqlEngine().executeQuery((short)1003, "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#","ORDER BY table_folder.folder_id"));
                    reporter.setProgress(7);

                    revisedSpecsOrProperties = DataAccess.getSqlEngine().executeQuery((short)1008, "SELECT table_spec.specification_id, specification_name, specification_description, status, priority FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", ReqIntSqlHelper.getCurrentSpecRevisionCondition("10")));
                    reporter.setProgress(9);      
                }
                else
                if(targetType.equals("4"))
                {
                    // The engine's category decides where requirements come from; an engineType
                    // outside the categories array throws and fails the task.
                    switch(AppContext.requirementEngineCategories[engineType])
                    {
                        case 1:
                            
                            r = DataAccess.getSqlEngine().executeQuery((short)1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");                            
                            reporter.setProgress(5);

                            // Category 1 repeats the specification queries on the requirement
                            // tables, with the requirement revision condition in place of the
                            // specification one.
                            specsOrReqintsOrRequirements = DataAccess.getSqlEngine().executeQuery((short)1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#","ORDER BY table_folder.folder_id"));                            
                            reporter.setProgress(7);

                            revisedSpecsOrProperties = DataAccess.getSqlEngine().executeQuery((short)1008, "SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#".replaceAll("#condition_current_revision_reqint#", ReqIntSqlHelper.getCurrentReqIntRevisionCondition("10")));
                            reporter.setProgress(9);                            

                            break;

                        case 2:
                            
                            r = DataAccess.getSqlEngine().executeQuery((short)1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");                            
                            reporter.setProgress(5);

                            // Category 2 reads generic requirements, and its details map holds
                            // only requirement ids and external ids, ordered by external id
                            // descending.
                            specsOrReqintsOrRequirements = DataAccess.getSqlEngine().executeQuery((short)1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#","ORDER BY table_folder.folder_id"));                            
                            reporter.setProgress(7);

                            revisedSpecsOrProperties = DataAccess.getSqlEngine().executeQuery((short)1008, "SELECT requirement_id, external_id FROM table_req_generic ORDER BY external_id DESC".replaceFirst("#sort_clause#","ORDER BY table_folder.folder_id")); // no constraints on generic requirements!
                            reporter.setProgress(9);                            

                            break;                          
                      
                        case 8:
                        case 10:
                        case 13:
                        case 16:
                        {
                            CTraceUtils.trace((short) 3, AppContext.traceSettings, true, "[thread utils  ]  ", "getting external requirement tree in main thread...");

                            // An adaptor stored in the session under a key that ends in the engine
                            // number takes precedence over the global engine for that number.
                            final RequirementEngine adaptor = (RequirementEngine)session.getAttribute("thirdparty.requirement.engine." + engineType);

                            if(adaptor != null)
                            {
                                CTraceUtils.trace((short) 3, AppContext.traceSettings, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                                
                                // Each engine call is given itemId as the root of the tree it
                                // returns.
                                r = adaptor.getFolderTree(session, Integer.parseInt(itemId));
                                reporter.setProgress(5);

                                specsOrReqintsOrRequirements = adaptor.getRequirementsByFolder(session, Integer.parseInt(itemId));
                                reporter.setProgress(7);

                                revisedSpecsOrProperties = adaptor.getRequirementDetails(session, Integer.parseInt(itemId));
                                reporter.setProgress(9);
                            }
                            else
                            {
                                CTraceUtils.trace((short) 3, AppContext.traceSettings, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");

                                r = DataAccess.getRequirementEngine(engineType).getFolderTree(session, Integer.parseInt(itemId));
                                reporter.setProgress(5);

                                specsOrReqintsOrRequirements = DataAccess.getRequirementEngine(engineType).getRequirementsByFolder(session, Integer.parseInt(itemId));
                                reporter.setProgress(7);

                                revisedSpecsOrProperties = DataAccess.getRequirementEngine(engineType).getRequirementDetails(session, Integer.parseInt(itemId));
                                reporter.setProgress(9);          
                            }

                            break;
                        }
                        
                        // Any other category loads nothing, so all three maps stay null.
                        default:
                            
                            break;                        
                    }                   
                }

                // Progress reaches 15 for every targetType, even when no branch above loaded any
                // data.
                reporter.setProgress(15);                
                
                if(targetType.equals("4"))
                {  
                    // Categories 1 and 2 keep the folder name read earlier; every other category
                    // renames the root after the descriptor that r holds for itemId, when there is
                    // one.
                    switch(AppContext.requirementEngineCategories[engineType])
                    {
                        case 1:
                        case 2:
                            
                            // already handled above!                       
                            
                            break;                            
                            
                        default:
                            
                            // parseInt's result is autoboxed to Integer, the same key type used in
                            // the generator call below; for a category that loaded nothing, r is
                            // null, so this get throws and the catch reports the failure.
                            final CNameAndIdArrayDescriptor spec = (CNameAndIdArrayDescriptor)r.get(Integer.parseInt(itemId));

                            if(spec != null)
                            {
                                rootFolderName = spec.name;
                            }
                            
                            break;
                    }
                }              

                CTraceUtils.trace((short) 1, AppContext.traceSettings, true, "[panel crt sess]  ", "creating folder " + rootFolderName + " in " + folderId);
    
                // The root folder is created under folderId before generation and carries the
                // property values, project name, user id and fill flag.
                final int destinationSpecRootFolder = FolderSpecificationGenerator.createRootFolder(Integer.parseInt(folderId), rootFolderName, vectPropValues, strProjectName, strUserId, fill);
    
                // A result of zero or less means creation failed, so generation is skipped
                // entirely.
                if(destinationSpecRootFolder <= 0)    
                {
                    CTraceUtils.trace((short) 1, AppContext.traceSettings, true, "[panel gen test]  ", "coudn't create root folder");
                    
                    reporter.failWithOutput("Coudn't create root folder!");
                    
                    return;
                }

                CTraceUtils.trace((short) 1, AppContext.traceSettings, true, "[panel crt sess]  ", "destination folder " + destinationSpecRootFolder);
                            
                // Any targetType other than "5" is passed as item type 4, matching the requirement
                // branch above.
                final short targetItemType = (short) (targetType.equals("5") ? 5 : 4);               

                // The generator receives the three maps, the source root and its descriptor, and
                // the new folder id as the destination; the string it returns becomes the task
                // output.
                final String strSpecsData = acme.SpecGenerationService.generateFromTree(  session
                                                                 , targetItemType
                                                                 , r
                                                                 , specsOrReqintsOrRequirements
                                                                 , revisedSpecsOrProperties
                                                                 , Integer.parseInt(itemId)
                                                                 , (CNameAndIdArrayDescriptor)r.get(Integer.valueOf(Integer.parseInt(itemId)))
                                                                 , destinationSpecRootFolder
                                                                 , strProjectName
                                                                 , vectPropValues
                                                                 , options1
                                                                 , options2
                                                                 , options3
                                                                 , fill
                                                                 , publish
                                                                 , localization
                                                                 , strUserId
                                                                 , engineType);

                // success
                reporter.succeedWithOutput(strSpecsData);
            }
            else
            if(specGeneratorActionType == 4 || specGeneratorActionType == 5)
            {    
                // The revision paths skip loading the tree, so progress jumps straight from 4 to
                // 45.
                reporter.setProgress(45);
                
                // The action type is forwarded so the generator can tell 4 from 5; folderId is
                // passed directly here, and no root folder is created first.
                final String strSpecsData = acme.SpecGenerationService.generateFromRevision( session
                                                                       , specGeneratorActionType
                                                                       , Integer.parseInt(itemId)
                                                                       , Integer.parseInt(folderId)
                                                                       , strProjectName
                                                                       , vectPropValues
                                                                       , options1
                                                                       , options2                                                                       
                                                                       , options3
                                                                       , fill
                                                                       , publish
                                                                       , localization
                                                                       , strUserId
                                                                       , engineType); 

                // success
                reporter.succeedWithOutput(strSpecsData);
            }
            else
            {
                reporter.failWithOutput("Unsupported request type!");
            }
            
        } catch (Exception e) 
        {
            // Parse errors and any exception from data access or generation end here as a failure
            // report.
            reporter.failWithException(e);
        }
    }
}
