package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.NodeList;

/**
 * Links requirements that already exist to SUTs that already exist, reading rows from one sheet;
 * only links, link history entries and audits are written.
 */
public class RequirementImportThread implements AcmeMarker {

	private final File file;
	private final int sheetIndex;
	private final int rowCount;
	private final short trackType;
	private final String author;
	private final Vector items;
    private final CLocalization localization;
	private final String locale;

	// rows read during import session
	int rowsRead = 0;

	// below attributes are used for import process
	Hashtable params = null;
	Hashtable attributes = null;

	// import flag
	boolean finished = false;

	/** number of created links */
	public int linksCreated;

	/** number of links that failed */
	public int linksFailed;

	public int rowsSkipped;

	public int errors;

	/**
	 * constructor
	 * @param file
	 * @param sheetIndex
	 * @param rowCount
	 * @param trackType
	 * @param user
	 * @param items
	 */
	public RequirementImportThread(
		File file,
		int sheetIndex,
		int rowCount,
		short trackType,
		String user,
		Vector items,
        CLocalization localization,
		String locale) {

	    CTraceUtils.trace((short) 3, AppContext.TAG, true, "#thread import #  ", "constructing importing thread...");

		this.file = file;
		this.sheetIndex = sheetIndex;
		this.rowCount = rowCount;
		this.trackType = trackType;
		this.author = user;
		this.items = items;
        this.localization = localization;
			this.locale = locale;
	}

	/**
	 * A negative connector id means no integrated connector, and then no row is read.
	 */
	public void runImport(){
        int integratedLinkingId = ConnectorRegistry.getIntegratedConnectorId();
        //we make sure integrated link id is found
        if (integratedLinkingId < 0) {
            CTraceUtils.trace((short) 1, AppContext.TAG, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");
            return;
        }
        Sheet sheet=null;

		try {

			WorkbookSettings ws = new WorkbookSettings();
			// Text cells in the workbook are decoded as Cp1252.
			ws.setEncoding("Cp1252");
			sheet = Workbook.getWorkbook(file,ws).getSheet(sheetIndex);

		} catch (BiffException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e){
			e.printStackTrace();
	    }
		if (sheet == null) {
			return;
		}

		HashMap sutIdByNameMap = new HashMap();
		HashMap reqIdByNameMap = new HashMap();

		// sutIds and reqIds to link
		int previousSutId = -1;
		Vector idToLinkVector = new Vector();

		// parameters used to get different path used 'previous' variables
		int sutId = 0;
		int currentRowIndex = 0;

		// path used to get different paths
		String previousProjectName = "";
		String previousSUTPath = "";
		int previousSUTPathId = -1;
		String previousSUTName = "";
		String previousReqPath = "";
		int previousReqPathId = -1;

		// Row 0 is a header, and rows 1 to rowCount inclusive are read. Columns 0 to 5 hold
		// project, SUT path, SUT name, SUT type, requirement path and requirement name.
		for(int row = 1;row<=rowCount;row++) {

			// The count is taken before any skip, so it includes skipped rows.
			rowsRead++;
			Cell cellProject = sheet.getCell(0,row);
			Cell cellSUTPath = sheet.getCell(1, row);
			Cell cellSUTName = sheet.getCell(2,row);
			Cell cellSUTType = sheet.getCell(3,row);
			Cell cellReqPath = sheet.getCell(4, row);
			Cell cellReqName = sheet.getCell(5, row);

			CTraceUtils.trace((short) 3, AppContext.TAG, true, "#thread import #  ", "----------------------------- row " + row +
					" ---------------------------------");
			String projectName = cellProject.getContents().trim();
			String sutName = cellSUTName.getContents().trim();
			String sutTypeNotDisplayed = cellSUTType.getContents().trim();
			String sutPathFromCell = cellSUTPath.getContents().trim();
			String sutPath = CFileUtils.removeEndingSlashOrBackslashInPath(sutPathFromCell);
			int currentSutPathId = -1;

			//if no project is given, the previous one is reused
			if (projectName.length() > 0) {
				previousProjectName = projectName;
			} else {
				projectName = previousProjectName;
			}

			//we check for sut path only if there is a sut path, not if it's an anterior sut (one that has not sutPath)
			if (sutPath.length() > 0) {
				currentSutPathId = FolderTree.findFolderId(sutPath, 2);
				if (currentSutPathId > 0) {
					//everything ok.
					previousSUTPath = sutPath;
					previousSUTPathId = currentSutPathId;
				} else {
					//folder not found in the tree: the row is skipped
					CTraceUtils.trace((short) 1, AppContext.TAG, true, "#thread import #  ", "Couldn't find folder with full path " + "\"" + sutPath + "\" in the tree! skipping current row...");
					continue;
				}
			} else {//if there is no sutPath
				// Only paths that resolved are remembered, so blank-path rows after a skipped row
				// reuse the last folder that was found.
				sutPath = previousSUTPath;
				currentSutPathId = previousSUTPathId;
			}


			String reqName;
			String reqPath;
			if (sutName.length() > 0) {
				previousSUTName = sutName;
			} else {
				sutName = previousSUTName;
			}

			// A blank SUT type keeps the sutId of the previous processed row (0 before any row),
			// so the row joins the current group.
			if (sutTypeNotDisplayed.length() != 0) {
				// Only SUTs that were found are cached, so a missing SUT is queried again on every
				// row that repeats it. The database lookup uses name, type and folder id; the
				// project appears only in the cache key.
				if (sutIdByNameMap.get(projectName + "/" + sutPath + "/" + sutName + "/" + sutTypeNotDisplayed) == null) {
					//check if SUT exists in db
					int existingSutId = DataAccess.getEngine().findSutId(sutName, sutTypeNotDisplayed, "" + currentSutPathId);
					if (existingSutId > 0) {
						CTraceUtils.trace((short) 2, AppContext.TAG, true, "#thread import #  ", "SUT " + sutName + " " + sutTypeNotDisplayed +
								" already exists (id=" + existingSutId + ")");

						//id doesnt change
						sutId = existingSutId;
						sutIdByNameMap.put(projectName + "/" + sutPath + "/" + sutName + "/" + sutTypeNotDisplayed, sutId);
					} else {
						CTraceUtils.trace((short) 1, AppContext.TAG, true, "#thread import #  ", "Couldn't find sut with full path " + "\"" + projectName + "/" + sutPath + "/" + sutName + "/" + sutTypeNotDisplayed +
								"\" in the tree! skipping current row...");
						continue;
					}
				} else {
					//id doesnt change
					sutId = (Integer) sutIdByNameMap.get(projectName + "/" + sutPath + "/" + sutName + "/" + sutTypeNotDisplayed);
				}
			}

			reqPath = cellReqPath.getContents().trim();
			reqName = cellReqName.getContents().trim();
			reqPath = CFileUtils.removeEndingSlashOrBackslashInPath(reqPath);

			int currentReqPathId = -1;
			if (reqPath.length() > 0) {
				currentReqPathId = FolderTree.findFolderId(reqPath, 3);
				if (currentReqPathId > 0) {
					//everything ok.
					previousReqPath = reqPath;
					previousReqPathId = currentReqPathId;
				} else {
					//if the tree doesn't contain the path we skip the row
					CTraceUtils.trace((short) 1, AppContext.TAG, true, "#thread import #  ", "Couldn't find folder with full path " + "\"" + reqPath + "\" in the tree! skipping current row...");
					continue;
				}
			} else {//if there is no reqPath means all requirements to be inserted in the same folder as previous
				reqPath = previousReqPath;
				currentReqPathId = previousReqPathId;
			}

			int requirementId = -1;
			// The cache key has no project, so the same path and name in two projects share one
			// id.
			if (reqIdByNameMap.get(reqPath + "/" + reqName) == null) {
				//check if requirement exists in db
				int existingReqId = DataAccess.getEngine().findRequirementId("table_req_int", "requirement_name", reqName, "folder_id", "" + currentReqPathId);
				if (existingReqId > 0) {
					CTraceUtils.trace((short) 2, AppContext.TAG, true, "#thread import #  ", "Requirement " + reqName +
							" already exists (id=" + existingReqId + ")");

					//id doesnt change
					requirementId = existingReqId;
					reqIdByNameMap.put(reqPath + "/" + reqName, requirementId);
				} else {
					CTraceUtils.trace((short) 1, AppContext.TAG, true, "#thread import #  ", "Couldn't find requirement with full path " + "\"" + reqPath + "/" + reqName +
							"\" in the tree! skipping current row...");
					continue;
				}
			} else {
				requirementId = (Integer) reqIdByNameMap.get(reqPath + "/" + reqName);
			}

			//<1> => when sutIds changes, we creates the links between the gathered ReqIds and the previous SutId
			//<2> => all rows have the same SutID. we just gather ReqIds
			//<3> => first iteration (previousSutId is -1)
			if (previousSutId > 0 && idToLinkVector.size() > 0 && previousSutId != sutId) {//<1>

				CTraceUtils.trace((short) 3, AppContext.TAG, true, "#thread import #  ", "Creating SQL Links " + previousSutId + " - " + idToLinkVector + "...");
				// remove already linked reqs
				Vector linkSourceFilter = new Vector();
				linkSourceFilter.add("" + previousSutId);
				//call link query from datastore of previous sutId and get specified fields
				NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(DataAccess.getEngine().buildLinkQuery(params, linkSourceFilter, this.locale)), "//object/@id");
				//fill nodeListVector with nodeList (context's nodes content)
				Vector nodeListVector = new Vector();
				for (int k = 0; k < nodeList.getLength(); k++) {
					// Parsed to Integer so that removeAll matches the boxed requirement ids held
					// in idToLinkVector.
					nodeListVector.add(Integer.parseInt(nodeList.item(k).getNodeValue()));
				}
				//remove all already recorded linked from outstanding idToLinkVector
				idToLinkVector.removeAll(nodeListVector);

				//link remaining ids to link
				int remainingIdsToLinkSize = DataAccess.getLinkStore().createLinks(params, idToLinkVector, "" + previousSutId);
				// Success requires createLinks to return the number of ids it was given. Otherwise
				// the whole group counts as failed and no history or audit is written. Ids dropped
				// as already linked count in neither total.
				if (remainingIdsToLinkSize != idToLinkVector.size()) {
					linksFailed = linksFailed + idToLinkVector.size();
					CTraceUtils.trace((short) 1, AppContext.TAG, true, "#thread import #  ", "Problem during link creation...");
				} else {
					linksCreated = linksCreated + idToLinkVector.size();
					//add links to link history
					Calendar calendar = CCalendarUtils.getTimezonedInstance();
					DataAccess.getLinkStore().addLinkHistory("11", "" + previousSutId,
							CCalendarUtils.calendarToString(calendar), this.author, "30", "(import) " + new IdListFormatter((short) 4, idToLinkVector).format());

					// we generate a sql sut link audit fot the import
					SqlLinkAuditor.audit(previousSutId, (nodeListVector.size() + remainingIdsToLinkSize) > 0, this.localization, this.locale);
				}

				// then reset idToLinkVector & previousSutId, sutId is the current sutId
				previousSutId = sutId;

				// and pass to next group of sutId/reqIds
				idToLinkVector = new Vector();
				//add current reqId to new cycle
				idToLinkVector.add(requirementId);
			} else {//<2><3>
				previousSutId = sutId;
				idToLinkVector.add(requirementId);
			}
		}

		// The loop flushes a group only when the SUT changes, so the last group is linked here;
		// this block must stay in step with the one inside the loop.
		if (previousSutId > 0 && idToLinkVector.size() > 0) {
			CTraceUtils.trace((short) 3, AppContext.TAG, true, "#thread import #  ", "Creating SQL Links " + previousSutId + " - " + idToLinkVector + "...");
			// remove already linked reqs
			Vector linkSourceFilter = new Vector();
			linkSourceFilter.add("" + previousSutId);
			//call link query from datastore of previous sutId and get specified fields
			NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(DataAccess.getEngine().buildLinkQuery(params, linkSourceFilter, this.locale)), "//object/@id");
			//fill nodeListVector with nodeList (context's nodes content)
			Vector nodeListVector = new Vector();
			for (int k = 0; k < nodeList.getLength(); k++) {
				nodeListVector.add(Integer.parseInt(nodeList.item(k).getNodeValue()));
			}
			//remove all already recorded linked from outstanding idToLinkVector
			idToLinkVector.removeAll(nodeListVector);

			//link remaining ids to link
			int remainingIdsToLinkSize = DataAccess.getLinkStore().createLinks(params, idToLinkVector, "" + previousSutId);
			if (remainingIdsToLinkSize != idToLinkVector.size()) {
				linksFailed = linksFailed + idToLinkVector.size();
				CTraceUtils.trace((short) 1, AppContext.TAG, true, "#thread import #  ", "Problem during link creation...");
			} else {
				linksCreated = linksCreated + idToLinkVector.size();
				//add links to link history
				Calendar calendar = CCalendarUtils.getTimezonedInstance();
				DataAccess.getLinkStore().addLinkHistory("11", "" + previousSutId,
						CCalendarUtils.calendarToString(calendar), this.author, "30", "(import) " + new IdListFormatter((short) 4, idToLinkVector).format());

				// we generate a sql sut link audit fot the import
				SqlLinkAuditor.audit(previousSutId, (nodeListVector.size() + remainingIdsToLinkSize) > 0, this.localization, this.locale);
			}

		}
	}
}
