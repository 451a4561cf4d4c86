/*
 * Serves the channel, page and content API: each static method takes the HTTP session, and for
 * writes the servlet request or an id string, and returns a JSON string or an error string built
 * by ApiResponseHelper. Read methods fetch an XML node or a ready string from the select data
 * access and turn nodes into JSON with CConversionUtils.xmlToJson. Write methods validate any id
 * parameters and check an action right before changing data through the insert, update, delete or
 * order data access, and most then record a history entry stamped with the current timezoned time
 * and the session's user_id. The session attributes localization, user_id, filtered_team_ids and
 * team_ids are the shared state these calls read, and the two update methods call the matching
 * read method to get the old values they compare.
 */
package com.zenrano.xapiserver;

import acme.ApiEndpoint;
import acme.NodeTypeNames;
import acme.AcmeMarker;
import acme.AppContext;
import acme.DataAccess;
import acme.MentionParser;
import acme.ApiService;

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

/**
 * Stateless holder of static request handlers; it keeps no fields, so every value a call needs
 * comes from the session, the request or the data access layer.
 */
public class ChannelPageApiHandler implements ApiEndpoint, AcmeMarker, ApiService, IConstants, IConstantsStyle, IConstantsThread
{
    /**
     * Returns the channel tree string built by the channel tree access, after checking right 1650,
     * the same right getTeamChannels checks. Timing starts before the right check, but the
     * duration is only logged when the check passes and the tree is built; a refused call returns
     * the error string without any trace output.
     */
    public static String getChannelTree(HttpSession session)
    {
        long startTime = CCalendarUtils.getCurrentTimeMillis();
        
        String error = ApiResponseHelper.checkActionRight(session, 1650);
        if (error != null)
        {
            return error;
        }
        
        String result = DataAccess.getChannelTreeAccess().getChannelTree(session);
        
        // log how long it took to build the tree
        long endTime = CCalendarUtils.getCurrentTimeMillis();
        // The three trace calls at level 3 frame the duration line between two separator lines, so
        // the elapsed time stands out in the server trace.
        CTraceUtils.trace((short) 3, AppContext.traceSource, true, "{SERVER        }  ", 
                "-------------------------------------------");
        // The duration is the difference of two millisecond readings, formatted by
        // millisTimeToDurationString; for example readings 1000 and 3500 give a 2500 ms span.
        CTraceUtils.trace((short) 3, AppContext.traceSource, true, "{SERVER        }  ", 
                "TIME TO RETURN FRESH CHANNEL TREE: " + CCalendarUtils.millisTimeToDurationString(endTime-startTime));
        CTraceUtils.trace((short) 3, AppContext.traceSource, true, "{SERVER        }  ", 
                "-------------------------------------------");
        
        return result;
    }
    
    /**
     * Returns the localization data as JSON, using the localization object stored in the session
     * under "localization". It checks no action right and takes no parameters, so it only depends
     * on that session attribute being present.
     */
    public static String getLocalizationJson(HttpSession oSess)
    {
        CLocalization oLoc = (CLocalization)oSess.getAttribute("localization");
        Node oNode = DataAccess.getSelectDataAccess().getLocalizationNode(oLoc);
        String sResult = CConversionUtils.xmlToJson(oNode);
        return sResult;
    }
    
    /**
     * Returns the info of one channel as JSON. The id is validated as an integer first and an
     * invalid id returns the validation error; unlike getChannelData, no null check is made on the
     * node and the default JSON conversion is used.
     */
    public static String getChannelInfo(HttpSession oSess, String sChannelId)
    {
        String sError = ApiResponseHelper.validateIntParam("channelId", sChannelId);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization)oSess.getAttribute("localization");
        Node oNode = DataAccess.getSelectDataAccess().getChannelInfoNode(sChannelId, oLoc);
        String sResult = CConversionUtils.xmlToJson(oNode);
        return sResult;
    }
    
    /**
     * Returns the list of channels as JSON with the default conversion; like getLocalizationJson
     * it checks no right and only reads the session's localization.
     */
    public static String getChannelList(HttpSession oSess)
    {
        CLocalization oLoc = (CLocalization)oSess.getAttribute("localization");
        Node oNode = DataAccess.getSelectDataAccess().getChannelListNode(oLoc);
        String sResult = CConversionUtils.xmlToJson(oNode);
        return sResult;
    }
    
    /**
     * Returns the channels of one team as a string straight from the data layer, after right 1650.
     * The team is picked from the session, and the team id is passed as a decimal string.
     */
    public static String getTeamChannels(HttpSession oSess)
    {
        String sError = ApiResponseHelper.checkActionRight(oSess, 1650);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization)oSess.getAttribute("localization");
        
        Vector<Integer> aTeamObjs = null;
        aTeamObjs = (Vector<Integer>)oSess.getAttribute("filtered_team_ids");
        
        // using only first team
        if (aTeamObjs == null || aTeamObjs.isEmpty())
        {
            aTeamObjs = (Vector<Integer>) oSess.getAttribute("team_ids");
        }
        int iTeamObj = aTeamObjs.get(0).intValue();
        
        return DataAccess.getSelectDataAccess().getTeamChannels(iTeamObj + "", oLoc);
    }
    
    /**
     * Returns the full data of one channel as JSON. A null node from the data layer becomes the
     * "error fetching data" message, and the conversion uses the application's JSON conversion
     * options, unlike the info, list, elements and layout reads. updateChannel relies on this
     * output to build its table of old values.
     */
    public static String getChannelData(HttpSession oSess, String sChannelId)
    {
        String sError = ApiResponseHelper.validateIntParam("channelId", sChannelId);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization)oSess.getAttribute("localization");        
        Node oNodeData = DataAccess.getSelectDataAccess().getChannelDataNode(sChannelId, oLoc);
        if (oNodeData == null)
        {
            return ApiResponseHelper.errorResponseWithMessage("error fetching data");
        }
        String sResponse = CConversionUtils.xmlToJson(oNodeData, AppContext.getJsonConversionOptions());
        return sResponse;
    }
    
    /**
     * Page counterpart of getChannelData: validates pageId, returns "error fetching data" on a
     * null node and converts with the application's JSON options. updatePage reads its old values
     * from this result.
     */
    public static String getPageData(HttpSession oSess, String sPageId)
    {
        String sError = ApiResponseHelper.validateIntParam("pageId", sPageId);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization)oSess.getAttribute("localization");
        Node oNodeData = DataAccess.getSelectDataAccess().getPageDataNode(sPageId, oLoc);
        if (oNodeData == null)
        {
            return ApiResponseHelper.errorResponseWithMessage("error fetching data");
        }
        String sResponse = CConversionUtils.xmlToJson(oNodeData, AppContext.getJsonConversionOptions());
        return sResponse;
    }
    
    /**
     * Returns the page view string produced by the data layer after validating pageId; no XML
     * conversion happens here.
     */
    public static String getPageView(HttpSession oSess, String sPageId)
    {
        String sError = ApiResponseHelper.validateIntParam("pageId", sPageId);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization)oSess.getAttribute("localization");
        return DataAccess.getSelectDataAccess().getPageView(sPageId, oLoc);
    }
    
    /**
     * Returns the elements placed on a page as JSON. It validates pageId but reads no
     * localization, and no null check is made on the node before conversion.
     */
    public static String getPageElements(HttpSession oSess, String sPageId)
    {
        String sError = ApiResponseHelper.validateIntParam("pageId", sPageId);
        if (sError != null)
        {
            return sError;
        }
        
        Node oNodeData = DataAccess.getSelectDataAccess().getPageElementsNode(sPageId);
        String sResponse = CConversionUtils.xmlToJson(oNodeData);
        return sResponse;
    }
    
    /**
     * Returns a channel's layout as JSON after validating channelId; a null node becomes "error
     * fetching data", and the default conversion is used.
     */
    public static String getChannelLayout(HttpSession oSess, String sChannelId)
    {
        String sError = ApiResponseHelper.validateIntParam("channelId", sChannelId);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization)oSess.getAttribute("localization");
        Node oNodeData = DataAccess.getSelectDataAccess().getChannelLayoutNode(sChannelId, oLoc);
        if (oNodeData == null)
        {
            return ApiResponseHelper.errorResponseWithMessage("error fetching data");
        }
        String sResponse = CConversionUtils.xmlToJson(oNodeData);
        return sResponse;
    }
    
    /**
     * Creates a channel for the session's first team and returns {"result":"success","id":N} with
     * the new id. Right 1651 is the same right checked by createPage and createContent.
     */
    public static String createChannel(HttpSession oSess, HttpServletRequest oReq)
    {
        String sError = ApiResponseHelper.checkActionRight(oSess, 1651);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");        
        
        // The body is read once and its fields are taken by position: 0 is the name, 1 the
        // description (read as item content rather than as a plain string value), 2 the public
        // flag as a boolean.
        String sReqData = ApiResponseHelper.readRequestBody(oReq);
        String sChannelName = ApiResponseHelper.getFormStringValue(sReqData, 0);
        String sDescription = ApiResponseHelper.getFormItemContent(sReqData, 1);
        boolean bIsPublic = ApiResponseHelper.hasFormBooleanValue(sReqData, 2);
        
        Vector<Integer> aTeamObjs = null;
        aTeamObjs = (Vector<Integer>)oSess.getAttribute("filtered_team_ids");
        
        // using only first team
        if (aTeamObjs == null || aTeamObjs.isEmpty())
        {
            aTeamObjs = (Vector<Integer>) oSess.getAttribute("team_ids");
        }
        int iTeamObj = aTeamObjs.get(0).intValue();
        
        // Execute
        int iResult = DataAccess.getInsertDataAccess().insertChannel(iTeamObj + "", sChannelName, sDescription, bIsPublic + "");
        if (iResult <= 0) {
            return ApiResponseHelper.resultResponse(iResult, "Couldn't create the channel");
        }
        
        // history entry of type 60 (channel)
        Calendar oCal = CCalendarUtils.getTimezonedInstance();
        // The history row uses type "60", the same type the channel update and delete paths use,
        // and its text is the id formatted by NodeTypeNames for type 60 followed by the channel
        // name; for id 42 and name "Sales" the text is that formatted id, a space, then "Sales".
        DataAccess.getInsertDataAccess().insertHistory("60", iResult + "", CCalendarUtils.calendarToString(oCal),
                                    oSess.getAttribute("user_id") + "", 1 + "",
                                    NodeTypeNames.formatId((short) 60, iResult) + " " + sChannelName);
        // Built by concatenation; only the numeric id is inserted, so insertChannel returning 42
        // gives {"result":"success","id":42}.
        String sResp = "{\"result\":\"success\",\"id\":" + iResult + "}";
        return sResp;
    }

    /**
     * Updates a channel's name, description and public flag from the request body, after right
     * 1652. The channel id is the body value at position 0; a negative value stops with "Couldn't
     * retrieve channel id". The new values sit at positions 1, 2 and 10 of the body.
     */
    public static String updateChannel(HttpSession oSess, HttpServletRequest oReq)
    {
        String sError = ApiResponseHelper.checkActionRight(oSess, 1652);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");        
        int iResult = -1;
        
        int iId = -1;
        String sOldName = "", sOldDesc = "";
        int iOldIsPublic = 0;
        
        String sReqData = ApiResponseHelper.readRequestBody(oReq);
        
        int iChannel = ApiResponseHelper.getFormIntValue(sReqData, 0);
        if (iChannel < 0)
        {
            return ApiResponseHelper.errorResponseWithMessage("Couldn't retrieve channel id");
        }
        // Reuses getChannelData to read the channel's current values; the returned JSON, or an
        // error string if that read fails, is held in sError and turned into the table of old
        // names and values, so a read failure surfaces as "Wrong format in old names and values"
        // when the table comes back null.
        sError = getChannelData(oSess, iChannel + "");
        Hashtable<String, String> aOldNamesAndValues = ApiResponseHelper.buildNameValueTable(sError);
        if (aOldNamesAndValues == null)
        {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old names and values");
        }
        // The same table builder is applied to the request body, so old and new tables are keyed
        // the same way for the change comparison below.
        Hashtable<String, String> aNewNamesAndValues = ApiResponseHelper.buildNameValueTable(sReqData);
        if (aNewNamesAndValues == null)
        {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new names and values");
        }
        
        // Old data
        sOldName = ApiResponseHelper.getFormStringValue(sError, 1);
        sOldDesc = ApiResponseHelper.getFormItemContent(sError, 2);
        ApiResponseHelper.getFormStringValue(sError, 10);
        
        // New data
        String sChannelName = ApiResponseHelper.getFormStringValue(sReqData, 1);
        String sDescription = ApiResponseHelper.getFormItemContent(sReqData, 2);
        String sIsPublic = ApiResponseHelper.getFormStringValue(sReqData, 10);
        
        // Test for existence of channel name
        int iDroit = DataAccess.getSelectDataAccess().countOtherItemsWithValue("table_channel", "channel_name", sChannelName, "channel_id", iChannel + "");
        if (iDroit > 0)
        {
            // The channel name already exists
           
            String sMessage = oLoc.getTerm("error.content.Item_already_exists");
            return ApiResponseHelper.errorResponseWithMessage(sMessage);
        }

        // Effective change
        iResult = DataAccess.getUpdateDataAccess().updateChannel(iChannel + "", sChannelName, sDescription, sIsPublic);
        if (iResult <= 0)
        {
            return ApiResponseHelper.errorResponseWithMessage("Couldn't update channel details");
        }
        else
        {
            // Insert changes on the requirement
            
            Calendar oCal = CCalendarUtils.getTimezonedInstance();
            // The old and new tables go to MentionParser.insertChanges with type "60", the channel
            // id, the user id and the session localization. Its result replaces the update result,
            // so the final response code comes from this call; a negative value is reported with
            // its code.
            iResult = MentionParser.insertChanges(aOldNamesAndValues, aNewNamesAndValues,
                                              oCal, "60", iChannel + "", oSess.getAttribute("user_id") + "", (CLocalization) oSess.getAttribute("localization"));
            
            if (iResult < 0)
            {
                return ApiResponseHelper.resultResponse(iResult, "Couldn't insert changes on the requirement");
            }            
        }
        
        return ApiResponseHelper.resultResponseByCode(iResult);
    }
    
    /**
     * Deletes channels listed in one comma separated string, e.g. "3,8,15" becomes ["3","8","15"].
     * The list is validated before right 1653 is checked, so a malformed list is rejected even for
     * a user without the right.
     */
    public static String deleteChannels(HttpSession oSess, String sChannelsCommaSeparated)
    {
        Vector<String> aChannelObjs = CConversionUtils.delimitedStringToStringVector(sChannelsCommaSeparated, ",");
        String sError = ApiResponseHelper.validateIdList("channelIds", aChannelObjs);
        if (sError != null)
        {
            return sError;
        }
        
        sError = ApiResponseHelper.checkActionRight(oSess, 1653);
        if (sError != null)
        {
            return sError;
        }        
               
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");
        
        int iResult = DataAccess.getDeleteDataAccess().deleteChannels(aChannelObjs);
        
        // History is written only when the delete result is zero or more; each id gets a type "60"
        // entry with action "110" and an empty vector as the second list. The response code is the
        // delete result either way.
        if (iResult >= 0)
        {
            Calendar oCal = CCalendarUtils.getTimezonedInstance();
            DataAccess.getInsertDataAccess().insertHistories("60", aChannelObjs, new Vector<String>(),
                                   CCalendarUtils.calendarToString(oCal), oSess.getAttribute("user_id") + "", "110");
        }
        
        return ApiResponseHelper.resultResponseByCode(iResult);
    }
    
    /**
     * Sets the display order of a channel's pages from a comma separated list of page ids, after
     * validating channelId, allowing an empty id list, and checking right 1652. The request
     * argument is not read.
     */
    public static String reorderPages(HttpSession oSess, HttpServletRequest oReq, String sChannelId, String sPagesId)
    {
        Vector<String> aPages = CConversionUtils.delimitedStringToStringVector(sPagesId, ",");
        
        String sError = ApiResponseHelper.validateIntParam("channelId", sChannelId);
        if (sError != null)
        {
            return sError;
        }
                
        sError = ApiResponseHelper.validateIdListAllowEmpty("pageId", aPages, true);
        if (sError != null)
        {
            return sError;
        }
        
        sError = ApiResponseHelper.checkActionRight(oSess, 1652);
        if (sError != null)
        {
            return sError;
        }
        
        // Build the new index table
        Vector aPageObjs = CConversionUtils.vectorStringToVectorInt(aPages);
        
        Hashtable<Integer, String> aOrder = new Hashtable<Integer, String>();
        for (int i = 0; i < aPageObjs.size(); i++)
        {
            aOrder.put((Integer) aPageObjs.get(i), (i + 1) + "");
        }
        
        // The index table and the channel id go to the order data access in one call; the response
        // is then built from code 1 without reading a result from this call.
        DataAccess.getOrderDataAccess().updatePageIndexes(aOrder, sChannelId);
        
        return ApiResponseHelper.resultResponseByCode(1);
    }
    
    /**
     * Replaces the content placement of a page with the layout sent as a JSON array in the body,
     * after validating pageId and checking right 1652, then records a history entry with type "8"
     * and action "56".
     */
    public static String updatePageLayout(HttpSession oSess, HttpServletRequest oReq, String sPageId)
    {
        String sError = ApiResponseHelper.validateIntParam("pageId", sPageId);
        if (sError != null)
        {
            return sError;
        }
        
        sError = ApiResponseHelper.checkActionRight(oSess, 1652);
        if (sError != null)
        {
            return sError;
        }   
        
        String sReqData = ApiResponseHelper.readRequestBody(oReq);
       
        // Five parallel vectors hold one entry per array element at the same index, so content id
        // i goes with x, y, width and height i; they are filled in array order.
        Vector<String> aContentObjs = new Vector<String>();
        Vector<String> aXObjs = new Vector<String>();
        Vector<String> aYObjs = new Vector<String>();
        Vector<String> aWidthObjs = new Vector<String>();
        Vector<String> aHeightObjs = new Vector<String>();
        
        try
        {
            JSONArray oJArray = new JSONArray(sReqData);
            if (oJArray != null)
            {
               // Each element must carry contentId, x, y, w and h; for
               // [{"contentId":"4","x":0,"y":2,"w":6,"h":3}] the vectors become ["4"], ["0"],
               // ["2"], ["6"], ["3"]. An empty array leaves all five empty and they are still
               // passed on.
               for (int i = 0; i < oJArray.length(); i++)
               {   
                   JSONObject oJObj = oJArray.getJSONObject(i);
                   
                   aContentObjs.add(oJObj.getString("contentId"));
                   aXObjs.add(oJObj.getInt("x") + "");
                   aYObjs.add(oJObj.getInt("y") + "");
                   aWidthObjs.add(oJObj.getInt("w") + "");
                   aHeightObjs.add(oJObj.getInt("h") + "");
               }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return ApiResponseHelper.errorResponseWithMessage("Invalid layout!");
        }
        
        int iDroit = DataAccess.getInsertDataAccess().insertPageContents(sPageId, aContentObjs, aXObjs, aYObjs, aWidthObjs, aHeightObjs);
        
        // Check result and error
        if (iDroit < 0)
        {
            return ApiResponseHelper.resultResponse(iDroit, "Couldn't update page content");
        }
        
        // Insert the history for this action
        Calendar oCal = CCalendarUtils.getTimezonedInstance();
        DataAccess.getInsertDataAccess().insertHistory("8", sPageId, CCalendarUtils.calendarToString(oCal), oSess.getAttribute("user_id") + "", "56", "");
        
        return ApiResponseHelper.resultResponseByCode(1);
    }
    
    /**
     * Creates a page in a channel and returns {"result":"success","id":N}, after validating
     * channelId and checking right 1651. Body positions 0 to 3 hold the page index, name,
     * description and public flag, with index and flag read as integers.
     */
    public static String createPage(HttpSession oSess, HttpServletRequest oReq, String sChannelId)
    {
        String sError = ApiResponseHelper.validateIntParam("channelId", sChannelId);
        if (sError != null)
        {
            return sError;
        }
        
        sError = ApiResponseHelper.checkActionRight(oSess, 1651);
        if (sError != null)
        {
            return sError;
        }        
        
        // Decode the request
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");
        String sReqData = ApiResponseHelper.readRequestBody(oReq);
        
        int iPageIndex = ApiResponseHelper.getFormIntValue(sReqData, 0);
        String sPageName = ApiResponseHelper.getFormStringValue(sReqData, 1);
        String sPageDesc = ApiResponseHelper.getFormStringValue(sReqData, 2);
        int iPageIsPublic = ApiResponseHelper.getFormIntValue(sReqData, 3);
        
        // Verify that the page index is not already taken
        int iDroit = DataAccess.getSelectDataAccess().countItemsWithValue("table_page", "page_index", iPageIndex + "",
                                      "channel_id", sChannelId);
        if (iDroit > 0)
        {
            // Index already used
           
            return ApiResponseHelper.errorResponseWithMessage("Index already used");
        }     
        
        // Add page
        String sIndex = iPageIndex + "";
        
        // Traces the index at level 3 just before the insert, tagged with the panel create label.
        CTraceUtils.trace((short) 3, AppContext.traceSource, true, 
                "[panel crt case]  ", "(first) page index: " + sIndex);
        int iResult = DataAccess.getInsertDataAccess().insertPage(sChannelId, sPageName, sPageDesc, sIndex, iPageIsPublic + "");
        
        // A result of zero or less is failure; a positive result is the new page id, used for the
        // type "61" history entry whose text is the formatted id, a space and the page name.
        if (iResult <= 0)
        {
            return ApiResponseHelper.resultResponse(iResult, "Couldn't create the page");
        }
        
        // Insert the history for this action
        Calendar oCal = CCalendarUtils.getTimezonedInstance();
        DataAccess.getInsertDataAccess().insertHistory("61", iResult + "", CCalendarUtils.calendarToString(oCal),
                                    oSess.getAttribute("user_id") + "", 1 + "",
                                    NodeTypeNames.formatId((short) 61, iResult) + " " + sPageName);
                
        // Create response
        String sResp = "{\"result\":\"success\",\"id\":" + iResult + "}";
        return sResp;    
    }
    
    /**
     * Page counterpart of updateChannel, after right 1652: the page id is body position 0 and must
     * not be negative, old values come from getPageData, and new name, description and public flag
     * are positions 1, 2 and 3, with the flag read as an integer.
     */
    public static String updatePage(HttpSession oSess, HttpServletRequest oReq)
    {
        String sError = ApiResponseHelper.checkActionRight(oSess, 1652);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");
        
        
        int iResult = -1;
        int iId = -1;
        String sOldName = "", sOldDesc = "";
        int iOldIsPublic = 0;
        
        String sReqData = ApiResponseHelper.readRequestBody(oReq);
        
        int iPage = ApiResponseHelper.getFormIntValue(sReqData, 0);
        if (iPage < 0)
        {
            return ApiResponseHelper.errorResponseWithMessage("Couldn't retrieve page id");
        }
        // As in updateChannel, the read result sits in sError and feeds the table of old values; a
        // failed read yields a null table and the "Wrong format in old names and values" message.
        sError = getPageData(oSess, iPage + "");
        Hashtable<String, String> aOldNamesAndValues = ApiResponseHelper.buildNameValueTable(sError);
        if (aOldNamesAndValues == null)
        {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old names and values");
        }
        Hashtable<String, String> aNewNamesAndValues = ApiResponseHelper.buildNameValueTable(sReqData);
        if (aNewNamesAndValues == null)
        {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new names and values");
        }
        
        
        // Old data
        sOldName = ApiResponseHelper.getFormStringValue(sError, 1);
        sOldDesc = ApiResponseHelper.getFormStringValue(sError, 2);
        iOldIsPublic = ApiResponseHelper.getFormIntValue(sError, 3);
        
        
        // New data
        String sPageName = ApiResponseHelper.getFormStringValue(sReqData, 1);
        String sPageDesc = ApiResponseHelper.getFormStringValue(sReqData, 2);
        int iIsPublic = ApiResponseHelper.getFormIntValue(sReqData, 3);
        
        // Verify if there is another page with same name
        int iDroit = DataAccess.getSelectDataAccess().countOtherItemsWithValue("table_page", "page_name", sPageName, "page_id", iPage + "");
        if (iDroit > 0)
        {
            // The page name already exists
           
            String sMessage = oLoc.getTerm("error.content.Item_already_exists");
            return ApiResponseHelper.errorResponseWithMessage(sMessage);
        }

        
        // Effective change
        iResult = DataAccess.getUpdateDataAccess().updatePage(iPage + "", sPageName, sPageDesc, iIsPublic + "");
        if (iResult <= 0)
        {
            return ApiResponseHelper.errorResponseWithMessage("Couldn't update page details");
        }
        else
        {
            // Insert changes on the requirement
            
            Calendar oCal = CCalendarUtils.getTimezonedInstance();
            // Change records use type "61" and the page id; the result of this call, when not
            // negative, becomes the response code.
            iResult = MentionParser.insertChanges(aOldNamesAndValues, aNewNamesAndValues, 
                                              oCal, "61", iPage + "", oSess.getAttribute("user_id") + "", (CLocalization) oSess.getAttribute("localization"));
            if (iResult < 0)
            {
               return ApiResponseHelper.resultResponse(iResult, "Couldn't insert changes on the requirement");
            }                    
        }
        
        return ApiResponseHelper.resultResponseByCode(iResult);
    }
    
    /**
     * Deletes pages listed in a comma separated string; like deleteChannels it validates the list
     * first, then checks right 1653, and writes type "61" history rows with action "110" only when
     * the delete result is zero or more.
     */
    public static String deletePages(HttpSession oSess, String sPagesCommaSeparated)
    {
        Vector<String> aPageObjs = CConversionUtils.delimitedStringToStringVector(sPagesCommaSeparated, ",");
        String sError = ApiResponseHelper.validateIdList("pageIds", aPageObjs);
        if (sError != null)
        {
            return sError;
        }
        
        sError=ApiResponseHelper.checkActionRight(oSess, 1653);
        if (sError != null)
        {
            return sError;
        }        
        
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");
        
        
        int iResult = DataAccess.getDeleteDataAccess().deletePages(aPageObjs);
        
        if (iResult >= 0)
        {
            Calendar oCal = CCalendarUtils.getTimezonedInstance();
            DataAccess.getInsertDataAccess().insertHistories("61", aPageObjs, new Vector<String>(),
                                   CCalendarUtils.calendarToString(oCal), oSess.getAttribute("user_id") + "", "110");
        }
        
        return ApiResponseHelper.resultResponseByCode(iResult);
    }
    
    /**
     * Deletes one page by id, after validating pageId and checking right 1653. On a result of zero
     * or more it writes a single type "61" history row with action "110" and empty text; the
     * response code is the delete result.
     */
    public static String deletePage(HttpSession oSess, String sPageId)
    {
        String sError = ApiResponseHelper.validateIntParam("pageId", sPageId);
        if (sError != null)
        {
            return sError;
        }
        
        sError = ApiResponseHelper.checkActionRight(oSess, 1653);
        if (sError != null)
        {
            return sError;
        }        
        
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");
        
    
        int iResult = DataAccess.getDeleteDataAccess().deletePage(sPageId);
        
        if (iResult >= 0)
        {
            Calendar oCal = CCalendarUtils.getTimezonedInstance();
            DataAccess.getInsertDataAccess().insertHistory("61", sPageId, CCalendarUtils.calendarToString(oCal), oSess.getAttribute("user_id") + "",
                                   "110", "");
        }
        
        return ApiResponseHelper.resultResponseByCode(iResult);
    }
    
    /**
     * Creates a content item for the session's first team and returns {"result":"success","id":N},
     * after right 1651. The body is read two ways: by position for the name (0) and type (1), and
     * as a JSON object whose "configuration" member is stored as its serialized text.
     */
    public static String createContent(HttpSession oSess, HttpServletRequest oReq)
    {
        String sError = ApiResponseHelper.checkActionRight(oSess, 1651);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");        
        Vector<Integer> aTeamObjs = null;
        aTeamObjs = (Vector<Integer>)oSess.getAttribute("filtered_team_ids");
        
        // using only first team
        if (aTeamObjs == null || aTeamObjs.isEmpty())
        {
            aTeamObjs = (Vector<Integer>) oSess.getAttribute("team_ids");
        }
        int iTeamObj = aTeamObjs.get(0).intValue();
        
        // Read request
        String sReqData = ApiResponseHelper.readRequestBody(oReq);
        String sContentName = ApiResponseHelper.getFormStringValue(sReqData, 0);
        String sContentType = ApiResponseHelper.getFormStringValue(sReqData, 1);
        String sContentValue = null;
        
        // The body must parse as a JSON object holding a "configuration" object; otherwise the
        // exception path returns "Invalid configuration!" and no content is created. For
        // {"configuration":{"color":"red"}} the stored value is the text {"color":"red"}.
        try
        {
            JSONObject oJsonContentVal = null;
            JSONObject oJObj = new JSONObject(sReqData);
            if (oJObj != null)
            {          
                oJsonContentVal = oJObj.getJSONObject("configuration");
                if (oJsonContentVal != null)
                {
                   sContentValue = oJsonContentVal.toString();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return ApiResponseHelper.errorResponseWithMessage("Invalid configuration!");
        }    
        
        // Verify that there is no other content for this team with same name
        int iDroit = DataAccess.getSelectDataAccess().countItemsWithValue("table_content", "content_name", "" + sContentName,
                                      "usergroup_id", iTeamObj + "");
        
        if (iDroit > 0)
        {
            return ApiResponseHelper.errorResponseWithMessage("Content name already used for that team");
        }
        
        int iResult = DataAccess.getInsertDataAccess().insertContent(iTeamObj + "", sContentName, sContentType, sContentValue);
        // A positive result is the new content id; it becomes the id of the type "62" history row,
        // whose text is the plain content name rather than a formatted id.
        if (iResult <= 0)
        {
            return ApiResponseHelper.resultResponse(iResult, "Couldn't create the content");
        }
        
        // Add a history item for this content
        Calendar oCal = CCalendarUtils.getTimezonedInstance();
        DataAccess.getInsertDataAccess().insertHistory("62", iResult + "", CCalendarUtils.calendarToString(oCal), oSess.getAttribute("user_id") + "", "1",
                                    sContentName);
        
        // Create response
        String sResp = "{\"result\":\"success\",\"id\":" + iResult + "}";
        return sResp;        
    }
    
    /**
     * Deletes content items listed in a comma separated string, scoped to the session's first
     * team: the ids are validated before right 1653 is checked, then the team id chosen as in
     * createContent is passed with the list to the delete.
     */
    public static String deleteContents(HttpSession oSess, String sContentsCommaSeparated)
    {
        Vector<String> aContentObjs = CConversionUtils.delimitedStringToStringVector(sContentsCommaSeparated, ",");
        String sError = ApiResponseHelper.validateIdList("contentIds", aContentObjs);
        if (sError != null)
        {
            return sError;
        }
        
        sError = ApiResponseHelper.checkActionRight(oSess, 1653);
        if (sError != null)
        {
            return sError;
        }
        
        CLocalization oLoc = (CLocalization) oSess.getAttribute("localization");        
        Vector<Integer> aTeamObjs = null;
        aTeamObjs = (Vector<Integer>)oSess.getAttribute("filtered_team_ids");
        
        // using only first team
        if (aTeamObjs == null || aTeamObjs.isEmpty())
        {
            aTeamObjs = (Vector<Integer>) oSess.getAttribute("team_ids");
        }
        int iTeamObj = aTeamObjs.get(0).intValue();
        
        int iResult = DataAccess.getDeleteDataAccess().deleteContents(iTeamObj + "", aContentObjs);
        
        // Type "62" history rows with action "110" are written only when the delete result is zero
        // or more; the result code is returned in both cases.
        if (iResult >= 0)
        {
            Calendar oCal = CCalendarUtils.getTimezonedInstance();
            DataAccess.getInsertDataAccess().insertHistories("62", aContentObjs, new Vector<String>(),
                                   CCalendarUtils.calendarToString(oCal), oSess.getAttribute("user_id") + "", "110");
        }
        
        return ApiResponseHelper.resultResponseByCode(iResult);
    }
}
