/*
 * Loads the folder list from RestTestDatabase.fetchFolders into the static map hashMapFolders,
 * keyed by folder id, and rebuilds a slash-separated path for a folder by walking parent links in
 * that map. prepareFolderPath fills the map and retrievePathFromFolderId only reads it, so paths
 * come back empty until a load has succeeded. Failures are traced, not thrown.
 */
package com.zenrano.xstudio_agent;

import acme.AppContext;
import acme.RestTestDatabase;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAgentUtils implements IConstants, IAgentConstants
{
	// folder id -> descriptor holding the parent folder id and the folder name
	public static HashMap hashMapFolders = new HashMap();

	/**
	 * Expects {"objects": {"object": [{"id", "parentId", "name"}, ...]}}. Each entry goes under
	 * its id, and a repeated id replaces the older entry. Entries from earlier calls are kept.
	 */
	public static void prepareFolderPath()
	{
		String json = RestTestDatabase.fetchFolders();

		try
		{
			JSONObject aJsonObject = new JSONObject(json);
			Object aObject = aJsonObject.get("objects");
			if (!(aObject instanceof JSONObject)) 
			{
				CTraceUtils.trace((short) 3, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "'objects' does not exist");
				return;
			}

			aJsonObject = (JSONObject) aObject;
			aObject = aJsonObject.get("object");
			JSONArray aJsonArray = CConversionUtils.jsonConvertToArrayIfNeeded(aObject);
			if (aJsonArray == null)
			{
				CTraceUtils.trace((short) 3, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "'object array' does not exist");
			}
			else
			{
				for (int i = 0; i < aJsonArray.length(); i++)
				{
					JSONObject aJsonObjectTemp = aJsonArray.getJSONObject(i);
					// A missing or non-numeric field throws JSONException, which ends the loop;
					// entries added before it stay in the map.
					int folderId = aJsonObjectTemp.getInt("id");
					int folderParentId = aJsonObjectTemp.getInt("parentId");
					String folderName = aJsonObjectTemp.getString("name");
					hashMapFolders.put(new Integer(folderId), new CIdAndNameDescriptor(folderParentId, folderName));
				}
			}
		}
		catch (JSONException e)
		{
			// JSONException must precede Exception, its supertype, or this handler would be
			// unreachable and fail to compile.
			CTraceUtils.trace((short) 2, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "JSONException occured!");
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short) 2, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "Exception occured!");
		}

		CTraceUtils.trace((short) 4, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "hashMapFolders = " + hashMapFolders);
	}

	/**
	 * @param    folderId            an int
	 *
	 * @return   a String
	 */
	public static String retrievePathFromFolderId(int folderId)
	{
		StringBuffer buffer = new StringBuffer();

		if (hashMapFolders == null)
		{
			prepareFolderPath();
		}

		try
		{
			// An unknown id makes get return null and the name access throw, so the handler
			// returns an empty string.
			CIdAndNameDescriptor aIdAndNameDescriptor = ((CIdAndNameDescriptor)hashMapFolders.get(new Integer(folderId)));
			buffer.append(aIdAndNameDescriptor.name);
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short) 1, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "folderId " + folderId + " not in referenced folders: " + hashMapFolders);
			CTraceUtils.trace((short) 4, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "returning path 0 = " + buffer.toString());
			return buffer.toString();
		}

		// Prepends one ancestor per pass. With 1 {parent 0, "root"}, 2 {parent 1, "a"}, 3 {parent
		// 2, "b"} and no id 0, id 3 gives "b", then "a/b", then "root/a/b".
		do
		{
			CIdAndNameDescriptor aIdAndNameDescriptor = ((CIdAndNameDescriptor)hashMapFolders.get(new Integer(folderId)));
			if (aIdAndNameDescriptor == null)
			{
				CTraceUtils.trace((short) 4, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "returning path 2 = " + buffer.toString());
				return buffer.toString();
			}

			CIdAndNameDescriptor aIdAndNameDescriptorParent = ((CIdAndNameDescriptor)hashMapFolders.get(new Integer(aIdAndNameDescriptor.id)));
			if (aIdAndNameDescriptorParent == null)
			{
				return buffer.toString();
			}
			String parentName = aIdAndNameDescriptorParent.name;
			// The descriptor's id field holds the parent id. A parent named "na", or a folder that
			// is its own parent, ends the walk without adding that name.
			if (parentName.equals("na") || (folderId == aIdAndNameDescriptor.id))
			{
				CTraceUtils.trace((short) 4, AppContext.logger, LOG_THREADUTILS, LOG_THREADUTILS_LABEL, "returning path 1 = " + buffer.toString());
				return buffer.toString();
			}
			buffer.insert(0, parentName + "/");

			folderId = aIdAndNameDescriptor.id;
		}
		while (true);
	}
}
