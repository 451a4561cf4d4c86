/*
 * Static request handlers for a web API that read and change channels, pages and page contents,
 * returning JSON text or an error string built by ApiHelper. Handlers validate identifiers first.
 * Every write handler, plus getFreshChannelTree and getTeamChannels, checks a numeric right. Then
 * a handler reads the body if needed and calls a DataAccess select, insert, update, delete or
 * order object. After a successful write, a history row is added, stamped with the session's
 * user_id and a timezoned date. The handlers share session state (localization, user_id, team_ids,
 * filtered_team_ids), and the update handlers call the detail readers to snapshot old values
 * before writing.
 */
package com.zenrano.xapiserver;

import acme.ChangeLogFormatter;
import acme.AppConstants;
import acme.DataAccess;
import acme.IConstantsDatabase;
import acme.IConstantsRights;
import acme.IConstantsServer;
import acme.MentionParser;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class ChannelPageApi implements
	IConstantsDatabase, IConstantsRights, IConstantsServer,
	IConstants, IConstantsStyle, IConstantsThread {

	/**
	 * Returns the channel tree text from the channel tree accessor, or the right-check error; on
	 * success it traces the elapsed time at trace level 3.
	 */
	public static String getFreshChannelTree(HttpSession session) {
		long timeStart = CCalendarUtils.getCurrentTimeMillis();

		// The right check runs before the timed work, and an early return here logs no timing
		// lines.
		String error = ApiHelper.checkRight(session, 1650);

		if (error != null) {
			return error;
		}

		String buffer = DataAccess.getChannelTreeAccess().getChannelTree(session);

		// Elapsed time covers only the right check and the tree fetch; the duration string is
		// built from the millisecond difference.
		long timeEnd = CCalendarUtils.getCurrentTimeMillis();

		CTraceUtils.trace((short) 3, 
			AppConstants.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
		CTraceUtils.trace((short) 3, 
			AppConstants.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN FRESH CHANNEL TREE: " + CCalendarUtils.millisTimeToDurationString(timeEnd - timeStart));
		CTraceUtils.trace((short) 3, 
			AppConstants.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");

		return buffer;
	}

	/**
	 * Converts the node that getLocalizationNode builds for the session's localization into JSON;
	 * no id or right is checked.
	 */
	public static String getChannelList(HttpSession session) {
		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		return CConversionUtils.xmlToJson( DataAccess.getSelectDataAccess().getLocalizationNode(localization) );
	}

	/**
	 * A non-integer channel id returns the checkInteger error before any database access.
	 */
	public static String getChannel(HttpSession session, String channel) {
		final String error = ApiHelper.checkInteger("channelId", channel);

		if(error != null) {
			return error;
		}

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		return CConversionUtils.xmlToJson( DataAccess.getSelectDataAccess().getChannelInfoNode(channel, localization) );
	}

	public static String getAllChannels(HttpSession session) {
		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		return CConversionUtils.xmlToJson( DataAccess.getSelectDataAccess().getChannelListNode(localization) );
	}

	/**
	 * Unlike most readers here, the data access result is returned as is, with no XML-to-JSON
	 * conversion.
	 */
	public static String getTeamChannels(HttpSession session) {
		String error = ApiHelper.checkRight(session, 1650);
		if (error != null)
			return error;

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		// The team is chosen from the session: a non-empty filtered_team_ids list wins over
		// team_ids, and only its first entry is used.
		final Vector teamIdsV =  (Vector)session.getAttribute("filtered_team_ids");
		
		Vector teamIds = (Vector)session.getAttribute("team_ids");
		
		// An empty filtered list counts as absent, so with filtered [] and team_ids [4, 9] the
		// team used is 4.
		if (teamIdsV!=null && !teamIdsV.isEmpty()) 
			teamIds = teamIdsV;
		
		// The vector holds boxed Integers; the value is turned into a string because
		// getTeamChannels takes a string id.
		final int teamId = (Integer)teamIds.get(0);


		String teamIdString = teamId+"";

		return DataAccess.getSelectDataAccess().getTeamChannels(teamIdString, localization);
	}

	/**
	 * Returns channel data as JSON using the shared conversion options, or an "error fetching
	 * data" response when no node comes back; updateChannel parses this output as its old values.
	 */
	public static String getChannelDetails(HttpSession session, String channel) {
		final String error = ApiHelper.checkInteger("channelId", channel);

		if(error != null) {
			return error;
		}

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		Node data = DataAccess.getSelectDataAccess().getChannelDataNode(channel, localization);

		if(data == null){
			return ApiHelper.errorResponse("error fetching data");
		}else{
			// AppConstants.getJsonConversionOptions shapes the JSON; getChannelSettings converts
			// without these options.
			return CConversionUtils.xmlToJson(data,AppConstants.getJsonConversionOptions());
		}
	}

	public static String getPageDetails(HttpSession session, String page) {
		final String error = ApiHelper.checkInteger("pageId", page);

		if(error != null) {
			return error;
		}

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		Node data = DataAccess.getSelectDataAccess().getPageDataNode(page, localization);

		if(data == null){
			return ApiHelper.errorResponse("error fetching data");
		}else{
			return CConversionUtils.xmlToJson(data,AppConstants.getJsonConversionOptions());
		}
	}

	/**
	 * Returns the page view string from getPageView directly, without XML conversion, after the
	 * page id passes the integer check.
	 */
	public static String getPageLayout(HttpSession session, String page) {
		final String error = ApiHelper.checkInteger("pageId", page);

		if(error != null) {
			return error;
		}

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		return DataAccess.getSelectDataAccess().getPageView(page, localization);
	}

	/**
	 * Neither localization nor a right is used; only the page id check guards the read.
	 */
	public static String getPageElements(HttpSession session, String page) {
		final String error = ApiHelper.checkInteger("pageId", page);

		if(error != null) {
			return error;
		}

		return CConversionUtils.xmlToJson( DataAccess.getSelectDataAccess().getPageElementsNode(page) );
	}
	
	/**
	 * Same guard and null handling as getChannelDetails, but reads the channel layout node.
	 */
	public static String getChannelSettings(HttpSession session, String channel) {
		final String error = ApiHelper.checkInteger("channelId", channel);

		if(error != null) {
			return error;
		}

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		Node data = DataAccess.getSelectDataAccess().getChannelLayoutNode(channel, localization);

		if(data == null){
			return ApiHelper.errorResponse("error fetching data");
		}else{
			return CConversionUtils.xmlToJson(data);
		}
	}
	
	/**
	 * Creates a channel for the session's current team from form fields 0 (name), 1 (description
	 * content) and 2 (a boolean). It then writes a creation history row and returns the new id.
	 */
	public static String createChannel(HttpSession session, HttpServletRequest request) {
		String error = ApiHelper.checkRight(session, 1651);
		if (error != null)
			return error;
		
		final CLocalization localization = (CLocalization) session.getAttribute("localization");
		
		// The body is read once and every form value below is taken from this same string by
		// position.
		String formValues = ApiHelper.readBody(request);

		final String name = ApiHelper.getFormStringValue(formValues, 0);
		final String description = ApiHelper.getFormContent(formValues, 1);
		final boolean ifPublic = ApiHelper.hasFormBooleanValue(formValues, 2);
		
		// Same team choice as getTeamChannels: the first filtered team if that list is non-empty,
		// else the first of team_ids.
		Vector teamIdsV =  (Vector)session.getAttribute("filtered_team_ids");
		
		Vector teamIds = (Vector)session.getAttribute("team_ids");
		
		if (teamIdsV!=null && !teamIdsV.isEmpty()) 
			teamIds = teamIdsV;
		
		final int teamId = (Integer)teamIds.get(0);

		// The boolean is passed as the text "true" or "false".
		final int channelId = DataAccess.getInsertDataAccess().insertChannel(""+teamId,name, description, ifPublic+"");

		// Ids of zero or below are treated as failure and passed through as the result code with
		// the message.
		if(channelId <= 0){
			return ApiHelper.resultWithMessage(channelId, "Couldn't create the channel");
		}
		else {
			Calendar todayDate = CCalendarUtils.getTimezonedInstance();
			// The history text joins the formatted id for area 60 with the channel name; area 60
			// is also the area updateChannel and deleteChannels log under.
			DataAccess.getInsertDataAccess().insertHistory(
				"60", // String areaId
				channelId + "", // String itemId
				CCalendarUtils.calendarToString(todayDate), // String changeDate
				session.getAttribute("user_id") + "", // String userId
				"1", // String changeType
				ChangeLogFormatter.formatId((short) 60, channelId) // String changeText
				+ " " + name
			);
		}
		// Success JSON is built by hand, for example channelId 42 gives
		// {"result":"success","id":42}.
		return "{\"result\":\"success\",\"id\":" + channelId + "}";
	}
	
	/**
	 * Updates a channel's name, description and public value taken from form positions 0, 1, 2 and
	 * 10. It snapshots the old state first so the changes can be written to history afterwards.
	 */
	public static String updateChannel(HttpSession session, HttpServletRequest request) {
		String error = ApiHelper.checkRight(session, 1652);
		if (error != null)
			return error;
		
		final CLocalization localization = (CLocalization) session.getAttribute("localization");
		Hashtable oldFirstLevelNV = null;
		int type = -1;
		String title = "";
		String content = "";
        int newPageNumber = 0;

		String formValues = ApiHelper.readBody(request);

		final int channelId = ApiHelper.getFormIntValue(formValues, 0);
		if (channelId < 0) 
			return ApiHelper.errorResponse("Couldn't retrieve channel id"); 
		
		// Old values come from getChannelDetails, so if that returns an error response the table
		// parse below decides whether to go on.
		String oldValues = getChannelDetails(session, channelId+"");
		
		// Both the old JSON and the new body are parsed into name/value tables, which
		// MentionParser compares later; either one being null aborts before any write.
		oldFirstLevelNV = ApiHelper.getFormValuesTable(oldValues);
		
		if(oldFirstLevelNV == null)
			return ApiHelper.errorResponse("Wrong format in old names and values");
		
		Hashtable newFirstLevelNV = ApiHelper.getFormValuesTable(formValues);
		
		if(newFirstLevelNV == null)
			return ApiHelper.errorResponse("Wrong format in new names and values");
		
		final String oldName = ApiHelper.getFormStringValue(oldValues, 1);
		final String oldDescription = ApiHelper.getFormContent(oldValues, 2);
		final String oldPublicValue = ApiHelper.getFormStringValue(oldValues, 10);
		
		final String name = ApiHelper.getFormStringValue(formValues, 1);
		final String description = ApiHelper.getFormContent(formValues, 2);
		final String ifPublic = ApiHelper.getFormStringValue(formValues, 10);
		
		// The name must be unique among other channels; the channel's own row is excluded by its
		// id, so saving an unchanged name passes.
		if (DataAccess.getSelectDataAccess().countOtherItemsWithValue("table_channel", "channel_name", name, "channel_id", channelId+"") > 0) {
			return ApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}

		// An update count of zero or below aborts, and no history is written.
		int result = DataAccess.getUpdateDataAccess().updateChannel(channelId+"", name, description, ifPublic);
		if(result <= 0)
			return ApiHelper.errorResponse("Couldn't update channel details");
		else {
			int changes = 1;
			// Writes history rows for the differences between the old and new tables under area
			// 60. Its return value replaces the update count as the final result.
			result = MentionParser.insertChanges(oldFirstLevelNV, newFirstLevelNV, 
				CCalendarUtils.getTimezonedInstance(), 
				"60", channelId+"", 
				session.getAttribute("user_id")+"",
				(CLocalization)session.getAttribute("localization"));
					
			// A negative history result is reported even though the channel row has already been
			// updated.
			if(result < 0)
				return ApiHelper.resultWithMessage(result, "Couldn't insert changes on the requirement");
		}
		return ApiHelper.resultResponse(result);
	}
	
	/**
	 * Deletes a comma-separated list of channel ids, for example "3,8" becomes ["3","8"], and logs
	 * one history entry per id.
	 */
	public static String deleteChannels(HttpSession session, String channels) {
		Vector channelIds = CConversionUtils.delimitedStringToStringVector(channels,",");	 
		
		// The id list is validated before the right check, so a malformed list returns its error
		// whatever the user's rights.
		final String error = ApiHelper.checkIntegerList("channelIds", channelIds);
		if(error != null)
			return error;
		
		final String error2 = ApiHelper.checkRight(session, 1653);
		if(error2 != null)
			return error2;

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		int result = DataAccess.getDeleteDataAccess().deleteChannels(channelIds);

		// A result of zero still counts as success here and writes history, unlike the create
		// handlers, which fail on zero.
		if(result >= 0) {
			Calendar today = CCalendarUtils.getTimezonedInstance();
			// insertHistories gets the id vector plus an empty second vector, with change type
			// 110; the same pattern is used for pages and contents.
			DataAccess.getInsertDataAccess().insertHistories(
				"60", // String areaId
				channelIds,
				new Vector(),
				CCalendarUtils.calendarToString(today), // String changeDate
				session.getAttribute("user_id") + "", // String userId
				"110" // String changeType
			);
		}

		return ApiHelper.resultResponse(result);
	}

	/**
	 * Rewrites page order within a channel from a comma-separated id list, where each page's new
	 * index is its position in the list counted from 1.
	 */
	public static String reorderPages(HttpSession session, HttpServletRequest request, String channel, String pages) {
		Vector pageIds = CConversionUtils.delimitedStringToStringVector(pages,",");
		String error = ApiHelper.checkInteger("channelId", channel);

		if(error != null) {
			return error;
		}

		error = ApiHelper.checkRight(session, 1652);

		if(error != null) {
			return error;
		}

		// The third argument true is passed only here; the other list checks in this class use the
		// two-argument form.
		error = ApiHelper.checkIntegerList("pageId", pageIds, true);

		if(error != null) {
			return error;
		}

		// Example: pages "12,7,30" gives the table {12:"1", 7:"2", 30:"3"}, with Integer keys and
		// string indexes.
		Vector newIndex =  CConversionUtils.vectorStringToVectorInt(pageIds);
        Hashtable newIndexTable = new Hashtable();
        // If an id appears twice, the later position overwrites the earlier one in the table.
        for(int i=0;i<newIndex.size();i++) {
            newIndexTable.put((Integer)newIndex.get(i), ""+(i+1));
        }
		// The order update's outcome is not checked, and success (1) is always returned once
		// validation passes.
		DataAccess.getOrderDataAccess().updatePageIndexes(newIndexTable,channel);
		return ApiHelper.resultResponse(1);
	}
	
	/**
	 * Replaces a page's content placement from a JSON array body of objects with contentId, x, y,
	 * w and h.
	 */
	public static String updatePageLayout(HttpSession session, HttpServletRequest request, String page) {
		
		String error = ApiHelper.checkInteger("pageId", page);
		if (error != null)
			return error;		
		
		String error2 = ApiHelper.checkRight(session, 1652);
		if (error2 != null)
			return error2;    
		
		String layoutElements = ApiHelper.readBody(request);
		
		Vector contentIds = new Vector();
		Vector xs = new Vector();
		Vector ys = new Vector();
		Vector ws = new Vector();
		Vector hs = new Vector();
		
		try {
			// The body must be a JSON array; a parse failure, or a missing or non-integer field,
			// throws and is turned into "Invalid layout!".
			JSONArray elements = new JSONArray(layoutElements);
			if(elements != null) {
				for(int i=0;i<elements.length();i++) {
					JSONObject element = elements.getJSONObject(i);
					// The five vectors stay parallel, so index i in each describes the same
					// element; for example {"contentId":"5","x":0,"y":2,"w":4,"h":3} adds
					// "5","0","2","4","3".
					contentIds.add(element.getString("contentId"));
					xs.add(""+element.getInt("x"));
					ys.add(""+element.getInt("y"));
					ws.add(""+element.getInt("w"));
					hs.add(""+element.getInt("h"));
				}
			}
		} catch (Exception e) {
            // Nothing has been written yet when this path returns, so a bad layout leaves the page
            // unchanged.
            e.printStackTrace();
            return ApiHelper.errorResponse("Invalid layout!");
		}
		 
		// Only a negative result is treated as failure here, so zero rows counts as success.
		final int result = DataAccess.getInsertDataAccess().insertPageContents(page, contentIds, xs, ys, ws, hs);
		
		if (result < 0)
			return ApiHelper.resultWithMessage(result, "Couldn't update page content");
		
		else {
			Calendar todayDate = CCalendarUtils.getTimezonedInstance();
			// History is logged under area 8 with change type 56 and empty text, keyed by the page
			// id.
			DataAccess.getInsertDataAccess().insertHistory(
				"8", // String areaId
				page + "", // String itemId
				CCalendarUtils.calendarToString(todayDate), // String changeDate
				session.getAttribute("user_id") + "", // String userId
				"56", // String changeType
				"" // String changeText
			);
		}
		
        return ApiHelper.resultResponse(1);
    }

	/**
	 * Creates a page in the given channel from form positions 0 (order index), 1 (name), 2
	 * (description) and 3 (orientation), and rejects an order index already used in that channel.
	 */
	public static String createPage(HttpSession session, HttpServletRequest request, String channel) {
		String error = ApiHelper.checkInteger("channelId", channel);

		if(error != null) {
			return error;
		}
		
		String error2 = ApiHelper.checkRight(session, 1651);
		if (error2 != null)
			return error2;
		

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		String formValues = ApiHelper.readBody(request);

		final int orderIndex = ApiHelper.getFormIntValue(formValues, 0);
		final String name = ApiHelper.getFormStringValue(formValues, 1);
		final String description = ApiHelper.getFormStringValue(formValues, 2);
		final int orientation = ApiHelper.getFormIntValue(formValues, 3);

		// Index uniqueness is checked per channel only; the same index in another channel is
		// allowed.
		if (DataAccess.getSelectDataAccess().countItemsWithValue("table_page", "page_index", "" + orderIndex, "channel_id", channel) > 0) {
			return ApiHelper.errorResponse("Index already used");
		}

		final String index = ""+orderIndex;
		
        CTraceUtils.trace((short) 3, AppConstants.traceLevel, true, 
			"[panel crt case]  ", "(first) page index: "+index);
		
		// Index and orientation are passed as strings; a page id of zero or below is reported as
		// failure.
		final int pageId = DataAccess.getInsertDataAccess().insertPage(channel, name, description, index, orientation+"");

		if(pageId <= 0){
			return ApiHelper.resultWithMessage(pageId, "Couldn't create the page");
		}
		else {
			Calendar todayDate = CCalendarUtils.getTimezonedInstance();
			DataAccess.getInsertDataAccess().insertHistory(
				"61", // String areaId
				pageId + "", // String itemId
				CCalendarUtils.calendarToString(todayDate), // String changeDate
				session.getAttribute("user_id") + "", // String userId
				"1", // String changeType
				ChangeLogFormatter.formatId((short) 61, pageId) + // String changeText
				" " + name
			);
		}

		return "{\"result\":\"success\",\"id\":" + pageId + "}"; 
	}
	
	/**
	 * Updates a page's name, description and position the same way updateChannel does: snapshot
	 * via getPageDetails, check the name, update, then log the differences under area 61.
	 */
	public static String updatePage(HttpSession session, HttpServletRequest request) {
		String error = ApiHelper.checkRight(session, 1652);
		if (error != null)
			return error;
		
		final CLocalization localization = (CLocalization) session.getAttribute("localization");
		Hashtable oldFirstLevelNV = null;
		int type = -1;
		String title = "";
		String content = "";
        int newPageNumber = 0;

		String formValues = ApiHelper.readBody(request);

		final int pageId = ApiHelper.getFormIntValue(formValues, 0);
		if (pageId < 0) 
			return ApiHelper.errorResponse("Couldn't retrieve page id"); 
		
		// A failed details read yields an error JSON string, and it is the table parse that
		// decides whether that aborts the update.
		String oldValues = getPageDetails(session, pageId+"");
		
		oldFirstLevelNV = ApiHelper.getFormValuesTable(oldValues);
		
		if(oldFirstLevelNV == null)
			return ApiHelper.errorResponse("Wrong format in old names and values");
		
		Hashtable newFirstLevelNV = ApiHelper.getFormValuesTable(formValues);
		
		if(newFirstLevelNV == null)
			return ApiHelper.errorResponse("Wrong format in new names and values");
		
		final String oldName = ApiHelper.getFormStringValue(oldValues, 1);
        final String oldDescription = ApiHelper.getFormStringValue(oldValues, 2);
        final int oldPosition = ApiHelper.getFormIntValue(oldValues, 3);
		
		final String name = ApiHelper.getFormStringValue(formValues, 1);
		final String description = ApiHelper.getFormStringValue(formValues, 2);
		final int position = ApiHelper.getFormIntValue(formValues, 3);
		
		// The page name must be unique among all other pages, not only those in the same channel.
		if (DataAccess.getSelectDataAccess().countOtherItemsWithValue("table_page", "page_name", name, "page_id", pageId+"") > 0) {
			return ApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}

		int result = DataAccess.getUpdateDataAccess().updatePage(pageId+"", name, description, position+"");
		if(result <= 0)
			return ApiHelper.errorResponse("Couldn't update page details");
		else {
			int changes = 1;
			// The history result becomes the returned result, replacing the update count.
			result = MentionParser.insertChanges(oldFirstLevelNV, newFirstLevelNV, 
				CCalendarUtils.getTimezonedInstance(), 
				"61", pageId+"", 
				session.getAttribute("user_id")+"",
				(CLocalization)session.getAttribute("localization"));
					
			if(result < 0)
				return ApiHelper.resultWithMessage(result, "Couldn't insert changes on the requirement");
		}
		return ApiHelper.resultResponse(result);
	}
	
	/**
	 * Same flow as deleteChannels, but for pages under area 61: list validation, right check,
	 * delete, then one history entry per id when the result is not negative.
	 */
	public static String deletePages(HttpSession session, String pages) {
		Vector pageIds = CConversionUtils.delimitedStringToStringVector(pages,",");	 
		
		final String error = ApiHelper.checkIntegerList("pageIds", pageIds);
		if(error != null)
			return error;
		
		final String error2 = ApiHelper.checkRight(session, 1653);
		if(error2 != null)
			return error2;

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		int result = DataAccess.getDeleteDataAccess().deletePages(pageIds);

		if(result >= 0) {
			Calendar today = CCalendarUtils.getTimezonedInstance();
			DataAccess.getInsertDataAccess().insertHistories(
				"61", // String areaId
				pageIds,
				new Vector(),
				CCalendarUtils.calendarToString(today), // String changeDate
				session.getAttribute("user_id") + "", // String userId
				"110" // String changeType
			);
		}

		return ApiHelper.resultResponse(result);
	}
	
	/**
	 * Deletes a single page by id and logs one history row under area 61 with empty change text
	 * when the result is zero or more.
	 */
	public static String deletePage(HttpSession session, String page) {
		final String error = ApiHelper.checkInteger("pageId", page);

		if(error != null) {
			return error;
		}
		
		final String error2 = ApiHelper.checkRight(session, 1653);
		if(error2 != null)
			return error2;

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		int result = DataAccess.getDeleteDataAccess().deletePage(page);

		// The raw page string is used as the history item id; it already passed the integer check
		// above.
		if(result >= 0) {
			Calendar today = CCalendarUtils.getTimezonedInstance();
			DataAccess.getInsertDataAccess().insertHistory(
				"61", // String areaId
				page,  // String itemId
				CCalendarUtils.calendarToString(today), // String changeDate
				session.getAttribute("user_id") + "", // String userId
				"110", // String changeType
				"" // String changeText
			);
		}

		return ApiHelper.resultResponse(result);
	}
	
	/**
	 * Creates a content item for the session's current team from form positions 0 (name) and 1
	 * (type), storing the body's "configuration" object as JSON text.
	 */
	public static String createContent(HttpSession session, HttpServletRequest request) {
		
		String error = ApiHelper.checkRight(session, 1651);
		if (error != null)
			return error;
		
		final CLocalization localization = (CLocalization) session.getAttribute("localization");
		
		Vector teamIdsV =  (Vector)session.getAttribute("filtered_team_ids");
		
		Vector teamIds = (Vector)session.getAttribute("team_ids");
		
		if (teamIdsV!=null && !teamIdsV.isEmpty()) 
			teamIds = teamIdsV;
		
		final int teamId = (Integer)teamIds.get(0);

		String contentConfiguration;
		String formValues = ApiHelper.readBody(request);

		final String name = ApiHelper.getFormStringValue(formValues, 0);
		final String type = ApiHelper.getFormStringValue(formValues, 1);
		
		// The whole body is parsed again as a JSON object to extract the configuration.
		try {
			JSONObject contentDetails = new JSONObject(formValues);
			if(contentDetails != null) {
				// With org.json, a missing or non-object "configuration" throws, so such a body
				// ends in "Invalid configuration!" rather than a null configuration.
				JSONObject config = contentDetails.getJSONObject("configuration");
				if(config != null) {
					contentConfiguration = config.toString();
				}
				else {
					contentConfiguration = null;
				}
			}
			else {
				contentConfiguration = null;
			}
		} catch (Exception e) {
            e.printStackTrace();
            return ApiHelper.errorResponse("Invalid configuration!");
		}

		// Content names must be unique within the team (usergroup_id), so two teams may reuse a
		// name.
		if (DataAccess.getSelectDataAccess().countItemsWithValue("table_content", "content_name", ""+name, "usergroup_id", ""+teamId) > 0) {
			return ApiHelper.errorResponse("Content name already used for that team");
		}

		// Stores the team id, name, type and configuration text; an id of zero or below is
		// returned as failure with its code.
		final int contentId = DataAccess.getInsertDataAccess().insertContent(""+teamId, name, type, contentConfiguration);

		if(contentId <= 0){
			return ApiHelper.resultWithMessage(contentId, "Couldn't create the content");
		}
		else {
			Calendar todayDate = CCalendarUtils.getTimezonedInstance();
			DataAccess.getInsertDataAccess().insertHistory(
				"62", // String areaId
				contentId + "", // String itemId
				CCalendarUtils.calendarToString(todayDate), // String changeDate
				session.getAttribute("user_id") + "", // String userId
				"1", // String changeType
				name // String changeText
			);
		}

		return "{\"result\":\"success\",\"id\":" + contentId + "}"; 
	}

	/**
	 * Deletes contents by a comma-separated id list for the current team, chosen the same way as
	 * in createContent, then logs history under area 62.
	 */
	public static String deleteContents(HttpSession session, String contents) {
		Vector contentIds = CConversionUtils.delimitedStringToStringVector(contents,",");	 
		
		final String error = ApiHelper.checkIntegerList("contentIds", contentIds);
		if(error != null)
			return error;
		
		final String error2 = ApiHelper.checkRight(session, 1653);
		if(error2 != null)
			return error2;

		final CLocalization localization = (CLocalization) session.getAttribute("localization");

		Vector teamIdsV =  (Vector)session.getAttribute("filtered_team_ids");
		
		Vector teamIds = (Vector)session.getAttribute("team_ids");
		
		if (teamIdsV!=null && !teamIdsV.isEmpty()) 
			teamIds = teamIdsV;
		
		final int teamId = (Integer)teamIds.get(0);
		
		// The team id is passed along with the ids to deleteContents.
		int result = DataAccess.getDeleteDataAccess().deleteContents(""+teamId, contentIds);

		if(result >= 0) {
			Calendar today = CCalendarUtils.getTimezonedInstance();
			// Same history call as the other bulk deletes: empty second vector and change type
			// 110.
			DataAccess.getInsertDataAccess().insertHistories(
				"62", // String areaId
				contentIds,
				new Vector(),
				CCalendarUtils.calendarToString(today), // String changeDate
				session.getAttribute("user_id") + "", // String userId
				"110" // String changeType
			);
		}

		return ApiHelper.resultResponse(result);
	}

}
