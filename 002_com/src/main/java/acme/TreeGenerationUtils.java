package acme;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

/**
 * Tests generated from specifications (type 5) or requirements (4), as another set of callers
 * names it: from a tree of folders (the maps) into a destination folder, or from one node; the
 * column selection, sort order and filter of those callers don't change what is generated.
 */
@SuppressWarnings("rawtypes")
public class TreeGenerationUtils {

	public static String generateTestsFromTree(HttpSession session, short sourceType, HashMap folders, HashMap nodesByFolder, HashMap nodes, int folderId,
			CNameAndIdArrayDescriptor folder, int destinationFolderId, String parentFolderName, Vector ancestors, String columns, String sortOrder, String filter,
			boolean overwrite, boolean includeChildren, CLocalization localization, String userId, short engine) {
		return SpecGenerationService.generateFromTree(session, sourceType, folders, nodesByFolder, nodes, folderId, folder, destinationFolderId, parentFolderName, ancestors,
				columns, sortOrder, filter, includeChildren, true, localization, userId, engine);
	}

	public static String generateTests(HttpSession session, short sourceType, int nodeId, int folderId, String parentFolderName, Vector ancestors, String columns,
			String sortOrder, String filter, boolean overwrite, boolean includeChildren, CLocalization localization, String userId, short engine) {
		return SpecGenerationService.generateFromRevision(session, sourceType, nodeId, folderId, parentFolderName, ancestors, columns, sortOrder, filter, includeChildren,
				true, localization, userId, engine);
	}
}
