/*
 * Runs as a background job that walks the requirements chosen by sourceType and sourceId, asks the
 * AI engine for each one's specification text, and hands each result to
 * FolderSpecificationGenerator. Progress and the outcome go through the LongTask reporter, and
 * progress rises from 1 to 99 across the loop. The first failed answer ends the run, so no later
 * requirement gets a specification. On success the reporter gets the destination folder id with
 * the comma-joined ids of the specifications that were generated.
 */
package com.zenrano.xapiserver;

import java.util.Vector;

import javax.servlet.http.HttpSession;

import acme.AiChatService;
import acme.AiResult;
import acme.DataAccess;
import acme.FolderSpecificationGenerator;
import acme.ReqIntSqlHelper;

/**
 * Generates specifications with the server's AI engine: for each integrated requirement of the
 * source (a folder, node type 3, or one requirement, type 4), the engine is asked for the
 * specification's text, and the specification (the requirement's name, that text) is written into
 * the destination folder as FolderSpecificationGenerator does. Without an AI engine (ai.selection
 * None) the task fails.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class AiGenerateSpecificationsTask implements Runnable {

	final LongTask reporter;
	final String sharedQuestion, sharedAnswers, connectorIndex, sourceId, destinationFolderId, sourceType, treeType, autoCreate, autoCreateUpdate;
	final HttpSession session;

	AiGenerateSpecificationsTask(LongTask reporter, String sharedQuestion, String sharedAnswers, HttpSession session, String connectorIndex, String sourceId,
			String destinationFolderId, String sourceType, String treeType, String autoCreate, String autoCreateUpdate) {
		this.reporter = reporter;
		this.sharedQuestion = sharedQuestion;
		this.sharedAnswers = sharedAnswers;
		this.session = session;
		this.connectorIndex = connectorIndex;
		this.sourceId = sourceId;
		this.destinationFolderId = destinationFolderId;
		this.sourceType = sourceType;
		this.treeType = treeType;
		this.autoCreate = autoCreate;
		this.autoCreateUpdate = autoCreateUpdate;
	}

	@Override
	public void run() {
		try {
			reporter.setProgress(1);
			AiChatService ai = DataAccess.getAiEngine();
			if (ai == null) {
				reporter.failWithOutput("No AI engine is configured on this server");
				return;
			}
			// Only "4" matches a single requirement by id; any other sourceType matches every
			// requirement of the folder. Rows are narrowed by ReqIntSqlHelper's condition for
			// "10", and ordering by name fixes the generation order. The column order (id, name,
			// description, status, priority) is relied on below.
			Vector requirements = DataAccess.getEngine().rows("SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority"
					+ " FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE " + ("4".equals(sourceType) ? "table_req_int.requirement_id" : "table_req_int.folder_id")
					+ " = ?" + ReqIntSqlHelper.getCurrentRevisionCondition("10") + " ORDER BY requirement_name", sourceId);
			// A null question or null answers become empty text, so the context is at least one
			// newline.
			String context = (sharedQuestion == null ? "" : sharedQuestion) + "\n" + (sharedAnswers == null ? "" : sharedAnswers);
			StringBuffer ids = new StringBuffer();
			for (int i = 0; i < requirements.size(); i++) {
				Vector requirement = (Vector) requirements.get(i);
				// Column 0 is parsed as an int, so a non-numeric id throws and the catch reports
				// it.
				AiResult answer = ai.requestAI3(session, (short) 4, Integer.parseInt((String) requirement.get(0)),
						"Write the specification of this requirement.\nName: " + requirement.get(1) + "\nDescription: " + requirement.get(2), context, (short) 2000, 0, 0.9, null, null);
				if (answer == null || answer.status != 1) {
					reporter.failWithOutput(answer == null ? "no answer from the AI engine" : answer.errorMessage);
					return;
				}
				// Dropping the id leaves name, description, status and priority, and index 1, the
				// description, is then replaced with the AI's text.
				Vector specification = new Vector(requirement.subList(1, requirement.size()));
				specification.set(1, answer.response);
				// Each flag is on unless its parameter is "false" in any letter case, so null
				// turns it on.
				int specificationId = FolderSpecificationGenerator.generate((String) requirement.get(0), specification, Integer.parseInt(destinationFolderId),
						!"false".equalsIgnoreCase(autoCreate), !"false".equalsIgnoreCase(autoCreateUpdate), session.getAttribute("user_id") + "");
				// Non-positive ids are skipped, so generated ids 12 and 15 give "12,15".
				if (specificationId > 0) ids.append(ids.length() == 0 ? "" : ",").append(specificationId);
				// With 4 requirements, progress after the second is 1 + 196/4 = 50 and after the
				// last is 99. With none, the loop never runs and nothing is divided.
				reporter.setProgress(1 + (98 * (i + 1)) / requirements.size());
			}
			// The brackets give "[]" when nothing was generated.
			reporter.succeedWithOutput(ApiResponseHelper.idContentResponse(Integer.parseInt(destinationFolderId), "[" + ids + "]"));
		} catch (Exception e) {
			reporter.failWithException(e);
		}
	}
}
