/*
 * Serves document requests: the tree, details, upload, update, rename, move, lock, attachment
 * state, delete and purge. Each entry point takes raw string parameters and checks them, the
 * caller's action right and sometimes the license in a fixed order, and returns the first error
 * string it gets. When the checks pass, it calls a manager from DataAccess and turns the result
 * into a response string through ApiResponseHelper. Most methods that change data write a history
 * entry only after the change reports success. getDocumentTree and hasChangesSinceCache share
 * cache timestamps kept in ResourceHandler and CServer, and lock, unlock and file update depend on
 * lock fields read by XPath from the document form XML.
 */
package com.zenrano.xapiserver;

import acme.ApiEndpoint;
import acme.NodeTypeNames;
import acme.AcmeMarker;
import acme.AppContext;
import acme.DataAccess;
import acme.ApiService;
import acme.DocumentFileManager;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import org.w3c.dom.Node;

/**
 * Every method is static and the class declares no fields of its own, so any shared state lives in
 * the session, ResourceHandler, CServer and AppContext.
 */
public class DocumentService
implements  ApiEndpoint,
AcmeMarker,
ApiService,
IConstants,
IConstantsStyle,
IConstantsThread {
    /**
     * Returns the document tree for the filter in treeFilter, served from the server cache, the smart
     * cache or a fresh build depending on the mode in cacheMode. Right 1200 is checked before
     * anything else.
     */
    public static String getDocumentTree(HttpSession httpSession, String treeFilter, String cacheMode, String clientCacheDate) {
        // The start time is taken before the right check, so each traced duration below covers the
        // whole call, checks included.
        long timeStart = CCalendarUtils.getCurrentTimeMillis();
        // The validators and checkActionRight return null when a check passes and an error
        // response string otherwise; each early return in this class depends on that convention.
        String response = ApiResponseHelper.checkActionRight(httpSession, 1200);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.validateOptionalParam("treeFilter", treeFilter);
        if (response != null) {
            return response;
        }
        // A null filter becomes "", so it can be passed on as a cache key and to the tree manager.
        // As a result the null test before the cache store never holds, and only the trim test
        // decides.
        treeFilter = treeFilter == null ? "" : treeFilter;
        // The client date is read as epoch milliseconds. Any text that fails to parse, for example
        // "abc", leaves 0, which the smart branch treats as a client with no cache.
        long clientCacheTime = 0;
        if (clientCacheDate != null) {
            try {
                clientCacheTime = Long.parseLong(clientCacheDate);
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
        String cachedTree = null;
        // In "true" mode a cache hit is returned at once with no change detection. On a miss,
        // control skips the smart branch and goes straight to a fresh build.
        if (cacheMode != null && cacheMode.equalsIgnoreCase("true")) {
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "Fetching the document tree from the server cache...");
            response = ResourceHandler.getCachedTree(httpSession, treeFilter, "10");
            if (response != null) {
                long timeEnd = CCalendarUtils.getCurrentTimeMillis();
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "-------------------------------------------");
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "TIME TO RETURN STRAIGHT DOCUMENT CACHE: " + CCalendarUtils.millisTimeToDurationString(timeEnd - timeStart));
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "-------------------------------------------");
                return response;
            }
        } else if (cacheMode != null && cacheMode.equalsIgnoreCase("smart")) {
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "Fetching the document tree from the smart cache...");
            // The client's own cache date is checked first. If nothing changed since then, a
            // no-content reply tells the client to keep its copy, and the server cache is neither
            // read nor re-stamped.
            if (clientCacheTime > 0) {
                CTraceUtils.trace((short)2, AppContext.traceLevel,true, "[thread utils  ]  ", "The client has a cache dated from " + CCalendarUtils.millisTimeToDateString(clientCacheTime));
                if (!hasChangesSinceCache(httpSession, clientCacheTime)) {
                    return ApiResponseHelper.noContentResponse("Please use cache client side (no changes have been detected since the cache date you provided");
                }
            } else {
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "The client has no cache -> elligible to cache server-side");
            }
            // The server cache time is read under the same key "10" that the fresh-build path
            // stores with. A value of zero or less skips the cached read entirely.
            long serverCacheTime = ResourceHandler.getCacheTime(httpSession, treeFilter, "10");
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "- now (UTC)        = " + CCalendarUtils.getCurrentTimeUTC());
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "- cache time (UTC) = " + CCalendarUtils.millisTimeUTCToDateString(serverCacheTime));
            if (serverCacheTime > 0 && !hasChangesSinceCache(httpSession, serverCacheTime)) {
                if (cachedTree == null) {
                    // cachedTree is always null at this point, so the cached tree is always read
                    // here. The lookup uses the caller's filter, but this method only stores an
                    // unfiltered tree, so a filtered request can fall through to a fresh build.
                    cachedTree = ResourceHandler.getCachedTree(httpSession, treeFilter, "10");
                }
                if (cachedTree != null) {
                    long timeEnd = CCalendarUtils.getCurrentTimeMillis();
                    CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "-------------------------------------------");
                    CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "TIME TO RETURN SMART DOCUMENT CACHE: " + CCalendarUtils.millisTimeToDurationString(timeEnd - timeStart));
                    CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "-------------------------------------------");
                    // After the cached tree is served, its stamp moves to now. That is sound
                    // because no changes were found since the old stamp, and the next smart
                    // request then looks only for changes after this moment.
                    long newCacheTime = CCalendarUtils.getCurrentTimeMillisUTC();
                    if (ResourceHandler.updateCacheTime(httpSession, "" + 10, newCacheTime)) {
                        CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "Updated the cache time to " + CCalendarUtils.millisTimeToCalendar(newCacheTime));
                    } else {
                        CTraceUtils.trace((short)1, AppContext.traceLevel,true, "[thread utils  ]  ", "Couldn't update the cache time!");
                    }
                    return cachedTree;
                }
            }
        }
        // A fresh build is reached when the mode is null or unrecognised, when the cache misses,
        // or when changes were detected since the server cache time.
        response = DataAccess.getTreeManager().getDocumentTree(httpSession, treeFilter);
        // only the unfiltered tree is stored in the server cache
        if (treeFilter == null || treeFilter.trim().length() == 0) {
            // The stored time is in UTC milliseconds. That is the value getCacheTime returns in
            // the smart branch and passes to hasChangesSinceCache.
            ResourceHandler.storeCachedTree(httpSession, "" + 10, CCalendarUtils.getCurrentTimeMillisUTC(), response);
        }
        long timeEnd = CCalendarUtils.getCurrentTimeMillis();
        CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "-------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "TIME TO RETURN FRESH DOCUMENT TREE: " + CCalendarUtils.millisTimeToDurationString(timeEnd - timeStart));
        CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{SERVER        }  ", "-------------------------------------------");
        return response;
    }

    /**
     * Decides whether a cache taken at cacheTime is stale by running three checks in turn: rows of
     * node type "30" modified since then, a tree-structure change time under key 10, and a rights
     * change time for the caller's team. Each later check runs only if the earlier ones found
     * nothing. For example, with cacheTime 1000, no modified rows and a structure change at 1500,
     * the result is true and the rights check is skipped.
     */
    private static boolean hasChangesSinceCache(HttpSession httpSession, long cacheTime) {
        boolean changed = false;
        Vector<String> nodeTypes = new Vector<String>();
        nodeTypes.add("30");
        // The manager returns the count as text. Only the exact string "0" counts as no change.
        String modifiedCount = DataAccess.getDocumentManager().countModifiedSince(nodeTypes, CCalendarUtils.millisTimeToDateString(cacheTime));
        if (!modifiedCount.equals("0")) {
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", ">>> change(s) detected on leaves");
            changed = true;
        } else {
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", ">>> no change detected on leaves");
            long structureChangeTime = 0;
            try {
                // The short key is boxed to Short for the lookup. A missing entry returns null,
                // unboxing it throws a NullPointerException, and the catch leaves 0, which means
                // no structure change.
                Long storedStructureChangeTime = CServer.treeStructureChangeTimes.get((short)10);
                structureChangeTime = storedStructureChangeTime;
            }
            catch (Exception exception) {
                // empty catch block
            }
            // The comparison is strict, so a structure change stamped exactly at cacheTime does
            // not mark the cache stale.
            if (cacheTime < structureChangeTime) {
                changed = true;
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", ">>> change(s) detected on tree structure");
            } else {
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", ">>> no change detected on tree structure");
            }
        }
        CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: " + changed);
        if (!changed) {
            // The filtered team list is preferred. When it is absent or empty the full team list
            // is used, and only its first element is consulted.
            Vector teamIds = (Vector)httpSession.getAttribute("filtered_team_ids");
            if (teamIds == null || teamIds.isEmpty()) {
                teamIds = (Vector)httpSession.getAttribute("team_ids");
            }
            int teamId = (Integer)teamIds.get(0);
            long rightsChangeTime = 0;
            try {
                // The int team id is boxed to Integer for the lookup. As with the structure map, a
                // missing entry falls back to 0 through the caught unboxing exception.
                Long storedRightsChangeTime = CServer.teamRightsChangeTimes.get(teamId);
                rightsChangeTime = storedRightsChangeTime;
            }
            catch (Exception exception) {
                // empty catch block
            }
            // A zero rights time never counts as a change. For example, with cacheTime 2000 and a
            // rights change at 2500 the cache is stale, but at 1800 it is not.
            if (rightsChangeTime > 0 && cacheTime < rightsChangeTime) {
                changed = true;
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", ">>> change(s) detected on access rights");
            } else {
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", ">>> no change detected on access rights");
            }
        }
        if (changed) {
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "Changes occurred since the cache was captured");
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
        } else {
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "No change detected");
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
        }
        return changed;
    }

    public static String uploadDocumentToFolder(HttpSession httpSession, HttpServletRequest httpServletRequest, String documentName, String folderId) {
        String error;
        // HttpServletRequest.getPart belongs to Servlet 3.0 and later, so containers reporting a
        // 1.x or 2.x version are refused before any parameter is looked at.
        if (CServer.servletVersion.startsWith("1") || CServer.servletVersion.startsWith("2")) {
            return ApiResponseHelper.errorResponseWithMessage("Upload not supported by Servlet " + CServer.servletVersion + ". Please update your Servlet container (with at least tomcat 7).");
        }
        error = ApiResponseHelper.validateNotNullParam("documentName", documentName);
        if (error != null) {
            return error;
        }
        // Parameters are validated here before the right check, while getDocumentTree checks the
        // right first, so a caller may see a different error first depending on the endpoint.
        error = ApiResponseHelper.validateIntParam("folderId", folderId);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1202);
        if (error != null) {
            return error;
        }
        // The request content length is the fallback size. The Servlet API gives -1 when it is
        // unknown, and that value is passed on if no file part is found.
        int contentSize = httpServletRequest.getContentLength();
        CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{STANDARD      }  ", "- request content size: " + contentSize + "bytes");
        try {
            // When a "file" part exists, its own size replaces the whole request length. A failure
            // from getPart, such as a request that is not multipart, is only traced, and the
            // request length is kept.
            Part part = httpServletRequest.getPart("file");
            if (part != null) {
                contentSize = (int)part.getSize();
                CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "- attachment size     : " + part.getSize());
            }
        }
        catch (Exception exception) {
            CTraceUtils.trace((short)1, AppContext.traceLevel,true, "[thread utils  ]  ", "No part in request content!");
        }
        // folderId has already passed validateIntParam before it is parsed here. The uploaded id
        // from the file manager is wrapped as an id response.
        return ApiResponseHelper.idResponse(DocumentFileManager.uploadDocument(httpSession, httpServletRequest, documentName, contentSize, Integer.parseInt(folderId)));
    }

    public static String updateDocumentWithFile(HttpSession httpSession, HttpServletRequest httpServletRequest, String documentId, String documentName) {
        String error;
        if (CServer.servletVersion.startsWith("1") || CServer.servletVersion.startsWith("2")) {
            return ApiResponseHelper.errorResponseWithMessage("Upload not supported by Servlet " + CServer.servletVersion + ". Please update your Servlet container (with at least tomcat 7).");
        }
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.validateNotNullParam("documentName", documentName);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1202);
        if (error != null) {
            return error;
        }
        // The form is built into an XML document and its first child is queried. Judging by the
        // messages below, formItem 2 holds the lock flag, formItem 3 the lock holder (objectId and
        // display value) and formItem 1 the stored name.
        Node node = CXmlDocumentFactory.createXMLDoc(DataAccess.getDocumentManager().getDocumentForm(documentId, false, false, (CLocalization)httpSession.getAttribute("localization"))).getFirstChild();
        // Only a document whose lock flag is "1" can have its file replaced; any other flag value
        // ends at the "not locked" error at the bottom.
        if (CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='2']/@value").equalsIgnoreCase("1")) {
            // The holder id is compared case-insensitively with the session user id, so only the
            // user who holds the lock may upload a new file.
            if (!CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='3']/@objectId").equalsIgnoreCase((String)httpSession.getAttribute("user_id"))) {
                return ApiResponseHelper.errorResponseWithMessage("Couldn't update the document as it is locked by " + CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='3']/@value") + "!");
            }
            String storedName = CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='1']/@value");
            // The name must match the stored one exactly, case included, unlike the
            // case-insensitive lock comparisons above.
            if (!storedName.equals(documentName)) {
                return ApiResponseHelper.errorResponseWithMessage("Couldn't update the document as it has a different name " + documentName + " (different from " + storedName + ")!");
            }
            // The file is written back into the document's current parent folder, so updating a
            // file never moves the document.
            String parentFolderId = DataAccess.getDocumentManager().getParentFolderId(documentId);
            int folderId = Integer.parseInt(parentFolderId);
            int contentSize = httpServletRequest.getContentLength();
            CTraceUtils.trace((short)3, AppContext.traceLevel,true, "{STANDARD      }  ", "- request content size: " + contentSize + "bytes");
            try {
                Part part = httpServletRequest.getPart("file");
                if (part != null) {
                    contentSize = (int)part.getSize();
                    CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[thread utils  ]  ", "- attachment size     : " + part.getSize());
                }
            }
            catch (Exception exception) {
                CTraceUtils.trace((short)1, AppContext.traceLevel,true, "[thread utils  ]  ", "No part in request content!");
            }
            // Only a positive result from the file manager counts as success. Zero or a negative
            // value gives the generic update error, and no history entry is written.
            if (DocumentFileManager.updateDocument(httpSession, httpServletRequest, (short)30, Integer.parseInt(documentId), documentName, contentSize, folderId) > 0) {
                Calendar calendar = CCalendarUtils.getTimezonedInstance();
                DataAccess.getHistoryManager().addHistoryEntry("30", documentId, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "93", "");
                return ApiResponseHelper.successResponse();
            }
            return ApiResponseHelper.errorResponseWithMessage("Couldn't update the document");
        }
        return ApiResponseHelper.errorResponseWithMessage("Couldn't update the document as it is not locked!");
    }

    public static String renameDocument(HttpSession httpSession, String documentId, String documentName) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.validateNotNullParam("documentName", documentName);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1202);
        if (error != null) {
            return error;
        }
        Node node = CXmlDocumentFactory.createXMLDoc(DataAccess.getDocumentManager().getDocumentForm(documentId, false, false, (CLocalization)httpSession.getAttribute("localization"))).getFirstChild();
        // The rename is refused only when the new name equals the current one exactly, so a change
        // of case alone is accepted.
        if (CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='1']/@value").equals(documentName)) {
            return ApiResponseHelper.errorResponseWithMessage("Couldn't update the document as the provided name " + documentName + " is the same as the original one!");
        }
        // Only a negative result is an error here, so zero counts as success and still writes a
        // history entry, unlike the lock methods, which need a positive result.
        int result = DataAccess.getUpdateManager().renameDocument(documentId, documentName);
        if (result < 0) {
            return ApiResponseHelper.resultResponse(result, "Couldn't rename the document");
        }
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        // The object name used as the history detail is fetched after the rename has been applied.
        DataAccess.getHistoryManager().addHistoryEntry("30", "" + documentId, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "15", NodeTypeNames.getObjectName((short)30, documentId));
        return ApiResponseHelper.successResponse();
    }

    /**
     * No action right is checked here. The status string from the manager is itself validated as a
     * short, so a non-numeric status comes back as an error response instead of the raw value.
     */
    public static String getDocumentFreezeStatus(HttpSession httpSession, String documentId) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        String freezeStatus = DataAccess.getDocumentManager().getFreezeStatus(documentId);
        error = ApiResponseHelper.validateShortParam("freezeStatus", freezeStatus);
        return error != null ? error : freezeStatus;
    }

    public static String getFrozenDocumentJson(HttpSession httpSession, String documentId, String frozen) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        // frozen is validated first and then read with Boolean.parseBoolean, which yields true
        // only for "true" in any case.
        error = ApiResponseHelper.validateBooleanParam("frozen", frozen);
        if (error != null) {
            return error;
        }
        Node node = DataAccess.getDocumentManager().getDocumentNode(documentId, Boolean.parseBoolean(frozen), (CLocalization)httpSession.getAttribute("localization"));
        // A missing node is turned into an error message before the JSON conversion runs.
        if (node == null) {
            return ApiResponseHelper.errorResponseWithMessage("error fetching data");
        }
        return CConversionUtils.xmlToJson(node);
    }

    public static String getDocumentJson(HttpSession httpSession, String documentId) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        // Only the id format is checked, and there is no right check, before the details are
        // converted to JSON.
        return CConversionUtils.xmlToJson(DataAccess.getDocumentManager().getDocumentDetails(documentId));
    }

    public static String getDocumentInfoJson(HttpSession httpSession, String documentId) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        // Object info is requested with the node type "30" and the session's localization, then
        // converted to JSON.
        return CConversionUtils.xmlToJson(DataAccess.getDocumentManager().getObjectInfo("30", documentId, (CLocalization)httpSession.getAttribute("localization")));
    }

    public static String moveDocuments(HttpSession httpSession, String documentIdList, String destParentFolderId) {
        int i;
        String error;
        // The list is split on commas, and the whole list is validated before any document is
        // moved.
        Vector<String> documentIds = CConversionUtils.delimitedStringToStringVector(documentIdList, ",");
        error = ApiResponseHelper.validateIdList("documentId", documentIds);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.validateIntParam("destParentFolderId", destParentFolderId);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1202);
        if (error != null) {
            return error;
        }
        int result = -1;
        // Moves run one at a time with no rollback. With "4,5,6", if 5 fails then 4 stays moved
        // and has its history entry, 6 is never tried, and the failing code is returned. When
        // every move succeeds, the last result code is returned.
        for (i = 0; i < documentIds.size(); ++i) {
            int documentId = Integer.parseInt(documentIds.get(i));
            result = DataAccess.getUpdateManager().moveToFolder("" + documentId, destParentFolderId);
            if (result < 0) {
                return ApiResponseHelper.resultResponseByCode(result);
            }
            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            // The history detail names the destination folder, looked up with type 3 and the
            // destination id, not the moved document.
            DataAccess.getHistoryManager().addHistoryEntry("30", "" + documentId, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "90", NodeTypeNames.getObjectName((short)3, destParentFolderId));
        }
        return ApiResponseHelper.resultResponseByCode(result);
    }

    public static String activateAttachment(HttpSession httpSession, String documentId) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        // Activation, deactivation and attachment operations each check their own right: 1212,
        // 1213 and 1214.
        error = ApiResponseHelper.checkActionRight(httpSession, 1212);
        if (error != null) {
            return error;
        }
        // updateField is called with table_folder_attach, attachment_id, the document id and the
        // state value. Activation writes "1", deactivation writes "0" and a successful
        // applyAttachmentOperation writes "2". History is recorded only when a positive count
        // comes back.
        int result = DataAccess.getUpdateManager().updateField("table_folder_attach", "attachment_id", documentId, "1");
        if (result > 0) {
            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            DataAccess.getHistoryManager().addHistoryEntry("30", documentId, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "94", "");
        }
        return ApiResponseHelper.resultResponseByCode(result);
    }

    public static String deactivateAttachment(HttpSession httpSession, String documentId) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1213);
        if (error != null) {
            return error;
        }
        int result = DataAccess.getUpdateManager().updateField("table_folder_attach", "attachment_id", documentId, "0");
        if (result > 0) {
            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            DataAccess.getHistoryManager().addHistoryEntry("30", documentId, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "95", "");
        }
        return ApiResponseHelper.resultResponseByCode(result);
    }

    /**
     * The license key is checked before the id is validated, so an unlicensed server refuses every
     * call, malformed ones included. The message is translated with the session's localization.
     */
    public static String applyAttachmentOperation(HttpSession httpSession, String string, String string2, String string3) {
        CLocalization cLocalization = (CLocalization)httpSession.getAttribute("localization");
        if (AppContext.licenseKeys.get("ZENRANO_REG") == null) {
            return ApiResponseHelper.forbiddenResponseWithMessage(cLocalization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }
        String string4 = ApiResponseHelper.validateIntParam("documentId", string);
        if (string4 != null) {
            return string4;
        }
        string4 = ApiResponseHelper.checkActionRight(httpSession, 1214);
        if (string4 != null) {
            return string4;
        }
        // The second and third arguments go to the remote request unvalidated. The reply is
        // returned to the caller unchanged whether or not the local state update below succeeds.
        string4 = ServerApiClient.submitRequest(httpSession, (short)30, string, string2, string3);
        if (ApiResponseHelper.isSuccessJson(string4)) {
            // The state "2" and history entry "96", with the third argument as its detail, are
            // written only when the remote reply is a success JSON.
            int n2 = DataAccess.getUpdateManager().updateField("table_folder_attach", "attachment_id", string, "2");
            if (n2 > 0) {
                Calendar calendar = CCalendarUtils.getTimezonedInstance();
                DataAccess.getHistoryManager().addHistoryEntry("30", string, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "96", string3);
            }
        }
        return string4;
    }

    public static String runAttachmentOperation(HttpSession httpSession, String string) {
        CLocalization cLocalization = (CLocalization)httpSession.getAttribute("localization");
        if (AppContext.licenseKeys.get("ZENRANO_REG") == null) {
            return ApiResponseHelper.forbiddenResponseWithMessage(cLocalization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }
        String string2 = ApiResponseHelper.validateIntParam("documentId", string);
        if (string2 != null) {
            return string2;
        }
        string2 = ApiResponseHelper.checkActionRight(httpSession, 1214);
        if (string2 != null) {
            return string2;
        }
        // Applies the same license, id and right gates as applyAttachmentOperation, then only
        // queries the request status; no local state or history is written.
        string2 = ServerApiClient.getRequestStatus(httpSession, (short)30, string);
        return string2;
    }

    public static String deleteDocuments(HttpSession httpSession, String documentIdList) {
        // A public delete always moves documents to the trash; see deleteDocumentsConditionally
        // for the mode without a move.
        return DocumentService.deleteDocumentsConditionally(httpSession, documentIdList, true);
    }

    /**
     * With moveToTrash true, each document is moved to the trash folder before its history entry is
     * written. With moveToTrash false nothing is moved, only history entries are added, and the result code
     * stays -1.
     */
    public static String deleteDocumentsConditionally(HttpSession httpSession, String documentIdList, boolean moveToTrash) {
        String error;
        Vector<String> documentIds = CConversionUtils.delimitedStringToStringVector(documentIdList, ",");
        error = ApiResponseHelper.validateIdList("documentIds", documentIds);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1211);
        if (error != null) {
            return error;
        }
        CLocalization cLocalization = (CLocalization)httpSession.getAttribute("localization");
        // The calendar is taken once before the loop, so every history entry in one call carries
        // the same timestamp.
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        int result = -1;
        for (int i = 0; i < documentIds.size(); ++i) {
            int documentId = Integer.parseInt(documentIds.get(i));
            if (moveToTrash) {
                // Deleting is a move into the trash folder whose id AppContext holds. A failed
                // move returns at once, and documents already moved stay in the trash with their
                // history written.
                result = DataAccess.getUpdateManager().moveToFolder("" + documentId, "" + AppContext.trashFolderId);
                if (result < 0) {
                    return ApiResponseHelper.resultResponseByCode(result);
                }
            }
            DataAccess.getHistoryManager().addHistoryEntry("30", "" + documentId, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "110", "");
        }
        return ApiResponseHelper.resultResponseByCode(result);
    }

    public static String purgeDocuments(HttpSession httpSession, String documentIdList) {
        String error;
        Vector<String> documentIds = CConversionUtils.delimitedStringToStringVector(documentIdList, ",");
        error = ApiResponseHelper.validateIdList("documentIds", documentIds);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1211);
        if (error != null) {
            return error;
        }
        CLocalization cLocalization = (CLocalization)httpSession.getAttribute("localization");
        // Purging is one batch call for the whole list, unlike the per-document loop of a trash
        // delete. Any non-negative result, zero included, writes history entries for every id in
        // the list at once.
        int result = DataAccess.getDeleteManager().purgeDocuments(documentIds);
        if (result >= 0) {
            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            DataAccess.getHistoryManager().addHistoryEntries("30", documentIds, new Vector(), CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "110");
        }
        return ApiResponseHelper.resultResponseByCode(result);
    }

    public static String lockDocument(HttpSession httpSession, HttpServletRequest httpServletRequest, String documentId) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1202);
        if (error != null) {
            return error;
        }
        Node node = CXmlDocumentFactory.createXMLDoc(DataAccess.getDocumentManager().getDocumentForm(documentId, false, false, (CLocalization)httpSession.getAttribute("localization"))).getFirstChild();
        // A lock is attempted only when the lock flag is exactly "0"; any other value, including
        // an empty one, gets the "already locked" error. No lock-holder check is needed, since
        // nobody holds the lock yet.
        if (CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='2']/@value").equalsIgnoreCase("0")) {
            int result = DocumentFileManager.lockDocument(httpSession, httpServletRequest, documentId);
            if (result > 0) {
                Calendar calendar = CCalendarUtils.getTimezonedInstance();
                DataAccess.getHistoryManager().addHistoryEntry("30", documentId, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "111", "");
            }
            // History is written only for a positive result, but the result code is returned
            // whatever its value.
            return ApiResponseHelper.resultResponseByCode(result);
        }
        return ApiResponseHelper.errorResponseWithMessage("Couldn't lock the document as it is already locked!");
    }

    public static String unlockDocument(HttpSession httpSession, HttpServletRequest httpServletRequest, String documentId) {
        String error;
        error = ApiResponseHelper.validateIntParam("documentId", documentId);
        if (error != null) {
            return error;
        }
        error = ApiResponseHelper.checkActionRight(httpSession, 1202);
        if (error != null) {
            return error;
        }
        Node node = CXmlDocumentFactory.createXMLDoc(DataAccess.getDocumentManager().getDocumentForm(documentId, false, false, (CLocalization)httpSession.getAttribute("localization"))).getFirstChild();
        // Unlocking needs both the flag "1" and the session user as holder, matching the rule
        // updateDocumentWithFile applies before replacing the file.
        if (CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='2']/@value").equalsIgnoreCase("1")) {
            if (!CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='3']/@objectId").equalsIgnoreCase((String)httpSession.getAttribute("user_id"))) {
                return ApiResponseHelper.errorResponseWithMessage("Couldn't unlock the document as it is locked by " + CXmlDocumentFactory.getNodeStringValueFromXPath(node, "/form/formItem[@id='3']/@value") + "!");
            }
            // The unlock itself goes through DocumentFileManager with the request, as the lock
            // does, and history "112" is recorded only on a positive result.
            int result = DocumentFileManager.unlockDocument(httpSession, httpServletRequest, documentId);
            if (result > 0) {
                Calendar calendar = CCalendarUtils.getTimezonedInstance();
                DataAccess.getHistoryManager().addHistoryEntry("30", documentId, CCalendarUtils.calendarToString(calendar), String.valueOf(httpSession.getAttribute("user_id")), "112", "");
            }
            return ApiResponseHelper.resultResponseByCode(result);
        }
        return ApiResponseHelper.errorResponseWithMessage("Couldn't unlock the document as it is not locked!");
    }
}
