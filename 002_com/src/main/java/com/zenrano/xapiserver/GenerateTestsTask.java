/*
 * Runs a test generation as a background job and reports its state through the shared LongTask:
 * progress steps 1, 2, 3, 5, then 10 to 20 while loading data, 30 before generating and 90 before
 * answering. After a rights check it reads the naming field and user fields for the entity. Mode
 * "3" loads the whole folder tree plus either specification or requirement rows and generates
 * under a newly created root folder. Modes "4" and "5" generate in place for one item. Each
 * finished path calls either succeedWithOutput with an id and a JSON array, or one of the fail
 * methods.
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

/**
 * Task for generating tests in background.
 * 
 */
class GenerateTestsTask implements Runnable {

	// attributes
	final LongTask progress;
	/**
	 * Optional text flags: null or blank keeps the default of true; any other value is true only
	 * if it equals "true" ignoring case, so "yes" gives false.
	 */
	final String includeFolders;
	final String includeDetails;

	/**
	 * Supplies the rights check and the "localization", "user_id" and "timetag_id" attributes read
	 * in run.
	 */
	final HttpSession session;
	final String entityId;
	/**
	 * "3" selects folder generation; "4" or "5" select in-place generation, where the mode is also
	 * parsed as a short for the generator; any other value fails the task.
	 */
	final String mode;
	/**
	 * Parsed as an int in both modes; in mode "3" it also names the root folder and selects the
	 * starting folder descriptor.
	 */
	final String targetId;
	/**
	 * Read only in mode "3": "5" loads specifications and "4" loads requirements; any other value
	 * leaves both maps null and reqOrSpecs at -1, which still go to the generator.
	 */
	final String specType;

	final String optionA;
	final String optionB;
	final String optionC;

	/**
	 * Basic constructor.
	 */
	GenerateTestsTask(final LongTask progress, final String includeFolders, final String includeDetails,
			final HttpSession session, final String entityId, final String mode, final String targetId,
			final String specType, final String optionA, final String optionB, final String optionC) {

		this.progress = progress;
		this.includeFolders = includeFolders;
		this.includeDetails = includeDetails;

		this.session = session;
		this.entityId = entityId;
		this.mode = mode;
		this.targetId = targetId;
		this.specType = specType;

		this.optionA = optionA;
		this.optionB = optionB;
		this.optionC = optionC;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// A NumberFormatException from parsing entityId, targetId or mode ends up in the outer
		// catch like any other failure.
		try {
			// let's start
			progress.setProgress(1);

			// overriding default includes
			boolean incFolders = true;
			if ((null != includeFolders) && (0 != includeFolders.trim().length())) {
				incFolders = includeFolders.equalsIgnoreCase("true");
			}

			boolean incDetails = true;
			if ((null != includeDetails) && (0 != includeDetails.trim().length())) {
				incDetails = includeDetails.equalsIgnoreCase("true");
			}

			// check if authorized
			final String error = ApiResponseHelper.checkActionRight(session, 602);
			// A non-null result means the right is missing; its text is dropped and a fixed
			// message is reported instead.
			if (null != error) {
				progress.failWithOutput("Not authorized to generate tests!");
				return;
			}

			// get the localization
			final CLocalization localization = (CLocalization) session.getAttribute("localization");

			// get the user id
			final String userId = "" + String.valueOf(session.getAttribute("user_id"));
			final String timetagId = "" + String.valueOf(session.getAttribute("timetag_id"));

			// get the field requested for test naming
			progress.setProgress(2);
			// Takes the id attribute of the top object element returned for this entity.
			final String fieldId = CXmlDocumentFactory.getNodeStringValueFromXPath(
					CXmlDocumentFactory.createXMLDoc(DataAccess.getKernel().getFieldForTestGenerationXml(entityId)),
					"object/@id");

			// get the list of fields
			progress.setProgress(3);
			final Vector userFields = MentionParser.parseObjects(CXmlDocumentFactory.getNodeObjListFromXPath(
					CXmlDocumentFactory.createXMLDoc(DataAccess.getKernel().getUserFieldsXml(entityId)),
					"//object"));

			// data needed for generation
			progress.setProgress(5);
			int parentFolderId = -1;
			if (mode.equals("3")) {
				final String rootFolderName = (DataAccess.getKernel()
						.getRootFolderName(targetId));

				// Looked up later with Integer.parseInt(targetId) as the key to get the descriptor
				// of the starting folder.
				final HashMap folders = DataAccess.getDatabase()
						.executeQuery((short) 1003,
								"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

				// get the specs/reqs
				progress.setProgress(10);
				HashMap reqsInFolders = null;
				HashMap reqs = null;
				short reqOrSpecs = -1;
				{
					if (true == specType.equals("5")) {
						// retrieve spec folders and names
						String sql1 = "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#";
						String sql2 = "ORDER BY folder_id, specification_name";
						// Fills the placeholder, giving "... WHERE
						// table_spec.folder_id=table_folder.folder_id ORDER BY folder_id,
						// specification_name".
						String sql = sql1.replaceFirst("#sort_clause#", sql2);
						reqsInFolders = DataAccess.getDatabase()
								.executeQuery((short) 1003, sql);

						// retrieve spec descriptions, status and priority
						progress.setProgress(15);
						// The placeholder is replaced with the condition the helper builds for the
						// argument "10", limiting rows to the current revision.
						reqs = DataAccess.getDatabase()
								.executeQuery((short) 1008,
										"SELECT table_spec.specification_id, specification_name, specification_description, status, priority FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#"
												.replaceAll("#condition_current_revision_spec#",
														ReqIntSqlHelper.currentRevisionSpecCondition("10")));
						progress.setProgress(20);
						reqOrSpecs = 5;
					} else if (true == specType.equals("4")) {
						// retrieve names and number only
						final String sql1 = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#";
						final String sql2 = "ORDER BY folder_id, requirement_name";
						final String sql = sql1.replaceFirst("#sort_clause#", sql2);
						reqsInFolders = DataAccess.getDatabase()
								.executeQuery((short) 1003, sql);

						// retrieve descriptions, status and priority
						progress.setProgress(15);
						reqs = DataAccess.getDatabase()
								.executeQuery((short) 1008,
										"SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#"
												.replaceAll("#condition_current_revision_reqint#",
														ReqIntSqlHelper.currentRevisionReqIntCondition("10")));
						progress.setProgress(20);
						reqOrSpecs = 4;
					}
				}

				// generate
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
						"[panel crt sess]  ", "creating folder " + rootFolderName + " in " + entityId);

				// generating root folder
				final int generationRootFolderId = FolderSpecificationGenerator.createRootFolder(
						Integer.parseInt(entityId), rootFolderName, userFields, fieldId, userId, incFolders);

				// Zero or a negative id means the root folder was not created, so the task fails
				// before anything is generated.
				if (generationRootFolderId <= 0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
							"[panel gen test]  ", "coudn't create root folder");
					progress.failWithOutput("Coudn't create root folder!");
					return;
				}

				CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
						"[panel crt sess]  ", "destination folder " + generationRootFolderId);

				progress.setProgress(30);
				final StringBuffer generation = new StringBuffer();
				FolderSpecificationGenerator.generateInFolder(
						reqOrSpecs, folders, reqsInFolders, reqs,
						Integer.parseInt(targetId),
						(CNameAndIdArrayDescriptor) folders.get(Integer.parseInt(targetId)),
						generationRootFolderId, fieldId, userFields, optionA, optionB, optionC, incFolders,
						incDetails, localization, userId, generation);

				// let's return a JSON
				progress.setProgress(90);
				// Drops the final character before wrapping in brackets: "{a},{b}," becomes
				// "[{a},{b}]", and an empty buffer gives "[]".
				String subJson = generation.toString();
				if (subJson.length() > 0) {
					subJson = subJson.substring(0, subJson.length() - 1);
				}

				String json = "[" + subJson + "]";

				// Pairs the new root folder id with the generated JSON.
				progress.succeedWithOutput(ApiResponseHelper.idContentResponse(generationRootFolderId, json));
			} else if (mode.equals("4") || mode.equals("5")) {
				// generating in place for a single spec/req
				progress.setProgress(30);

				// exec command
				int cid = Integer.parseInt(entityId);

				// generate
				final StringBuffer generation = new StringBuffer();
				// Only "4" or "5" get here, so Short.parseShort(mode) cannot fail at this point.
				FolderSpecificationGenerator.generateInPlace(Short.parseShort(mode), Integer.parseInt(targetId), cid,
						optionA, optionB, optionC, incFolders, incDetails, localization, userId, generation);

				// let's return a JSON
				progress.setProgress(90);
				String subJson = generation.toString();
				if (subJson.length() > 0) {
					subJson = subJson.substring(0, subJson.length() - 1);
				}

				String json = "[" + subJson + "]";

				// Unlike mode "3", the response id is the entity id itself.
				progress.succeedWithOutput(ApiResponseHelper.idContentResponse(cid, json));
			} else {
				progress.failWithOutput("Unsupported request type!");
			}

		} catch (Exception e) {
			// Turns any failure, including parse errors and exceptions from the data layer, into a
			// failed task.
			progress.failWithException(e);
		}
	}

}
