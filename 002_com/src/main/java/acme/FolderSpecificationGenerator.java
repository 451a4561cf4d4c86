package acme;

import java.util.HashMap;
import java.util.Vector;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;

/**
 * Generates specifications from the integrated requirements: each requirement of a source folder
 * becomes a specification of the same name (its description, priority; status 2) in the destination
 * folder, linked to it (table_req_spec). A specification of that name already there is left as it is,
 * or gets a new version when autoCreateUpdate; a missing one is created when autoCreate. With the
 * folder tree (kind 1003/1008 maps of SqlEngine.executeQuery) the source's sub-folders are
 * reproduced under the destination. Each generated specification's id is appended to
 * contentSoFar followed by ",".
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FolderSpecificationGenerator {

	/** Creates the folder (specification tree) under the parent (none: the root folder); its id. */
	public static int createRootFolder(int parentFolderId, String name, Vector objectIds, String userId, boolean autoCreate) {
		return DataAccess.getEngine().insertRow("INSERT INTO table_folder (folder_name, folder_id_2, tree_type) VALUES (?, ?, 5)", name, parentFolderId > 0 ? parentFolderId : AppContext.rootFolderId);
	}

	public static int createDestinationFolder(int parentFolderId, String name, Vector objectIds, String userId, boolean autoCreate) {
		return createRootFolder(parentFolderId, name, objectIds, userId, autoCreate);
	}

	/** One specification from a requirement (name, description, status, priority) in the folder; its id, 0 when left as it is, negative on failure. */
	public static int generate(String requirementId, Vector requirement, int folderId, boolean autoCreate, boolean autoCreateUpdate, String userId) {
		SpecificationSqlEngine specifications = DataAccess.getSpecificationWriter();
		String name = (String) requirement.get(0);
		String existing = specifications.value("SELECT specification_id FROM table_spec WHERE folder_id = ? AND specification_name = ?", folderId, name);
		int specificationId;
		int revision = 1;
		if (existing == null) {
			if (!autoCreate) return 0;
			specificationId = specifications.renameSpecification("" + folderId, name);
			if (specificationId <= 0) return specificationId;
		} else {
			if (!autoCreateUpdate) return 0;
			specificationId = Integer.parseInt(existing);
			revision = Integer.parseInt(specifications.getVersionNumber(existing)) + 1;
		}
		int dataId = specifications.insertSpecificationVersion("" + specificationId, "2", requirement.size() > 1 && requirement.get(1) != null ? (String) requirement.get(1) : "",
				"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "" + revision, "0");
		if (dataId <= 0 || specifications.associateLatest("" + specificationId, "" + dataId) < 0) return -1;
		if (requirement.size() > 3 && requirement.get(3) != null) specifications.update("UPDATE table_spec_data SET priority = ? WHERE data_id = ?", requirement.get(3), dataId);
		specifications.update("DELETE FROM table_req_spec WHERE requirement_id = ? AND specification_id = ? AND conn_index = 0", requirementId, specificationId);
		specifications.update("INSERT INTO table_req_spec (requirement_id, specification_id, conn_index) VALUES (?, ?, 0)", requirementId, specificationId);
		specifications.insertChangeLog("5", "" + specificationId, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()), userId, "1",
				NodeTypeNames.getNodeLabel((short) 4, requirementId));
		return specificationId;
	}

	/** The requirements (ids of folderObjects' entry for the source folder, details in objectDetails) as specifications in the destination, then each sub-folder likewise. */
	public static void generateFolderSpecifications(HashMap folderTree, HashMap folderObjects, HashMap objectDetails, int sourceFolderId, CNameAndIdArrayDescriptor sourceFolder,
			int destinationFolderId, Vector objectIds, boolean autoCreate, boolean autoCreateUpdate, CLocalization localization, String userId, StringBuffer contentSoFar) {
		CNameAndIdArrayDescriptor requirements = (CNameAndIdArrayDescriptor) folderObjects.get(Integer.valueOf(sourceFolderId));
		if (requirements != null) {
			for (Object requirementId : requirements.idArray) {
				Vector requirement = (Vector) objectDetails.get(requirementId);
				if (requirement == null) continue;
				int specificationId = generate("" + requirementId, requirement, destinationFolderId, autoCreate, autoCreateUpdate, userId);
				if (specificationId > 0) contentSoFar.append(specificationId).append(',');
			}
		}
		if (sourceFolder == null) return;
		for (Object childId : sourceFolder.idArray) {
			CNameAndIdArrayDescriptor child = (CNameAndIdArrayDescriptor) folderTree.get(childId);
			if (child == null) continue;
			int destinationChildId = createRootFolder(destinationFolderId, child.name, objectIds, userId, autoCreate);
			if (destinationChildId > 0) {
				generateFolderSpecifications(folderTree, folderObjects, objectDetails, (Integer) childId, child, destinationChildId, objectIds, autoCreate, autoCreateUpdate,
						localization, userId, contentSoFar);
			}
		}
	}

	public static void generateFromFolderTree(HashMap folderTree, HashMap folderObjects, HashMap objectDetails, int sourceFolderId, CNameAndIdArrayDescriptor sourceFolder,
			int destinationFolderId, Vector objectIds, boolean recursive, boolean withDetails, boolean autoCreate, boolean autoCreateUpdate, CLocalization localization, String userId,
			StringBuffer contentSoFar) {
		generateFolderSpecifications(folderTree, folderObjects, objectDetails, sourceFolderId, recursive ? sourceFolder : null, destinationFolderId,
				objectIds, autoCreate, autoCreateUpdate, localization, userId, contentSoFar);
	}

	/** The requirements of the source folder alone (current revisions) as specifications in the destination. */
	public static void generateSpecifications(int sourceFolderId, int destinationFolderId, boolean autoCreate, boolean autoCreateUpdate, CLocalization localization,
			String userId, StringBuffer contentSoFar) {
		for (Object row : DataAccess.getEngine().rows("SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority"
				+ " FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE table_req_int.folder_id = ?" + ReqIntSqlHelper.getCurrentRevisionCondition("10")
				+ " ORDER BY requirement_name", sourceFolderId)) {
			Vector columns = (Vector) row;
			int specificationId = generate((String) columns.get(0), new Vector(columns.subList(1, columns.size())), destinationFolderId, autoCreate, autoCreateUpdate, userId);
			if (specificationId > 0) contentSoFar.append(specificationId).append(',');
		}
	}

	public static void generateIntoFolder(int sourceFolderId, int destinationFolderId, boolean recursive, boolean withDetails, boolean autoCreate, boolean autoCreateUpdate,
			CLocalization localization, String userId, StringBuffer contentSoFar) {
		generateSpecifications(sourceFolderId, destinationFolderId, autoCreate, autoCreateUpdate, localization, userId, contentSoFar);
	}

	// ---- tests generated from specifications (type 5) or requirements (type 4) ----

	/** Creates the folder (test tree) the tests are generated into, under the parent (none: the root folder); its id. */
	public static int createRootFolder(int parentFolderId, String name, Vector userFields, String fieldId, String userId, boolean includeFolders) {
		return DataAccess.getEngine().insertRow("INSERT INTO table_folder (folder_name, folder_id_2, tree_type) VALUES (?, ?, 6)", name, parentFolderId > 0 ? parentFolderId : AppContext.rootFolderId);
	}

	/** One test from an object's properties (name, description, ...); appended to generation as {"id":..,"name":..}, then ",". */
	static void generateTest(short sourceType, Object sourceId, Vector properties, int folderId, boolean withDetails, String userId, StringBuffer generation) {
		String name = (String) properties.get(0);
		int testId = DataAccess.getTestAccess().generateTest(sourceType, "" + sourceId, name, withDetails && properties.size() > 1 ? (String) properties.get(1) : "",
				folderId, userId);
		if (testId > 0) generation.append(new org.json.JSONObject().put("id", testId).put("name", name)).append(',');
	}

	/** The tests of the objects (specifications or requirements) of the source folder, and with includeFolders of its sub-folders in like folders. */
	public static void generateInFolder(short sourceType, HashMap folders, HashMap objectsInFolders, HashMap objects, int sourceFolderId, CNameAndIdArrayDescriptor sourceFolder,
			int destinationFolderId, String fieldId, Vector userFields, String optionA, String optionB, String optionC, boolean includeFolders, boolean includeDetails,
			CLocalization localization, String userId, StringBuffer generation) {
		CNameAndIdArrayDescriptor inFolder = objectsInFolders == null ? null : (CNameAndIdArrayDescriptor) objectsInFolders.get(Integer.valueOf(sourceFolderId));
		for (Object id : inFolder == null ? new java.util.ArrayList() : inFolder.idArray) {
			Vector properties = (Vector) objects.get(id);
			if (properties != null) generateTest(sourceType, id, properties, destinationFolderId, includeDetails, userId, generation);
		}
		if (!includeFolders || sourceFolder == null) return;
		for (Object childId : sourceFolder.idArray) {
			CNameAndIdArrayDescriptor child = (CNameAndIdArrayDescriptor) folders.get(childId);
			if (child == null) continue;
			int destinationChildId = createRootFolder(destinationFolderId, child.name, userFields, fieldId, userId, includeFolders);
			if (destinationChildId > 0) {
				generateInFolder(sourceType, folders, objectsInFolders, objects, (Integer) childId, child, destinationChildId, fieldId, userFields, optionA, optionB, optionC,
						includeFolders, includeDetails, localization, userId, generation);
			}
		}
	}

	/** The test of one specification (mode 5) or requirement (mode 4), in the folder. */
	public static void generateInPlace(short mode, int folderId, int objectId, String optionA, String optionB, String optionC, boolean includeFolders, boolean includeDetails,
			CLocalization localization, String userId, StringBuffer generation) {
		Vector rows = mode == 5
				? DataAccess.getEngine().rows("SELECT specification_name, specification_description FROM table_spec, table_spec_data, table_spec_data_tag WHERE table_spec.specification_id = ?"
						+ ReqIntSqlHelper.getCurrentSpecRevisionCondition("10"), objectId)
				: DataAccess.getEngine().rows("SELECT requirement_name, requirement_description FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE table_req_int.requirement_id = ?"
						+ ReqIntSqlHelper.getCurrentRevisionCondition("10"), objectId);
		if (!rows.isEmpty()) generateTest(mode, objectId, (Vector) rows.get(0), folderId, includeDetails, userId, generation);
	}
}
