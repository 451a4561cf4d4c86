/*
 * Exposes specification operations as static endpoint methods that each take the HTTP session plus
 * raw string parameters and return a finished reply string, mostly JSON. Nearly every method runs
 * the same chain: ApiResponseHelper validators and an action-right check, each returning a
 * complete error reply when non-null, then a DataAccess reader or writer call whose XML node
 * CConversionUtils.xmlToJson turns into JSON. Most writes add change-log rows once the writer
 * reports success, and some call the optional AppContext.trigger. getSpecificationTree and
 * hasChangesSince share a tree cache reached through ResourceHandler and the change-time maps on
 * CServer. The start methods register a LongTask, map the X-Request-ID header to it and hand the
 * work to AppContext.executor, replying with the task id only.
 */
package com.zenrano.xapiserver;

import acme.AcmeMarker;
import acme.ApiEndpoint;
import acme.ApiService;
import acme.AppContext;
import acme.ConnectorRegistry;
import acme.CoverageStatusHelper;
import acme.DataAccess;
import acme.FolderSpecificationGenerator;
import acme.IdListFormatter;
import acme.LifecycleImpactNotifier;
import acme.MentionParser;
import acme.NodeTypeNames;
import acme.ReqIntSqlHelper;
import acme.ScoringLabelHelper;
import acme.SimilarItem;
import acme.SimilarityService;
import acme.SpecificationCopier;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CSpecificationCoverageDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * REST API resource for specifications and their coverage.
 */
public class SpecificationApi implements ApiEndpoint, AcmeMarker, ApiService, IConstants, IConstantsStyle, IConstantsThread {

    // =========================================================================
    // GET SPECIFICATION TREE
    // =========================================================================

    /**
     * Returns the specification tree, served from the server cache when the
     * caller allows it and nothing changed since the cache was captured.
     */
    public static String getSpecificationTree(HttpSession session,
            String treeFilter,
            String useServerCache,
            String requestCacheTime) {
        long startTime = 0;
        String response = "";

        // The start time is taken here, so every duration traced below covers the right check, any
        // cache lookups and any database build for this request.
        startTime = CCalendarUtils.getCurrentTimeMillis();

        // Action right 500 gates the tree. As with every helper check in this class, a non-null
        // string is already the full error reply and is returned untouched; null means the check
        // passed.
        response = ApiResponseHelper.checkActionRight(session, 500);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.validateOptionalParam("treeFilter", treeFilter);
        if (response != null) {
            return response;
        }
        // treeFilter is optional. Once validated, null becomes the empty string, so the cache
        // lookups and the store condition below only ever see a string.
        if (treeFilter == null) {
            treeFilter = "";
        }

        // initial values in case we don't know where to go
        String treeXml = null;
        // cacheTime is only set in smart mode, where it holds the capture time of the server copy;
        // 0 means there is nothing usable to compare against.
        long cacheTime = 0;
        long requestCacheTimeValue = 0;
        // requestCacheTime is the client's own cache time in milliseconds. A null or unparsable
        // value such as "abc" is swallowed here and leaves 0, which the smart branch treats as a
        // client without a cache.
        try {
            if (requestCacheTime != null) {
                requestCacheTimeValue = Long.parseLong(requestCacheTime);
            }
        } catch (Exception e) { }
        
        // Mode "true", in any letter case, trusts the server copy without change detection; only a
        // cache miss falls through to the database build at the end.
        if (useServerCache != null && useServerCache.equalsIgnoreCase("true")) {
            // straight cache
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "Fetching the specification tree from the server cache...");
            // The lookup is keyed by the session, the filter text and the tree code "5"; a null
            // result is a miss.
            treeXml = ResourceHandler.getCachedTree(session, treeFilter, "5");
            
            // found a cache => return it
            if (treeXml != null) {
                // The elapsed time for a straight cache hit is traced at level 3 before the cached
                // string is returned as is.
                long endTime = CCalendarUtils.getCurrentTimeMillis();
                CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "-------------------------------------------");
                CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "TIME TO RETURN STRAIGHT SPECIFICATION CACHE: " + CCalendarUtils.millisTimeToDurationString(endTime-startTime));
                CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "-------------------------------------------");
                return treeXml;
            }

        } else if (useServerCache != null && useServerCache.equalsIgnoreCase("smart")) {

            // smart cache => determine new or old cache
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "Fetching the specification tree from the smart cache...");
            
            // if the client provides a cache without changes since, tell it to use its cache client side
            if (requestCacheTimeValue > 0) {
                // Smart mode first asks whether the client's copy is still current. This runs
                // before the server copy is consulted at all.
                CTraceUtils.trace((short) 2, AppContext.traceName, true, "[thread utils  ]  ", "The client has a cache dated from " + CCalendarUtils.millisTimeToDateString(requestCacheTimeValue));
                // If nothing changed since the client time, the reply is a no-content response and
                // the client keeps its own tree. Otherwise the method moves on to the server copy,
                // and the client time plays no further part.
                if (!hasChangesSince(session, requestCacheTimeValue)) {
                    return ApiResponseHelper.noContentResponse("Please use cache client side (no changes have been detected since the cache date you provided");
                }
            } else {
                // Zero, from a missing or unparsable client time, skips the client check, and only
                // the server copy is considered.
                CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", "The client has no cache -> elligible to cache server-side");
            }
            
            // server cache time
            cacheTime = ResourceHandler.getCachedTreeTime(session, treeFilter, "5");
            // The current UTC time and cacheTime, read just above from ResourceHandler for this
            // filter, are traced side by side so the log shows how old the server copy is.
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "- now (UTC)        = " + CCalendarUtils.getCurrentTimeUTC());
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "- cache time (UTC) = " + CCalendarUtils.millisTimeUTCToDateString(cacheTime));
            
            // use the server cache only if nothing changed since it was captured
            if (cacheTime > 0 && !hasChangesSince(session, cacheTime)) {
                // Reached only when a server copy exists (positive cacheTime) and nothing changed
                // after it. treeXml is still null on every smart path, because only the "true"
                // branch assigns it, so the copy is loaded here.
                if (treeXml == null) {
                    treeXml = ResourceHandler.getCachedTree(session, treeFilter, "5");
                }

                // found the cached version => send that version
                if (treeXml != null) {
                    long endTime = CCalendarUtils.getCurrentTimeMillis();
                    CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "-------------------------------------------");
                    CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "TIME TO RETURN SMART SPECIFICATION CACHE: " + CCalendarUtils.millisTimeToDurationString(endTime-startTime));
                    CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "-------------------------------------------");

                    // After a smart hit, the stored cache time is advanced to the current UTC
                    // time, so the next smart request only looks for changes made after this
                    // serve. A failed update is traced at level 1, and the cached tree is still
                    // returned.
                    long currentTime = CCalendarUtils.getCurrentTimeMillisUTC();
                    if (ResourceHandler.updateCacheTime(session, "5", currentTime)) {
                        CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", "Updated the cache time to " + CCalendarUtils.millisTimeToCalendar(currentTime));
                    } else {
                        CTraceUtils.trace((short) 1, AppContext.traceName, true, "[thread utils  ]  ", "Couldn't update the cache time!");
                    }
                    return treeXml;
                }
            }
        }

        // couldn't load from the cache => fetch from the DB
        treeXml = DataAccess.getTreeEngine().getSpecificationTreeXml(session, treeFilter);

        // save the fresh tree in the cache (don't cache the search result)
        if (treeFilter == null || treeFilter.trim().length() == 0) {
            // Only the unfiltered tree is stored, stamped with the current UTC time. A filtered
            // tree is returned to the caller without being stored.
            ResourceHandler.storeCachedTree(session, "5", CCalendarUtils.getCurrentTimeMillisUTC(), treeXml);
        }
            
        // debug
        long endTime = CCalendarUtils.getCurrentTimeMillis();
        // Traces how long the fresh database build took, end to end.
        CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "-------------------------------------------");
        CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "TIME TO RETURN FRESH SPECIFICATION TREE: " + CCalendarUtils.millisTimeToDurationString(endTime-startTime));
        CTraceUtils.trace((short) 3, AppContext.traceName, true, "{SERVER        }  ", "-------------------------------------------");

        // The fresh tree is returned whether or not it was stored, exactly as the tree engine
        // produced it.
        return treeXml;
    }

    /**
     * Returns true if anything relevant to the cached tree changed since the given time.
     */
    private static boolean hasChangesSince(HttpSession session, long cacheTime) {
        
        // hasChanges gates three checks run in order: changed leaves, tree structure, then access
        // rights. Each later check only runs while no change has been found, so the first source
        // that reports a change decides the result.
        boolean hasChanges = false;
        
        // catch changes on the leaves (SPECIFICATIONS)
        Vector nodeIds = new Vector();
        // The reader takes a list of tree codes. Only "5" is asked for, and the cache time is
        // passed as a formatted date string rather than as milliseconds.
        nodeIds.add("5");
        String countLeaves = DataAccess.getSpecificationReader().getChangedLeavesCount(
                nodeIds, 
                CCalendarUtils.millisTimeToDateString(cacheTime));
        // The count comes back as text and is compared with "0" exactly; any other string,
        // including "00", counts as a change.
        if (!countLeaves.equals("0")) {
            hasChanges = true;
        }
        if (!hasChanges) {
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", ">>> no change detected on leaves");
            
            // catch changes on the tree structure (SPECIFICATIONS)
            long lastTreeModTime = 0;
            try {
                // CServer.treeChangeTimes holds the last structural change time per tree code. Any
                // exception while reading or unboxing the entry is swallowed and leaves 0, which
                // is never greater than a non-negative cache time.
                lastTreeModTime = CServer.treeChangeTimes.get((short)5);
            } catch (Exception ex) { }
            // The comparison is strict. A structural change stamped at exactly the cache time, to
            // the millisecond, does not invalidate the cache.
            if (cacheTime < lastTreeModTime) {
                CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", ">>> change(s) detected on tree structure");
                hasChanges = true;
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", ">>> no change detected on tree structure");
            }
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", ">>> change(s) detected on leaves");
        }
        CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: " + hasChanges);

        // no need to check if no change
        if (!hasChanges) {
            
            // catch changes on access rights
            Vector team_ids = (Vector) session.getAttribute("filtered_team_ids");
            // The session's filtered team list wins. The full team list is the fallback when the
            // filtered one is missing or empty.
            if (team_ids == null || team_ids.isEmpty()) {
                team_ids = (Vector) session.getAttribute("team_ids");
            }
            // Only the first team's access change time is consulted. This line sits outside any
            // try, so the session must hold a non-empty list whose first element is an Integer.
            int team_id = (Integer) (team_ids).get(0);
            long lastAccessModTime = 0;
            try {
                lastAccessModTime = CServer.accessChangeTimes.get(team_id);
            } catch (Exception ex) { }
            // A recorded time of 0 means no access change is known. Example: with cacheTime 1000,
            // a lastAccessModTime of 1500 reports a change, while 800 or 0 do not.
            if (lastAccessModTime > 0 && cacheTime < lastAccessModTime) {
                CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", ">>> change(s) detected on access rights");
                hasChanges = true;
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", ">>> no change detected on access rights");
            }
        }
        
        // trace the final result
        if (hasChanges) {
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", "Changes occurred since the cache was captured");
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", "No change detected");
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
        }

        // true tells the caller to rebuild or resend; false lets the cached tree be used.
        return hasChanges;
    }

    // =========================================================================
    //  GET FREEZE STATUS
    // =========================================================================

    public static String getFreezeStatus(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The reader result is an intermediate form string, not yet the reply.
        response = DataAccess.getSpecificationReader().getFreezeStatus(specificationId);

        // Only the value stored under the key "freezeStatus" is kept, and it alone becomes the
        // reply.
        response = ApiResponseHelper.getFormStringValueByKey(response, "freezeStatus");

        return response;
    }

    // =========================================================================
    //  GET SPECIFICATION LIST
    // =========================================================================

    public static String getSpecificationList(HttpSession session) {
        // The list is built with the session's localization and converted to JSON in one step;
        // there are no parameters to validate.
        Node documentXml = DataAccess.getSpecificationReader()
                .getSpecificationListXml((CLocalization) session.getAttribute("localization"));

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION BY ID
    // =========================================================================

    public static String getSpecificationById(HttpSession session, String specificationId, String revision) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The revision argument is validated under the name "frozen" as a boolean and then read
        // with Boolean.parseBoolean, so only "true", in any case, asks for the frozen form.
        // updateSpecification calls this method with "false" to get the current form.
        response = ApiResponseHelper.validateBooleanParam("frozen", revision);
        if (response != null) {
            return response;
        }

        // The timetag is the session attribute joined to an empty string, so a missing attribute
        // reaches the reader as the text "null".
        Node documentXml = DataAccess.getSpecificationReader()
                .getSpecificationXml(specificationId, Boolean.parseBoolean(revision),
                        (CLocalization) session.getAttribute("localization"),
                        session.getAttribute("timetag_id") + "");

        // A null document yields a generic error message instead of a JSON conversion of nothing.
        if (documentXml == null) {
            return ApiResponseHelper.errorResponseWithMessage("error fetching data");
        }

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION REVISION BY ID
    // =========================================================================

    public static String getSpecificationRevision(HttpSession session, String specificationId, String revision) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // Here the revision must be an integer, unlike the boolean revision flag of
        // getSpecificationById.
        response = ApiResponseHelper.validateIntParam("revision", revision);
        if (response != null) {
            return response;
        }

        Node documentXml = DataAccess.getSpecificationReader().getSpecificationRevisionXml(specificationId, revision,
                (CLocalization) session.getAttribute("localization"));

        // A null node means the reader found nothing for that id and revision, which is reported
        // as "item not found!".
        if (documentXml == null) {
            return ApiResponseHelper.errorResponseWithMessage("item not found!");
        }

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION DETAILS
    // =========================================================================

    public static String getSpecificationDetails(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The reader already returns the reply text, so no XML-to-JSON conversion is applied here.
        response = DataAccess.getSpecificationReader().getSpecificationDetailsXml(specificationId,
                (CLocalization) session.getAttribute("localization"));

        return response;
    }

    // =========================================================================
    //  GET SPECIFICATION COVERAGE
    // =========================================================================

    public static String getSpecificationCoverage(HttpSession session, String specificationId) {
        String response = "";

        // Builds a pie-chart payload: the manual coverage percentage, its complement, and an HTML
        // hint explaining the figures.
        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The current (non-frozen) form is read at the session timetag; manualCoverage below is
        // taken from the value of its formItem 6.
        Node specXml = DataAccess.getSpecificationReader()
                .getSpecificationXml(specificationId, false,
                        (CLocalization) session.getAttribute("localization"),
                        session.getAttribute("timetag_id") + "");

        // read the coverage manually set up
        double manualCoverage = CXmlDocumentFactory.getNodeShortValueFromXPath(specXml, "//formItem[@id='6']/@value");

        // The single id is wrapped in a list because the timetag reader takes many. Every //object
        // in its result counts as one test in nbT.
        Vector specIds = new Vector();
        specIds.add(specificationId);

        Node tableObj = DataAccess.getSpecificationReader()
                .getSpecificationsAtTimetagXml(specIds, session.getAttribute("timetag_id") + "");
        NodeList objectList = CXmlDocumentFactory.getNodeObjListFromXPath(
                        CXmlDocumentFactory.createXMLDoc(tableObj), "//object");

        // count global number of tests
        int nbT = objectList.getLength();

        // get the detailed coverage
        CSpecificationCoverageDescriptor coverageDesc = DataAccess.getTreeEngine()
                .getCoverageDescriptor(session, specificationId);
        // A null descriptor is replaced by an empty one, so coverageDesc.n1 can still be read for
        // the hint.
        if (coverageDesc == null) {
            coverageDesc = new CSpecificationCoverageDescriptor();
        }

        // message
        StringBuffer hintBox = new StringBuffer();
        // The same value feeds the hint text and both chart slices, each time passed through
        // CUtils.roundTo2Decimals.
        double manualCoverageNumber = manualCoverage;

        // The hint uses the server-wide AppContext.localization, while the chart labels below use
        // the session localization, so the two can differ in language.
        hintBox.append(AppContext.localization.getTerm(
                "label.This_object_manually_set_as_covered",
                "element.This_specification",
                "element.some_tests",
                "" + CUtils.roundTo2Decimals(manualCoverageNumber)) + "<br/>");

        // The readiness sentence appears only when the option is on. n1 is rounded with Math.round
        // and prefixed with "~", so 66.6 prints as "~67".
        if (AppContext.options.isCoverageTestStatusAndExecutabilityEnabled()) {
            hintBox.append(AppContext.localization.getTerm(
                    "label.This_object_automatically_set_as_covered_readyness",
                    "~" + Math.round(coverageDesc.n1)) + "<br/>");
        }

        // Plural wording is used for more than one test and singular for exactly one. With zero
        // tests, no coverage sentence is added.
        if (nbT > 1) {
            hintBox.append(AppContext.localization.getTerm(
                    "label.This_object_is_covered_by",
                    "element.This_specification",
                    "element.tests", nbT + "") + "<br/>");
        } else if (nbT == 1) {
            hintBox.append(AppContext.localization.getTerm(
                    "label.This_object_is_covered_by",
                    "element.This_specification",
                    "element.test", nbT + "") + "<br/>");
        }

        // The JSON is assembled by hand, so every text value goes through escapeJsonValue. The key
        // "explaination" is part of the reply format as written.
        StringBuffer chartData = new StringBuffer();
        chartData.append("{\"explaination\": \"" + CTextUtils.escapeJsonValue(hintBox.toString()) + "\",");
        chartData.append("\"dataProvider\": [");
        // The first slice is the covered share and the second is 100 minus it. Manual coverage 40
        // gives slices 40 and 60, which sum to 100 before rounding.
        chartData.append("{\"category\":\"" + CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Covered"))
                + "\", \"value\":" + CUtils.roundTo2Decimals(manualCoverageNumber)
                + ",\"label\":\"" + CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Covered"))
                + "\",\"color\":\"#b2a1cf\"},");
        chartData.append("{\"category\":\"" + CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Not_Covered"))
                + "\", \"value\":" + CUtils.roundTo2Decimals(100.0 - manualCoverageNumber)
                + ",\"label\":\"" + CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Not_Covered"))
                + "\",\"color\":\"#ebebeb\"}");
        // Closes the dataProvider array and the outer object; there is no comma after the second
        // slice.
        chartData.append("]}");

        return chartData.toString();
    }

    // =========================================================================
    //  GET SPECIFICATIONS BY IDS
    // =========================================================================

    public static String getSpecificationsByIds(HttpSession session, String rawValue) {
        String response = "";

        // The raw value is split on commas into id strings; "3,7,12" gives three entries, each
        // checked by validateIdList.
        Vector specificationIds = CConversionUtils.delimitedStringToStringVector(rawValue, ",");

        response = ApiResponseHelper.validateIdList("specificationIds", specificationIds);
        if (response != null) {
            return response;
        }

        // Right 512 is checked only after the list is valid, so a malformed list is reported
        // before any right failure.
        response = ApiResponseHelper.checkActionRight(session, 512);
        if (response != null) {
            return response;
        }

        // The items are read at the session timetag, which is passed as text.
        Node documentXml = DataAccess.getSpecificationReader().getSpecificationsByIdsXml(specificationIds, session.getAttribute("timetag_id") + "");

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  FIND SIMILAR BY ID
    // =========================================================================
    public static String findSimilarById(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.checkActionRight(session, 512);
        if (response != null) {
            return response;
        }

        // The id is parsed only after validateIntParam accepted the same string above.
        int origId = Integer.parseInt(specificationId);
        // The service returns SimilarItem entries carrying id, name and score; they are written
        // out in the order the list gives them.
        List results = SimilarityService.getInstance().findSimilarById(origId);

        // Reply shape: {"similarItems": [{"id":4, "name":"x", "score":87}], "minScore": N}. Only
        // the name is escaped; id and score are written raw.
        StringBuffer json = new StringBuffer();
        json.append("{\"similarItems\": [");
        for (int i = 0; i < results.size(); i++) {
            SimilarItem item = (SimilarItem) results.get(i);
            // A comma precedes every item except the first, so an empty result gives
            // "similarItems": [].
            if (i > 0) {
                json.append(",");
            }
            json.append("{\"id\":" + item.id
                    + ", \"name\":\"" + CTextUtils.escapeJsonValue(item.name) + "\""
                    + ", \"score\":" + item.score
                    + "}");
        }
        // minScore is the configured threshold percent, appended after the list.
        json.append("], \"minScore\": " + AppContext.options.getSimilarityMinScorePercent() + "}");

        return json.toString();
    }

    // =========================================================================
    //  FIND SIMILAR BY NAME
    // =========================================================================
    public static String findSimilarByName(HttpSession session, String name, String excludeId) {
        String response = "";

        // name only has to be non-null. excludeId is optional, and null becomes an empty string
        // before the search.
        response = ApiResponseHelper.validateNotNullParam("name", name);
        if (response != null) {
            return response;
        }

        // This search requires right 502, not the 512 used by findSimilarById.
        response = ApiResponseHelper.checkActionRight(session, 502);
        if (response != null) {
            return response;
        }

        List results = SimilarityService
                .getInstance().findSimilarByName(name, excludeId == null ? "" : excludeId);

        // Same reply shape as findSimilarById, built the same way.
        StringBuffer json = new StringBuffer();
        json.append("{\"similarItems\": [");
        for (int i = 0; i < results.size(); i++) {
            SimilarItem item = (SimilarItem) results.get(i);
            if (i > 0) {
                json.append(",");
            }
            json.append("{\"id\":" + item.id
                    + ", \"name\":\"" + CTextUtils.escapeJsonValue(item.name) + "\""
                    + ", \"score\":" + item.score
                    + "}");
        }
        json.append("], \"minScore\": " + AppContext.options.getSimilarityMinScorePercent() + "}");

        return json.toString();
    }

    // =========================================================================
    //  GET SPECIFICATIONS SUMMARY
    // =========================================================================

    public static String getSpecificationsSummary(HttpSession session, String rawValue) {
        String response = "";

        // Same comma split and list validation as getSpecificationsByIds.
        Vector specificationIds = CConversionUtils.delimitedStringToStringVector(rawValue, ",");

        response = ApiResponseHelper.validateIdList("specificationIds", specificationIds);
        if (response != null) {
            return response;
        }

        // Right 505 guards the summary. The summary reader takes the id list without a timetag.
        response = ApiResponseHelper.checkActionRight(session, 505);
        if (response != null) {
            return response;
        }

        Node documentXml = DataAccess.getSpecificationReader().getSpecificationsSummaryXml(specificationIds);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATIONS DETAILED
    // =========================================================================

    public static String getSpecificationsDetailed(HttpSession session, String rawValue) {
        String response = "";

        Vector specificationIds = CConversionUtils.delimitedStringToStringVector(rawValue, ",");

        response = ApiResponseHelper.validateIdList("specificationIds", specificationIds);
        if (response != null) {
            return response;
        }

        // Right 506 guards the detailed read. Apart from the right and the reader, the flow
        // matches the summary call.
        response = ApiResponseHelper.checkActionRight(session, 506);
        if (response != null) {
            return response;
        }

        Node documentXml = DataAccess.getSpecificationReader().getSpecificationsDetailedXml(specificationIds);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATIONS BY IDS WITH TIMETAG
    // =========================================================================

    public static String getSpecificationsAtTimetag(HttpSession session, String rawValue) {
        String response = "";

        Vector specificationIds = CConversionUtils.delimitedStringToStringVector(rawValue, ",");

        response = ApiResponseHelper.validateIdList("specificationIds", specificationIds);
        if (response != null) {
            return response;
        }

        // Right 508, then the items are read at the session timetag.
        response = ApiResponseHelper.checkActionRight(session, 508);
        if (response != null) {
            return response;
        }

        Node documentXml = DataAccess.getSpecificationReader().getSpecificationsAtTimetagXml(specificationIds,
                session.getAttribute("timetag_id") + "");

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION LINKED ITEMS
    // =========================================================================

    public static String getSpecificationLinkedItems(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // Right 511 guards the linked-item read for one specification.
        response = ApiResponseHelper.checkActionRight(session, 511);
        if (response != null) {
            return response;
        }

        Node documentXml = DataAccess.getSpecificationReader().getSpecificationLinkedItemsXml(specificationId);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION TESTS (cross ref)
    // =========================================================================

    public static String getSpecificationTests(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // Right 417. The id passed below is the validated text concatenated onto an empty string,
        // so it is unchanged.
        response = ApiResponseHelper.checkActionRight(session, 417);
        if (response != null) {
            return response;
        }

        Node documentXml = DataAccess.getSpecificationReader().getSpecificationTestsXml("" + specificationId);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION REQUIREMENTS (cross ref)
    // =========================================================================

    public static String getSpecificationRequirements(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // Right 418 guards the requirement cross reference.
        response = ApiResponseHelper.checkActionRight(session, 418);
        if (response != null) {
            return response;
        }

        Node documentXml = DataAccess.getSpecificationReader().getSpecificationRequirementsXml("" + specificationId);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION ATTRIBUTES
    // =========================================================================

    public static String getSpecificationAttributes(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The attributes are read directly after the id is validated.
        Node documentXml = DataAccess.getSpecificationReader()
                .getSpecificationAttributesXml(specificationId);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION FIELDS
    // =========================================================================

    public static String getSpecificationFields(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The fields reader is given the table "table_spec" and the item kind "specification"
        // along with the id.
        Node documentXml = DataAccess.getSpecificationReader()
                .getSpecificationFieldsXml("table_spec", "specification", specificationId);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION VERSIONS
    // =========================================================================

    public static String getSpecificationVersions(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The versions reader is called with the validated id as text.
        Node documentXml = DataAccess.getSpecificationReader()
                .getSpecificationVersionsXml(specificationId);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION LINKS
    // =========================================================================

    public static String getSpecificationLinks(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The links reader is called with the validated id as text.
        Node documentXml = DataAccess.getSpecificationReader()
                .getSpecificationLinksXml(specificationId);

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  GET SPECIFICATION STATUS SUMMARY
    // =========================================================================

    public static String getSpecificationStatusSummary(HttpSession session, String specificationId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        // The status reader takes the tree code "5" and the session localization along with the
        // id.
        Node documentXml = DataAccess.getSpecificationReader()
                .getSpecificationStatusXml("5", specificationId,
                        (CLocalization) session.getAttribute("localization"));

        return CConversionUtils.xmlToJson(documentXml);
    }

    // =========================================================================
    //  CREATE SPECIFICATION
    // =========================================================================

    /**
     * Creates a specification in the given folder from the form sent in the request body.
     */
    public static String createSpecification(HttpSession session,
            HttpServletRequest request, String parentFolderId) {
        String response = "";

        // parentFolderId must be an integer. The same string is echoed back in the success reply.
        response = ApiResponseHelper.validateIntParam("parentFolderId", parentFolderId);
        if (response != null) {
            return response;
        }

        // Right 502 is required to create a specification.
        response = ApiResponseHelper.checkActionRight(session, 502);
        if (response != null) {
            return response;
        }

        // The body is read once, and every field below is pulled from this one string by form item
        // number.
        String entity = ApiResponseHelper.readRequestBody(request);

        // retrieve all field values
        boolean frozen = ApiResponseHelper.hasFormBooleanValue(entity, 0);
        // Form items read here: 0 frozen flag, 1 name, 2 description content, 5 type, 4 coverage
        // criteria. updateSpecification reads its form with its own numbering.
        String specificationName = ApiResponseHelper.getFormStringValue(entity, 1);
        String specificationDescription = ApiResponseHelper.getFormItemContent(entity, 2);
        int specTypeId = ApiResponseHelper.getFormIntValue(entity, 5);

        int coverageCriteria = ApiResponseHelper.getFormIntValue(entity, 4);
        // A negative SMART score is stored as 0.
        int score = ApiResponseHelper.getFormIntValue(entity, 10);
        if (score < 0) {
            score = 0;
        }
        // The SMART parameters of item 10 form a ';' list read positionally as S, M, A, R, T, for
        // example "1;0;1;1;0". With no parameters, all five stay "0"; when present, at least five
        // parts are required.
        String values = ApiResponseHelper.getFormParameters(entity, 10);
        String smartS = "0";
        String smartM = "0";
        String smartA = "0";
        String smartR = "0";
        String smartT = "0";
        if (values != null) {
            String[] parameters = values.split(";");
            smartS = parameters[0];
            smartM = parameters[1];
            smartA = parameters[2];
            smartR = parameters[3];
            smartT = parameters[4];
        }
        // The INVEST score of item 11 is clamped at 0 in the same way.
        int score_2 = ApiResponseHelper.getFormIntValue(entity, 11);
        if (score_2 < 0) {
            score_2 = 0;
        }
        
        // The INVEST parameters of item 11 are read the same way but need six parts: I, N, V, E,
        // S, T.
        String values_2 = ApiResponseHelper.getFormParameters(entity, 11);
        String investI = "0";
        String investN = "0";
        String investV = "0";
        String investE = "0";
        String investS = "0";
        String investT = "0";
        if (values_2 != null) {
            String[] parameters = values_2.split(";");
            investI = parameters[0];
            investN = parameters[1];
            investV = parameters[2];
            investE = parameters[3];
            investS = parameters[4];
            investT = parameters[5];
        }

        // renameSpecification receives the parent folder id and the name, and its result is used
        // as the new specification id. A zero or negative value ends the request with that code.
        int specId = DataAccess.getSpecificationWriter().renameSpecification(
                "" + parentFolderId, specificationName);
        if (specId <= 0) {
            return ApiResponseHelper.resultResponse(specId, "Couldn't rename the specification");
        }

        // create the specification version
        int specVer = DataAccess.getSpecificationWriter().insertSpecificationVersion(
                specId + "",
                frozen ? "1" : "2",
                specificationDescription,
                coverageCriteria + "",
                specTypeId + "",
                smartS,
                smartM,
                smartA,
                smartR,
                smartT,
                score + "",
                investI,
                investN,
                investV,
                investE,
                investS,
                investT,
                score_2 + "",
                "1",
                "0");

        // The version insert above passes frozen as "1" or "2", then description, criteria, type,
        // the five SMART parts and score, the six INVEST parts and score, the version "1" and "0"
        // as its last argument. A non-positive id ends the request, and the row created through
        // renameSpecification is left as it is.
        if (specVer <= 0) {
            return ApiResponseHelper.resultResponse(-1, "Couldn't create the specification content");
        }

        // add the timetag
        int specTimetag = DataAccess.getSpecificationWriter()
                .associateTimetag(specVer + "", "10");

        // The new version is associated with timetag "10". A non-positive result ends the request
        // with -1.
        if (specTimetag <= 0) {
            return ApiResponseHelper.resultResponse(-1, "Couldn't associate timetag");
        }

        // The creation log row (code "1") records the node name followed by the specification
        // name, under the session user.
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        DataAccess.getSpecificationWriter().insertChangeLog(
                "5",
                specId + "",
                CCalendarUtils.calendarToString(calendar),
                session.getAttribute("user_id") + "",
                "1",
                NodeTypeNames.getNodeName((short) 5, specId) + " " + specificationName);

        // Mentions in the body are checked against the new version only after the version and its
        // log row exist, so an error returned here leaves that data written.
        response = MentionParser.validateMentions(entity, specVer + "", false);
        if (response != null) {
            return response;
        }

        // The trigger is optional. A result other than 1 is only traced, and the reply is still
        // success.
        if (AppContext.trigger != null) {
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[panel crt case]  ",
                    "starting trigger " + AppContext.triggerName + " - onSpecificationCreated()...");

            if (AppContext.trigger.onSpecificationCreated(
                    specId, specificationName, specificationDescription, frozen,
                    (short) specTypeId, (short) coverageCriteria).getResult() != 1) {
                CTraceUtils.trace((short) 1, AppContext.traceName, true, "[main          ]  ",
                        "trigger.onSpecificationCreated() returned a failure!");
            }
        }

        // The reply echoes parentFolderId unquoted, exactly as received; the integer validation
        // above keeps it numeric.
        return "{\"result\":\"success\",\"id\":" + specId + ",\"parentFolderId\":" + parentFolderId + "}";
    }

    // =========================================================================
    //  GENERATE SPECIFICATIONS
    // =========================================================================

    public static String generateSpecificationsForFolder(
            String folderId, String contextId, String srcFolderId, String documentId,
            String autoCreate, String autoCreateUpdate) {

        // The three query tables are filled only in the folder branch below.
        HashMap nameIdTable = null;
        HashMap folderIdTable = null;
        HashMap folderReqIntTable = null;

        String response;

        // srcFolderId and documentId (reported as "destFolderId") are validated here. contextId
        // must be non-null, because equals is called on it below.
        response = ApiResponseHelper.validateIntParam("srcFolderId", srcFolderId);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.validateIntParam("destFolderId", documentId);
        if (response != null) {
            return response;
        }

        // A blank or missing autoCreate means true. Any other text is true only if it equals
        // "true" ignoring case, so "yes" gives false.
        boolean autoCreateValue = true;
        if (!(autoCreate == null || autoCreate.trim().length() == 0)) {
            autoCreateValue = autoCreate.equalsIgnoreCase("true");
        }
        // autoCreateUpdate follows the same rule as autoCreate.
        boolean autoCreateUpdateValue = true;
        if (!(autoCreateUpdate == null || autoCreateUpdate.trim().length() == 0)) {
            autoCreateUpdateValue = (autoCreateUpdate.equalsIgnoreCase("true"));
        }

        // No session is involved. The server-wide localization and the fixed user id "10" are
        // passed to the generator.
        CLocalization localization = AppContext.localization;
        String userId = "10";

        // cardIds are parsed from the objects already in the destination folder (documentId) and
        // handed to both generator paths that use them.
        Vector cardIds = MentionParser.parseObjectNodes(
                CXmlDocumentFactory.getNodeObjListFromXPath(
                        CXmlDocumentFactory.createXMLDoc(
                                DataAccess.getSpecificationReader().getFolderObjectsXml(documentId)),
                        "//object"));

        // GENERATE FOLDERS + SPECIFICATIONS
        if (contextId.equals("3")) {
            // Only contextId "3" takes this branch, which recreates the source folder tree under
            // documentId; any other value generates specifications straight into documentId. The
            // source folder's name becomes the name of the new root folder.
            String rootFolderName = DataAccess.getSpecificationReader().getFolderName(srcFolderId);

            // Lists every folder left-joined to its children through folder_id_2. The generator
            // looks entries up by Integer folder id, as the get call below shows.
            nameIdTable = DataAccess.getQueryEngine().runQuery(
                    (short) 1003,
                    "SELECT A.folder_id, A.folder_name, B.folder_id "
                    + "FROM table_folder A LEFT JOIN table_folder B "
                    + "ON A.folder_id = B.folder_id_2 "
                    + "ORDER BY A.folder_id, B.folder_name");

            // Folder-to-requirement rows. The #sort_clause# placeholder is replaced by an ORDER BY
            // on folder and requirement name before the query runs.
            folderIdTable = DataAccess.getQueryEngine().runQuery(
                    (short) 1003,
                    ("SELECT table_folder.folder_id, table_folder.folder_name, "
                    + "requirement_id, requirement_name "
                    + "FROM table_req_int, table_folder "
                    + "WHERE table_req_int.folder_id=table_folder.folder_id "
                    + "#sort_clause#").replaceFirst("#sort_clause#", "ORDER BY folder_id, requirement_name"));

            // Requirement rows restricted by the current-revision condition that ReqIntSqlHelper
            // builds for "10". replaceAll treats '$' and '\' in that condition as special
            // replacement characters.
            folderReqIntTable = DataAccess.getQueryEngine().runQuery(
                    (short) 1008,
                    ("SELECT table_req_int.requirement_id, requirement_name, requirement_description, "
                    + "status, priority "
                    + "FROM table_req_int, table_req_int_data, table_req_int_data_tag "
                    + "WHERE 1=1 "
                    + "#condition_current_revision_reqint#").replaceAll("#condition_current_revision_reqint#",
                            ReqIntSqlHelper.getCurrentRevisionCondition("10")));

            // Create the topmost specification folder
            CTraceUtils.trace((short) 1,
                    AppContext.traceName, true, "[panel crt sess]  ", "creating folder " + rootFolderName + " in " + documentId);
            // The root folder is created inside documentId. A positive id means success and
            // becomes the id of the reply.
            int destinationRootFolderId = FolderSpecificationGenerator.createRootFolder(
                    Integer.parseInt(documentId), rootFolderName,
                    cardIds, userId, autoCreateValue);
            if (destinationRootFolderId > 0) {
                CTraceUtils.trace((short) 1,
                        AppContext.traceName, true, "[panel crt sess]  ", "destination folder " + destinationRootFolderId);
                // The generator appends its results to contentSoFar as it walks the tree, starting
                // from the source folder's descriptor in nameIdTable.
                StringBuffer contentSoFar = new StringBuffer();
                FolderSpecificationGenerator.generateFolderSpecifications(
                        nameIdTable, folderIdTable, folderReqIntTable,
                        Integer.parseInt(srcFolderId),
                        (CNameAndIdArrayDescriptor) nameIdTable.get(Integer.valueOf(Integer.parseInt(srcFolderId))),
                        destinationRootFolderId, cardIds, autoCreateValue, autoCreateUpdateValue, localization, userId, contentSoFar);
                // The last character is cut before wrapping in brackets, so "a,b," becomes
                // "[a,b]", and empty content gives "[]".
                String contentSoFarString = contentSoFar.toString();
                if (contentSoFarString.length() > 0) {
                    contentSoFarString = contentSoFarString.substring(0, contentSoFarString.length() - 1);
                }

                return ApiResponseHelper.idContentResponse(destinationRootFolderId, "[" + contentSoFarString + "]");

            } else {
                CTraceUtils.trace((short) 1,
                        AppContext.traceName, true, "[panel gen spec]  ", "coudn't create root folder");

                // A non-positive root id ends generation before any specification is created.
                return ApiResponseHelper.errorResponseWithMessage("coudn't create root folder");
            }

        } // GENERATE SPECIFICATIONS ONLY
        else {
            // documentId serves as the context for direct generation and is also the id returned
            // in the reply.
            int contextIdValue = Integer.parseInt(documentId);

            StringBuffer contentSoFar = new StringBuffer();
            FolderSpecificationGenerator.generateSpecifications(
                    Integer.parseInt(srcFolderId), contextIdValue,
                    autoCreateValue, autoCreateUpdateValue, localization, userId, contentSoFar);
            // Same last-character trim and bracket wrapping as in the folder branch.
            String contentSoFarString = contentSoFar.toString();
            if (contentSoFarString.length() > 0) {
                contentSoFarString = contentSoFarString.substring(0, contentSoFarString.length() - 1);
            }

            return ApiResponseHelper.idContentResponse(contextIdValue, "[" + contentSoFarString + "]");
        }

    }

    /**
     * Validates the inputs, records a long task and starts generation on the executor, returning
     * before any specification is made; the submitted task receives the session and the raw
     * parameters.
     */
    public static String startGenerateSpecifications(HttpSession session, HttpServletRequest request,
            String folderId, String contextId, String srcFolderId, String documentId,
            String autoCreate, String autoCreateUpdate, String sharedQuestion, String sharedAnswers) {
        
        String response;

        response = ApiResponseHelper.validateIntParam("srcFolderId", srcFolderId);
        if (response != null) {
            return response;
        }

        // documentId is validated as "destFolderId", and the LongTask below reads the request
        // parameter "destFolderId" directly.
        response = ApiResponseHelper.validateIntParam("destFolderId", documentId);
        if (response != null) {
            return response;
        }

        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // A blank autoCreate becomes "10" and a blank autoCreateUpdate becomes "20". These strings
        // reach the task unparsed, unlike the true/false parsing in
        // generateSpecificationsForFolder.
        if (autoCreate == null || autoCreate.trim().length() == 0) {
            autoCreate = "10";
        }
        if (autoCreateUpdate == null || autoCreateUpdate.trim().length() == 0) {
            autoCreateUpdate = "20";
        }

        // Create the long task
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ASYNCHRONOUS TASK");
        // A random UUID names the task and is the only handle returned to the client.
        String longTaskId = UUID.randomUUID().toString();
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  new longTaskId = " + longTaskId);

        // folderId and contextId must be numeric values that fit in a short, because they are
        // parsed here. The fixed 5 and 3 follow the source folder id, then comes the destination
        // id from the request parameter.
        LongTask longTask = new LongTask(
                longTaskId,
                "generateSpecifications",
                localization.getTerm("longtask.Generate_specifications"),
                Short.parseShort(folderId),
                Short.parseShort(contextId),
                Integer.parseInt(srcFolderId),
                (short) 5,
                (short) 3,
                Integer.parseInt(request.getParameter("destFolderId")));

        // The task is registered before submission, so it can be found by id as soon as the reply
        // is sent.
        AppContext.longTasks.put(longTaskId, longTask);
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  longTasks = " + AppContext.longTasks);

        // The X-Request-ID header value is mapped to the new task id in the idempotency store.
        String requestId = request.getHeader("X-Request-ID");
        AppContext.idempotencyStore.put(requestId, longTaskId);
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  idempotencyStore = " + AppContext.idempotencyStore);

        // Generate the specifications asynchronously to the client call
        AppContext.executor.submit(new SpecificationGenerationTask(
                longTask,
                sharedQuestion, sharedAnswers,
                session,
                documentId, contextId, srcFolderId,
                autoCreate, autoCreateUpdate));

        // Only the task id is returned; generation results are not part of this reply.
        return ApiResponseHelper.longTaskIdJson(longTaskId);
    }

    /**
     * Same long-task flow as startGenerateSpecifications, with stricter checks first: folderId
     * must be a valid tree type and contextId a valid node type before anything is parsed.
     */
    public static String startAiGenerateSpecifications(HttpSession session, HttpServletRequest request,
            String folderId, String contextId, String srcFolderId, String documentId,
            String autoCreate, String autoCreateUpdate, String sharedQuestion, String sharedAnswers,
            String connectorIndex) {

        String response;

        response = ApiResponseHelper.validateTreeType("treeType", folderId);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.validateNodeType("srcNodeType", contextId);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.validateIntParam("srcNodeId", srcFolderId);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.validateIntParam("destFolderId", documentId);
        if (response != null) {
            return response;
        }
        // connectorIndex is optional. It is validated only when non-blank and is passed to the
        // task as the raw string, which may be null.
        if (connectorIndex != null && connectorIndex.trim().length() > 0) {
            response = ApiResponseHelper.validateIntParam("connectorIndex", connectorIndex);
            if (response != null) {
                return response;
            }
        }

        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // Same "10" and "20" defaults as startGenerateSpecifications.
        if (autoCreate == null || autoCreate.trim().length() == 0) {
            autoCreate = "10";
        }
        if (autoCreateUpdate == null || autoCreateUpdate.trim().length() == 0) {
            autoCreateUpdate = "20";
        }

        // Create the long task
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ASYNCHRONOUS TASK");
        String longTaskId = UUID.randomUUID().toString();
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  new longTaskId = " + longTaskId);

        // The type key "aiGenerateSpecifications" and 7 in place of 5 distinguish this task from
        // the non-AI generation task.
        LongTask longTask = new LongTask(
                longTaskId,
                "aiGenerateSpecifications",
                localization.getTerm("longtask.Generate_specifications_ai"),
                Short.parseShort(folderId),
                Short.parseShort(contextId),
                Integer.parseInt(srcFolderId),
                (short) 7,
                (short) 3,
                Integer.parseInt(request.getParameter("destFolderId")));

        // The task is registered before submission, as in the other start methods.
        AppContext.longTasks.put(longTaskId, longTask);
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  longTasks = " + AppContext.longTasks);

        String requestId = request.getHeader("X-Request-ID");
        AppContext.idempotencyStore.put(requestId, longTaskId);
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  idempotencyStore = " + AppContext.idempotencyStore);

        // Generate the specifications asynchronously to the client call
        AppContext.executor.submit(new AiGenerateSpecificationsTask(
                longTask,
                sharedQuestion, sharedAnswers,
                session,
                connectorIndex,
                srcFolderId, documentId,
                contextId, folderId,
                autoCreate, autoCreateUpdate));

        // The reply carries only the new task id.
        return ApiResponseHelper.longTaskIdJson(longTaskId);
    }

    // =========================================================================
    //  UPDATE SPECIFICATION
    // =========================================================================

    public static String updateSpecification(HttpSession session, HttpServletRequest request) {
        // Right 504 is checked before the body is read.
        String response = ApiResponseHelper.checkActionRight(session, 504);
        if (response != null) {
            return response;
        }

        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // keep trace of changes done on the specification
        int modifySpecContentAction = -1;

        // warning messages and title
        String warningTitle = "";
        // The warning title and content default to empty strings and appear in the reply even when
        // no coverage correction happened.
        String warningContent = "";
        int specificationCoverageCriteria = 0;
        boolean coverageWarningNeeded = false;

        // was there a change on the specification content?
        boolean linkChanged = false;

        // The body is read once, and all new values come from it by form item number.
        String entity = ApiResponseHelper.readRequestBody(request);

        // retrieve the specification id
        int specificationId = ApiResponseHelper.getFormIntValue(entity, 0);
        // Item 0 carries the specification id. A negative value ends the request before anything
        // is read from storage.
        if (specificationId < 0) {
            return ApiResponseHelper.errorResponseWithMessage("Couldn't retrieve specification id");
        }

        // retrieve current specification coverage criteria
        specificationCoverageCriteria = ApiResponseHelper.getFormIntValue(entity, 6);
        // Item 6 holds the requested coverage, which drives the two coverage rules below.
        if (specificationCoverageCriteria < 0) {
            return ApiResponseHelper.errorResponseWithMessage("Couldn't retrieve specification coverage");
        }

        // retrieve the specification
        response = getSpecificationById(session, specificationId + "", "false");

        // retrieve all name-value pairs from the saved specification
        Hashtable htNameValueOld = ApiResponseHelper.buildNameValueTable(response);
        // The old values come from this class's getSpecificationById reply for the current form.
        // Old and new pass through the same table builders, so they compare key by key, and the
        // keys are localized labels.
        if (htNameValueOld == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old names and values");
        }

        // retrieve and record Custom Fields, identifying the files with IDs (attachments)
        Hashtable htCFOldGeneric = ApiResponseHelper.buildCustomFieldTable(response);
        // The generic custom-field table is kept only for the change log; the typed tables below
        // are the ones compared.
        if (htCFOldGeneric == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields names and values");
        }
        // retrieve and record Custom Fields integer
        Hashtable htCFOldInt = ApiResponseHelper.buildCustomFieldTableByType(response, "integer");
        // There is one typed table for each custom-field type: integer, string, boolean, html,
        // string_choice, date, user and usergroup. Any null table ends the request.
        if (htCFOldInt == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields integer names and values");
        }
        // retrieve and record Custom Fields string
        Hashtable htCFOldString = ApiResponseHelper.buildCustomFieldTableByType(response, "string");
        if (htCFOldString == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields string names and values");
        }
        // retrieve and record Custom Fields boolean
        Hashtable htCFOldBool = ApiResponseHelper.buildCustomFieldTableByType(response, "boolean");
        if (htCFOldBool == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields boolean names and values");
        }
        // retrieve and record Custom Fields html
        Hashtable htCFOldHtml = ApiResponseHelper.buildCustomFieldTableByType(response, "html");
        if (htCFOldHtml == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields html names and values");
        }
        // retrieve and record Custom Fields string_choice
        Hashtable htCFOldStringChoice = ApiResponseHelper.buildCustomFieldTableByType(response, "string_choice");
        if (htCFOldStringChoice == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields string_choice names and values");
        }
        // retrieve and record Custom Fields date
        Hashtable htCFOldDate = ApiResponseHelper.buildCustomFieldTableByType(response, "date");
        if (htCFOldDate == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields date names and values");
        }
        // retrieve and record Custom Fields user
        Hashtable htCFOldUser = ApiResponseHelper.buildCustomFieldTableByType(response, "user");
        if (htCFOldUser == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields user names and values");
        }
        // retrieve and record Custom Fields usergroup
        Hashtable htCFOldUserGroup = ApiResponseHelper.buildCustomFieldTableByType(response, "usergroup");
        if (htCFOldUserGroup == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in old custom fields usergroup names and values");
        }


        // retrieve all name-value pairs from the new specification
        Hashtable htNameValueNew = ApiResponseHelper.buildNameValueTable(entity);
        // The request body is parsed with the same builders, so a format problem in the new data
        // is reported before anything is written.
        if (htNameValueNew == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new names and values");
        }

        // retrieve and record Custom Fields, identifying the files with IDs (attachments)
        Hashtable htCFNewGeneric = ApiResponseHelper.buildCustomFieldTable(entity);
        // A null generic table for the new data is reported as a type/value mismatch in the custom
        // fields.
        if (htCFNewGeneric == null) {
            return ApiResponseHelper.errorResponseWithMessage("At least one of the custom fields has a type and a value which are incompatible");
        }
        // retrieve and record Custom Fields integer
        Hashtable htCFNewInt = ApiResponseHelper.buildCustomFieldTableByType(entity, "integer");
        if (htCFNewInt == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new custom fields integer names and values");
        }
        // retrieve and record Custom Fields string
        Hashtable htCFNewString = ApiResponseHelper.buildCustomFieldTableByType(entity, "string");
        if (htCFNewString == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new custom fields string names and values");
        }
        // retrieve and record Custom Fields boolean
        Hashtable htCFNewBool = ApiResponseHelper.buildCustomFieldTableByType(entity, "boolean");
        if (htCFNewBool == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new custom fields boolean names and values");
        }
        // retrieve and record Custom Fields html
        Hashtable htCFNewHtml = ApiResponseHelper.buildCustomFieldTableByType(entity, "html");
        if (htCFNewHtml == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new custom fields html names and values");
        }
        // retrieve and record Custom Fields string_choice
        Hashtable htCFNewStringChoice = ApiResponseHelper.buildCustomFieldTableByType(entity, "string_choice");
        if (htCFNewStringChoice == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new custom fields string_choice names and values");
        }
        // retrieve and record Custom Fields date
        Hashtable htCFNewDate = ApiResponseHelper.buildCustomFieldTableByType(entity, "date");
        if (htCFNewDate == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new custom fields date names and values");
        }
        // retrieve and record Custom Fields user
        Hashtable htCFNewUser = ApiResponseHelper.buildCustomFieldTableByType(entity, "user");
        if (htCFNewUser == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new custom fields user names and values");
        }
        // retrieve and record Custom Fields usergroup
        Hashtable htCFNewUserGroup = ApiResponseHelper.buildCustomFieldTableByType(entity, "usergroup");
        if (htCFNewUserGroup == null) {
            return ApiResponseHelper.errorResponseWithMessage("Wrong format in new custom fields usergroup names and values");
        }

        // coverage currently stored
        String coverageOld = DataAccess.getSpecificationReader().getCoverageValue(specificationId + "");
        // The coverage field is addressed by its localized label, the same key the name-value
        // tables use.
        String fieldName = localization.getTerm("label.Coverage_by_tests");
        // finalCoverage starts as the requested value and may be overridden by the two rules
        // below. It is written into the new version and returned in the reply.
        int finalCoverage = specificationCoverageCriteria;

        // initial coverage is 0% => can only stay 0%
        if (coverageOld.equals("0") && specificationCoverageCriteria > 0) {
            // Rule: a stored coverage of "0" stays 0. Example: stored "0" and requested 50, so the
            // new table and finalCoverage become 0 and a warning is set.
            warningTitle = localization.getTerm("warning.content.Coverage_can_only_be_null");
            warningContent = localization.getTerm("warning.resolution.Coverage_set_to_0");
            htNameValueNew.put(fieldName, "0");
            finalCoverage = 0;
            coverageWarningNeeded = true;
        }

        // initial coverage is > 0% => can only stay > 0%
        if (!coverageOld.equals("0") && specificationCoverageCriteria == 0) {
            // Rule: a non-zero stored coverage cannot drop to 0. Example: stored "30" and
            // requested 0, so 100 is stored instead and the warning cites 30.
            warningTitle = localization.getTerm("warning.content.Coverage_cannot_be_null", coverageOld);
            warningContent = localization.getTerm("warning.resolution.Coverage_set_to_100");
            htNameValueNew.put(fieldName, "100");
            finalCoverage = 100;
            coverageWarningNeeded = true;
        }

        // was there a name change? If yes, rename the specification
        String oldSpecificationName = ApiResponseHelper.getFormStringValue(response, 2);
        String newSpecificationName = ApiResponseHelper.getFormStringValue(entity, 2);
        // A rename is applied on its own, before any new version is written, and it counts as a
        // change for the lifecycle update notice.
        if (!oldSpecificationName.equals(newSpecificationName)) {
            linkChanged = true;
            modifySpecContentAction = DataAccess.getSpecificationTableEngine().updateSpecificationName(
                    specificationId + "", ApiResponseHelper.getFormStringValue(entity, 2));
            if (modifySpecContentAction < 0) {
                return ApiResponseHelper.resultResponse(modifySpecContentAction, "Couldn't rename the specification");
            }
        }

        // if there is at least another change...
        int versionNumber = 1;
        // A new version is written only when a name-value or any typed custom-field table differs;
        // the generic table plays no part in this test.
        if (!ApiResponseHelper.sameStringTable(htNameValueOld, htNameValueNew)
                || !ApiResponseHelper.sameIntKeyTable(htCFOldInt, htCFNewInt)
                || !ApiResponseHelper.sameIntKeyTable(htCFOldString, htCFNewString)
                || !ApiResponseHelper.sameIntKeyTable(htCFOldBool, htCFNewBool)
                || !ApiResponseHelper.sameIntKeyTable(htCFOldHtml, htCFNewHtml)
                || !ApiResponseHelper.sameIntKeyTable(htCFOldStringChoice, htCFNewStringChoice)
                || !ApiResponseHelper.sameIntKeyTable(htCFOldDate, htCFNewDate)
                || !ApiResponseHelper.sameIntKeyTable(htCFOldUser, htCFNewUser)
                || !ApiResponseHelper.sameIntKeyTable(htCFOldUserGroup, htCFNewUserGroup)) {

            // retrieve the version number of the item we want to create
            try {
                // The reader's version number is parsed. If it is not a number, the default 1
                // stays, and the new version is numbered 2.
                versionNumber = Integer.parseInt(DataAccess.getSpecificationReader().getVersionNumber(specificationId + ""));
            } catch (NumberFormatException e) {
            }

            // smart info
            String smartS = "0";
            String smartM = "0";
            String smartA = "0";
            String smartR = "0";
            String smartT = "0";

            // invest info
            String investI = "0";
            String investN = "0";
            String investV = "0";
            String investE = "0";
            String investS = "0";
            String investT = "0";

            // score
            int specificationSmart = 0;
            int specificationInvest = 0;
            // Only the configured scoring type is read from the body. The other set stays at "0"
            // with score 0 in the new version.
            if (AppContext.options.specificationScoringType.equals("SMART")) {
                specificationSmart = ApiResponseHelper.getFormIntValue(entity, 10);
                String response_2 = ApiResponseHelper.getFormParameters(entity, 10);
                if (response_2 != null) {
                    // The SMART parameters need five ';' parts, for example "1;1;0;1;1".
                    String[] smartArray = response_2.split(";");
                    smartS = smartArray[0];
                    smartM = smartArray[1];
                    smartA = smartArray[2];
                    smartR = smartArray[3];
                    smartT = smartArray[4];
                }
            } else if (AppContext.options.specificationScoringType.equals("INVEST")) {
                specificationInvest = ApiResponseHelper.getFormIntValue(entity, 11);
                String response_2 = ApiResponseHelper.getFormParameters(entity, 11);
                if (response_2 != null) {
                    // The INVEST parameters need six ';' parts.
                    String[] investArray = response_2.split(";");
                    investI = investArray[0];
                    investN = investArray[1];
                    investV = investArray[2];
                    investE = investArray[3];
                    investS = investArray[4];
                    investT = investArray[5];
                }
            }

            // create a new version (content)
            int specVer = DataAccess.getSpecificationWriter().insertSpecificationVersion(
                    specificationId + "",
                    ApiResponseHelper.hasFormBooleanValue(entity, 1) ? "1" : "0",
                    ApiResponseHelper.getFormItemContent(entity, 3),
                    ApiResponseHelper.getFormIntValue(entity, 5) + "",
                    ApiResponseHelper.getFormIntValue(entity, 4) + "",
                    smartS, smartM, smartA, smartR, smartT, // smart
                    specificationSmart + "",
                    investI, investN, investV, investE, investS, investT, // invest
                    specificationInvest + "",
                    (versionNumber + 1) + "",
                    finalCoverage + ""
            );
            // The insert above takes frozen "1" or "0" from item 1, the content of item 3, items 5
            // and 4, both score sets, versionNumber + 1 and finalCoverage. A negative result ends
            // the request, and any rename already applied stays.
            if (specVer < 0) {
                return ApiResponseHelper.resultResponse(modifySpecContentAction, "Couldn't add a new version on the specification");
            }

            // trace the new version of the specification
            linkChanged = true;

            // associate the new version to LATEST
            int specLatVer = DataAccess.getSpecificationWriter().associateLatest(specificationId + "", specVer + "");
            // The new version becomes LATEST only after it was inserted. A non-positive result
            // ends the request.
            if (specLatVer <= 0) {
                return ApiResponseHelper.resultResponse(modifySpecContentAction, "Couldn't associate LATEST");
            }

            // Mentions are validated against the new version id, after that version is already
            // LATEST.
            response = MentionParser.validateMentions(entity, specVer + "", false);
            if (response != null) {
                return response;
            }

            // trace the differences
            int fieldChangesAction = MentionParser.saveFieldChanges(
                    htNameValueOld, htNameValueNew,
                    CCalendarUtils.getTimezonedInstance(),
                    "5",
                    specificationId + "",
                    session.getAttribute("user_id") + "",
                    (CLocalization) session.getAttribute("localization"));

            // Field-level differences are logged with the session user and localization. A
            // negative result ends the request.
            if (fieldChangesAction < 0) {
                return ApiResponseHelper.resultResponse(fieldChangesAction, "Couldn't insert changes on the specification");
            }

            // trace custom fields changes
            modifySpecContentAction = MentionParser.saveCustomFieldChanges(
                    htCFOldGeneric, htCFNewGeneric,
                    CCalendarUtils.getTimezonedInstance(),
                    "5",
                    specificationId + "",
                    session.getAttribute("user_id") + "");

            // Custom-field differences are logged from the generic tables. This result is the
            // number shown in the reply message.
            if (modifySpecContentAction < 0) {
                return ApiResponseHelper.resultResponse(modifySpecContentAction, "Couldn't insert changes on the specification");
            }
        }

        boolean downgradeStatusSet = false;
        // The status is taken by its localized label from both tables. The previous status must be
        // present, because equals is called on it.
        String specificationPreviousStatus = (String) htNameValueOld.get(localization.getTerm("label.Status"));
        String specificationNewStatus = (String) htNameValueNew.get(localization.getTerm("label.Status"));
        // Downgrade notice conditions: the old status matches the name of status 30, the new
        // status differs, lifecycle is enabled and the downgrade policy is on. When no version was
        // written, versionNumber is still 1, so 2 is passed.
        if (specificationPreviousStatus.equals(CoverageStatusHelper.getStatusName((short) 30, localization))
                && !specificationNewStatus.equals(CoverageStatusHelper.getStatusName((short) 30, localization))
                && AppContext.options.isSpecificationInLifecycleEnabled()
                && AppContext.options.downgradePolicySpecImpactTestEnabled) {
            LifecycleImpactNotifier.notifyImpact(specificationId, versionNumber + 1,
                    AppContext.options.downgradePolicyTestStatusUpdatedTo,
                    "label.downgrade.change",
                    "label.downgrade.message",
                    "label.message_no_impact",
                    session.getAttribute("user_id") + "",
                    localization,
                    session.getAttribute("timetag_id") + "");
            downgradeStatusSet = true;
        }

        // The update notice is sent only when no downgrade notice was sent, something changed (a
        // rename or a new version) and the status itself is unchanged.
        if (AppContext.options.isSpecificationInLifecycleEnabled()
                && AppContext.options.updatePolicySpecImpactTestEnabled
                && !downgradeStatusSet
                && linkChanged
                && specificationPreviousStatus.equals(specificationNewStatus)) {

            LifecycleImpactNotifier.notifyImpact(specificationId, versionNumber + 1,
                    AppContext.options.updatePolicyTestStatusUpdatedTo,
                    "label.update.change",
                    "label.update.message",
                    "label.message_no_impact",
                    session.getAttribute("user_id") + "",
                    localization,
                    session.getAttribute("timetag_id") + "");
        }

        // The trigger receives the changed fields computed by MentionParser.diffFields. A failure
        // result is only traced.
        if (AppContext.trigger != null) {
            CTraceUtils.trace((short) 3, AppContext.traceName, true, "[panel crt case]  ",
                    "starting trigger " + AppContext.triggerName + " - onSpecificationUpdated()...");

            Vector updateParameters = MentionParser.diffFields(htNameValueOld, htNameValueNew);
            if (AppContext.trigger.onSpecificationUpdated(specificationId, updateParameters).getResult() != 1) {
                CTraceUtils.trace((short) 1, AppContext.traceName, true, "[main          ]  ",
                        "trigger.onSpecificationUpdated() returned a failure!");
            }
        }

        // The message is "coverage corrected automatically: N" when a coverage rule applied and ":
        // N" otherwise, where N is modifySpecContentAction; with no rename and no new version it
        // reads ": -1". The coverage, title and content keys always appear.
        return "{\"result\":\"success\",\"message\":\"" + (coverageWarningNeeded ? CTextUtils.escapeJsonValue("coverage corrected automatically") : "") + ": " + modifySpecContentAction + "\",\"coverage\":" + finalCoverage + ",\"title\":\"" + CTextUtils.escapeJsonValue(warningTitle) + "\",\"content\":\"" + CTextUtils.escapeJsonValue(warningContent) + "\"}";

    }

    /**
     * Starts asynchronous scoring on the node given by a validated node type and id, using the
     * same long-task registration as the generation starters.
     */
    public static String startAiScoreSpecifications(HttpSession session, HttpServletRequest request,
            String specificationFolderId, String contextId) {
        
        String response;

        // specificationFolderId carries the node type and contextId the node id, as the validation
        // names show.
        response = ApiResponseHelper.validateNodeType("nodeType", specificationFolderId);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.validateIntParam("nodeId", contextId);
        if (response != null) {
            return response;
        }

        // Check user right
        response = ApiResponseHelper.checkActionRight(session, 504);
        // Right 504 is required, the same right that guards updateSpecification.
        if (response != null) {
            return response;
        }

        CLocalization localization = (CLocalization) session.getAttribute("localization");
        String userId = session.getAttribute("user_id") + "";
        // The node type is parsed after validation and used as both the source and the target node
        // type of the task.
        short nodeType = Short.parseShort(specificationFolderId);

        // Create the long task
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ASYNCHRONOUS TASK");
        String longTaskId = UUID.randomUUID().toString();
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  new longTaskId = " + longTaskId);

        // Source and target of the task are the same node: tree code 5, nodeType, then the node
        // id.
        LongTask longTask = new LongTask(
                longTaskId,
                "aiScoreSpecifications",
                localization.getTerm("longtask.Score_specifications_ai"),
                (short) 5,
                nodeType,
                Integer.parseInt(contextId),
                (short) 5,
                nodeType,
                Integer.parseInt(contextId)
        );

        AppContext.longTasks.put(longTaskId, longTask);
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  longTasks = " + AppContext.longTasks);

        // The request id is mapped to the task, then an ExportSpecificationsTask carrying the node
        // type, node id, localization and user id is submitted to the executor.
        String requestId = request.getHeader("X-Request-ID");
        AppContext.idempotencyStore.put(requestId, longTaskId);
        CTraceUtils.trace((short) 4,
                AppContext.traceName, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  idempotencyStore = " + AppContext.idempotencyStore);

        // Score the specifications asynchronously to the client call
        AppContext.executor.submit(new ExportSpecificationsTask(longTask,
                nodeType,
                session,
                contextId, localization, userId));

        // Build up execution response
        return ApiResponseHelper.longTaskIdJson(longTaskId);
    }

    /**
     * Writes a new specification version that changes only the SMART scores, carrying the other
     * fields over from the current form; returns 1 on success and -1 on any failure.
     */
    public static int updateSmartScoring(HttpSession session, int specificationId,
            short smartInfoS, short smartInfoM, short smartInfoA, short smartInfoR, short smartInfoT,
            int newScore) {

        CTraceUtils.trace((short) 3, AppContext.traceName, true, "{COMMON        }  ", "updating smart scoring on " + specificationId + "...");

        String scoreChanges = "";

        Node specXml;
        String specFrozen;
        String specDescription;
        String specCriteria;
        String specType;
        String specCoverage;

        // open the stream for the specification
        CLocalization localization = (CLocalization) session.getAttribute("localization");
        // The current (non-frozen) form at the session timetag supplies every value copied into
        // the new version.
        specXml = DataAccess.getSpecificationReader().getSpecificationXml(
                specificationId + "", false, localization,
                session.getAttribute("timetag_id") + "");

        if (specXml == null) {
            return -1;
        }

        // Any exception from reading the form, parsing the old score or the writes is caught below
        // and turns into -1.
        try {

            // Carried over unchanged: item 1 frozen flag, item 3 description, item 5 criteria,
            // item 4 type and item 6 coverage.
            specFrozen = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='1']/@value").getNodeValue();

            specDescription = CXmlDocumentFactory.getNodeTextOrCDataContent(
                    specXml, "/form/formItem[@id='3']");

            specCriteria = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='5']/@value").getNodeValue();

            specType = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='4']/@value").getNodeValue();

            specCoverage = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='6']/@value").getNodeValue();

            // the INVEST part of the new version is reset
            String szInvestScore = "0";
            // The new version clears the INVEST parts and score, because this method writes SMART
            // values only.
            String szInvestI = "0";
            String szInvestN = "0";
            String szInvestV = "0";
            String szInvestE = "0";
            String szInvestS = "0";
            String szInvestT = "0";

            // The old score in item 10 must parse as an integer. The old and new scores become
            // labels for the change-log text "old --> new".
            String oldScore = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='10']/@value").getNodeValue();

            scoreChanges = ScoringLabelHelper.getSmartLabel(
                    Integer.parseInt(oldScore), localization)
                    + " --> "
                    + ScoringLabelHelper.getSmartLabel(newScore, localization);

            // retrieve the version number of the item we want to create
            int versionNumber = 1;
            try {
                // An unparsable version number leaves 1, so the new version is numbered 2.
                versionNumber = Integer.parseInt(DataAccess.getSpecificationReader().getVersionNumber(specificationId + ""));
            } catch (NumberFormatException e) {
            }

            // create a new version (content)
            int newVer = DataAccess.getSpecificationWriter().insertSpecificationVersion(
                    specificationId + "",
                    specFrozen,
                    specDescription,
                    specCriteria,
                    specType,
                    smartInfoS + "", // new data
                    smartInfoM + "", // new data
                    smartInfoA + "", // new data
                    smartInfoR + "", // new data
                    smartInfoT + "", // new data
                    newScore + "",
                    szInvestI, szInvestN, szInvestV, szInvestE, szInvestS, szInvestT,
                    szInvestScore,
                    (versionNumber + 1) + "",
                    specCoverage);

            // A non-positive version id aborts before links or LATEST are touched.
            if (newVer <= 0) {
                return -1;
            }

            // copy links and tests
            int specVer = SpecificationCopier.linkSpecificationVersion(
                    (short) 5,
                    DataAccess.getSpecificationReader().getSpecificationParentId(specificationId + ""),
                    newVer + "");

            // The links are copied from the specification's parent id onto the new version just
            // above. Only a negative result aborts; zero passes.
            if (specVer < 0) {
                return -1;
            }

            // associate the new version to LATEST
            int specLatVer = DataAccess.getSpecificationWriter().associateLatest(specificationId + "", newVer + "");
            // LATEST moves to the new version only after the links are in place.
            if (specLatVer <= 0) {
                return -1;
            }

            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            // Change-log code "76" records the label change under the session user.
            DataAccess.getSpecificationWriter().insertChangeLog(
                    "5",
                    specificationId + "",
                    CCalendarUtils.calendarToString(calendar),
                    session.getAttribute("user_id") + "",
                    "76",
                    scoreChanges);

            // everything OK (links + tests)
            return 1;

        } catch (Exception e) {
            // The stack trace goes to standard error; callers only see -1.
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Mirrors updateSmartScoring for INVEST: reads item 11 as the old score, clears the SMART
     * parts, logs with code "77" and returns 1 or -1.
     */
    public static int updateInvestScoring(HttpSession session, int specificationId,
            short scoreInvestI, short scoreInvestN, short scoreInvestV, short scoreInvestE, short scoreInvestS, short scoreInvestT,
            int newScore) {

        CTraceUtils.trace((short) 3, AppContext.traceName, true, "{COMMON        }  ", "updating invest scoring on " + specificationId + "...");

        String scoreChanges = "";

        Node specXml;
        String specFrozen;
        String specDescription;
        String specCriteria;
        String specType;
        String specCoverage;

        // open the stream for the specification
        CLocalization localization = (CLocalization) session.getAttribute("localization");
        // The source form is the same current form read by updateSmartScoring.
        specXml = DataAccess.getSpecificationReader().getSpecificationXml(
                specificationId + "", false, localization,
                session.getAttribute("timetag_id") + "");

        if (specXml == null) {
            return -1;
        }

        try {

            specFrozen = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='1']/@value").getNodeValue();

            specDescription = CXmlDocumentFactory.getNodeTextOrCDataContent(
                    specXml, "/form/formItem[@id='3']");

            specCriteria = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='5']/@value").getNodeValue();

            specType = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='4']/@value").getNodeValue();

            specCoverage = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='6']/@value").getNodeValue();

            // the S.M.A.R.T part of the new version is reset
            String szSmartScore = "0";
            // The SMART parts and score are cleared in the new version, because this method writes
            // INVEST values only.
            String szSmartS = "0";
            String szSmartM = "0";
            String szSmartA = "0";
            String szSmartR = "0";
            String szSmartT = "0";

            // Item 11 holds the old INVEST score and must parse as an integer.
            String oldScore = CXmlDocumentFactory.getNodeFromXPath(
                    specXml, "/form/formItem[@id='11']/@value").getNodeValue();

            scoreChanges = ScoringLabelHelper.getInvestLabel(
                    Integer.parseInt(oldScore), localization)
                    + " --> "
                    + ScoringLabelHelper.getInvestLabel(newScore, localization);

            // retrieve the version number of the item we want to create
            int versionNumber = 1;
            try {
                // An unparsable version number leaves 1, so the new version is numbered 2.
                versionNumber = Integer.parseInt(DataAccess.getSpecificationReader().getVersionNumber(specificationId + ""));
            } catch (NumberFormatException e) {
            }

            // create a new version (content)
            int newVer = DataAccess.getSpecificationWriter().insertSpecificationVersion(
                    specificationId + "",
                    specFrozen,
                    specDescription,
                    specCriteria,
                    specType,
                    szSmartS, szSmartM, szSmartA, szSmartR, szSmartT, // smart info
                    szSmartScore,
                    scoreInvestI + "", // new data
                    scoreInvestN + "", // new data
                    scoreInvestV + "", // new data
                    scoreInvestE + "", // new data
                    scoreInvestS + "", // new data
                    scoreInvestT + "", // new data
                    newScore + "",
                    (versionNumber + 1) + "",
                    specCoverage);

            if (newVer <= 0) {
                return -1;
            }

            // copy links and tests
            int specVer = SpecificationCopier.linkSpecificationVersion(
                    (short) 5,
                    DataAccess.getSpecificationReader().getSpecificationParentId(specificationId + ""),
                    newVer + "");

            // The links are copied onto the new version as in updateSmartScoring; only a negative
            // result aborts.
            if (specVer < 0) {
                return -1;
            }

            // associate the new version to LATEST
            int specLatVer = DataAccess.getSpecificationWriter().associateLatest(specificationId + "", newVer + "");
            if (specLatVer <= 0) {
                return -1;
            }

            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            // Change-log code "77" records the INVEST label change.
            DataAccess.getSpecificationWriter().insertChangeLog(
                    "5",
                    specificationId + "",
                    CCalendarUtils.calendarToString(calendar),
                    session.getAttribute("user_id") + "",
                    "77",
                    scoreChanges);

            // everything OK (links + tests)
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Validates the id, field type, field id and value, then writes one custom field through the
     * writer that matches the field type.
     */
    public static String updateCustomField(HttpSession session, String specificationId, String fieldType,
            String customFieldId, String value) {
        String response = "";
        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.validateCustomFieldType("customFieldType", fieldType);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.validateIntParam("customFieldId", customFieldId);
        if (response != null) {
            return response;
        }
        // The value only has to be non-null, so an empty string passes.
        response = ApiResponseHelper.validateNotNullParam("customFieldValue", value);
        if (response != null) {
            return response;
        }
        // Right 504 is checked last, after all parameter checks.
        response = ApiResponseHelper.checkActionRight(session, 504);
        if (response != null) {
            return response;
        }

        int updateCustomFieldAction = -1;

        // Custom fields are written against the parent id looked up from the specification id, not
        // against the specification id itself.
        String parentId = DataAccess.getSpecificationReader().getSpecificationParentId(specificationId);

        // user and usergroup fields go through their own writer, and every other type uses the
        // generic one. Both receive false as the last argument.
        if (fieldType.equals("user") || fieldType.equals("usergroup")) {
            updateCustomFieldAction = DataAccess.getSpecificationWriter().updateCustomFieldUserValue(
                    fieldType,
                    Integer.parseInt(customFieldId),
                    parentId,
                    value,
                    false);
        } else {
            updateCustomFieldAction = DataAccess.getSpecificationWriter().updateCustomFieldValue(
                    fieldType,
                    Integer.parseInt(customFieldId),
                    parentId,
                    value,
                    false);
        }

        // The writer's code becomes the reply.
        return ApiResponseHelper.resultResponseByCode(updateCustomFieldAction);
    }

    /**
     * Copies each listed specification at its paired version into the folder pasteAs and returns
     * the new ids in input order.
     */
    public static String copySpecifications(HttpSession session, String rawSpecificationIds,
            String rawSpecificationVersions, String pasteAs) {

        String response = "";

        Vector specificationIds = CConversionUtils.delimitedStringToStringVector(rawSpecificationIds, ",");
        // Versions are split with an extra true flag, unlike the ids. The two lists are paired by
        // position.
        Vector specificationVersions = CConversionUtils.delimitedStringToStringVector(rawSpecificationVersions, ",", true);

        // validateIdVersionLists checks both lists together under the "specification" label.
        response = ApiResponseHelper.validateIdVersionLists("specification", specificationIds, specificationVersions);
        if (response != null) {
            return response;
        }

        // pasteAs is validated under the name "parentFolderId" and is the destination folder of
        // every copy.
        response = ApiResponseHelper.validateIntParam("parentFolderId", pasteAs);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.checkActionRight(session, 502);
        if (response != null) {
            return response;
        }

        int specificationId = 0;
        String version = null;
        Vector contextIds = new Vector();

        // Copies run one at a time. The first non-positive result ends the request with its code,
        // and the copies already made stay.
        for (int i = 0; i < specificationIds.size(); i++) {
            specificationId = Integer.parseInt((String) specificationIds.get(i));
            version = (String) specificationVersions.get(i);
            CTraceUtils.trace((short) 2, AppContext.traceName, true, "{STANDARD      }  ", "copying specification " + specificationId + " " + version + "...");

            // The fixed 5 and 3 and the two true flags are passed for every copy. A positive
            // result is the id of the new item.
            int copyPasteAction = SpecificationCopier.copySpecification(
                    session,
                    (short) 5,
                    specificationId,
                    version,
                    (short) 3,
                    Integer.parseInt(pasteAs),
                    true,
                    true);

            if (copyPasteAction <= 0) {
                return ApiResponseHelper.resultResponseByCode(copyPasteAction);
            } else {
                contextIds.add(Integer.valueOf(copyPasteAction));
            }

        }

        // The reply lists the new ids in the order the source ids were given.
        return ApiResponseHelper.idsResponse(contextIds);
    }

    /**
     * Sets the lifecycle state for the ids in the body against the specification in contextId,
     * then logs the id list with code "33".
     */
    public static String setSpecificationLifecycle(HttpSession session, HttpServletRequest request, String contextId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", contextId);
        if (response != null) {
            return response;
        }
        response = ApiResponseHelper.checkActionRight(session, 513);
        if (response != null) {
            return response;
        }
        // The option is checked after validation and the right check, so a user without right 513
        // gets the right error even where the feature is off.
        if (!AppContext.options.isSpecificationInLifecycleEnabled()) {
            return ApiResponseHelper.resultResponse(-1, "operation not available (specifications are not enabled on this server)!");
        }

        String entity = ApiResponseHelper.readRequestBody(request);
        // The body is parsed into the id list that is both written and logged.
        Vector contextIds = ApiResponseHelper.parseIdList(entity);

        int setLifecycleAction = DataAccess.getSpecificationWriter().setLifecycleState(contextIds, contextId);

        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        // The change-log row is written whatever setLifecycleState returned; its text is the
        // formatted id list.
        DataAccess.getSpecificationWriter().insertChangeLog(
                "5",
                contextId + "",
                CCalendarUtils.calendarToString(calendar),
                session.getAttribute("user_id") + "",
                "33",
                new IdListFormatter((short) 5,
                        contextIds).format());
        return ApiResponseHelper.resultResponseByCode(setLifecycleAction);
    }

    /**
     * Replaces the linked items of a specification with the ids in the body, updates the connector
     * status of added and removed items, and records the change.
     */
    public static String updateSpecificationLinks(HttpSession session, HttpServletRequest request,
            String connectorIndex, String specificationId) {

        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.checkActionRight(session, 506);
        if (response != null) {
            return response;
        }

        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // Without a connector index, connector 0 is used.
        short ciIndex = 0;

        if (connectorIndex != null && connectorIndex.trim().length() > 0) {
            response = ApiResponseHelper.validateIntParam("connectorIndex", connectorIndex);
            if (response != null) {
                return response;
            }
            // The index is parsed as a short after integer validation and then indexes
            // AppContext.connectorEnabled.
            ciIndex = Short.parseShort(connectorIndex);
        }

        if (!AppContext.options.isSpecificationInLifecycleEnabled()) {
            return ApiResponseHelper.resultResponse(-1, "operation not available (specifications are not enabled on this server)!");
        }

        // The current links, read with codes 5 and 4, are the baseline for the add and remove
        // differences.
        Vector originalIds = ServerApiClient.getLinkedIds(session,
                (short) 5,
                (short) 4,
                specificationId);

        // Read updated data sent from client (explicitly)
        Vector updatedIds = ServerApiClient.readIds(request);

        // set up Vectors for add and remove
        Vector idsToAdd = ServerApiClient.diffAdd(originalIds, updatedIds);
        // Both differences come from the same pair of lists and feed both the connector updates
        // and the change record.
        Vector idsToRemove = ServerApiClient.diffRemove(originalIds, updatedIds);

        // The connector index is set on this specification's rows of table_req_spec before the new
        // links are written.
        DataAccess.getRelationEngine().setConnectorIndex(
                "conn_index", ciIndex + "", "table_req_spec", "specification_id", specificationId);

        // The full new id list is written in one call. Its code becomes the reply, whatever the
        // connector updates do.
        int updateLinksAction = DataAccess.getSpecificationWriter().updateSpecificationRequirements(
                ciIndex, updatedIds, specificationId);

        // if the connector is enabled, update the connector status of the linked items
        if (AppContext.connectorEnabled[ciIndex] == 1) {
            // When the connector flag is 1, each newly linked item gets its connector status
            // switched on.
            for (Integer id : (Vector<Integer>) idsToAdd) {
                ConnectorRegistry.updateConnectorStatus(id.intValue(), true, localization,
                        session.getAttribute("timetag_id") + "");
            }
            for (Integer id : (Vector<Integer>) idsToRemove) {
                int removedId = id;

                // The count comes back as text. Only an exact "0" switches the removed item's
                // connector status off.
                String countSpecificationRequirements = DataAccess.getSpecificationReader().getSpecificationStatusCount(removedId + "");

                // If the element to remove is not linked anymore to a specification => turn off its 'connector' flag
                if (countSpecificationRequirements.equals("0")) {
                    ConnectorRegistry.updateConnectorStatus(removedId, false, localization,
                            session.getAttribute("timetag_id") + "");
                }
            }

        }

        // record changes explicitly
        ServerApiClient.recordUpdate(session, localization,
                (short) 5,
                specificationId,
                (short) 4,
                updatedIds,
                idsToAdd,
                idsToRemove,
                (short) -1,
                ciIndex);

        // The reply reflects the link write only.
        return ApiResponseHelper.resultResponseByCode(updateLinksAction);
    }

    /**
     * Replaces the tests linked to a specification, recomputes its coverage status and records the
     * change.
     */
    public static String setCoverageFromTests(HttpSession session, HttpServletRequest request, String contextId) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", contextId);
        if (response != null) {
            return response;
        }

        // Right 508 guards the test links.
        response = ApiResponseHelper.checkActionRight(session, 508);
        if (response != null) {
            return response;
        }

        CLocalization localization = (CLocalization) session.getAttribute("localization");

        if (!AppContext.options.isSpecificationInLifecycleEnabled()) {
            return ApiResponseHelper.resultResponse(-1, "operation not available (specifications are not enabled on this server)!");
        }

        // The current links, read with codes 5 and 6, are the baseline for the differences.
        Vector originalIds = ServerApiClient.getLinkedIds(session,
                (short) 5,
                (short) 6,
                contextId);

        // Read updated data sent from client (explicitly)
        Vector updatedIds = ServerApiClient.readIds(request);

        // set up Vectors for add and remove
        Vector idsToAdd = ServerApiClient.diffAdd(originalIds, updatedIds);
        Vector idsToRemove = ServerApiClient.diffRemove(originalIds, updatedIds);

        // nbT is the writer's result: non-negative on success, negative on failure.
        int nbT = DataAccess.getSpecificationWriter().updateSpecificationTests(
                updatedIds, contextId);

        // The coverage status depends on whether any test id remains in the new list. It is
        // computed even when the write failed.
        short coverage = CoverageStatusHelper.getCoverageStatus(Integer.parseInt(contextId),
                updatedIds.size() > 0, localization,
                session.getAttribute("timetag_id") + "");

        // record changes explicitly
        ServerApiClient.recordUpdate(session, localization,
                (short) 5,
                contextId,
                (short) 6,
                updatedIds,
                idsToAdd,
                idsToRemove,
                (short) -1, (short) -1);

        // Both replies carry coverage and nbT; only the result word depends on the sign of nbT.
        if (nbT >= 0) {
            return "{\"result\":\"success\",\"coverage\":" + coverage + ",\"nbT\":" + nbT + "}";
        } else {
            return "{\"result\":\"failure\",\"coverage\":" + coverage + ",\"nbT\":" + nbT + "}";
        }
    }

    /**
     * Moves each listed specification to the destination folder and logs each move.
     */
    public static String moveSpecifications(HttpSession session, String rawSpecificationIds,
            String destinationFolderId) {
        String response = "";

        Vector specificationIds = CConversionUtils.delimitedStringToStringVector(rawSpecificationIds, ",");

        // The list is validated under the name "specificationId".
        response = ApiResponseHelper.validateIdList("specificationId", specificationIds);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.validateIntParam("destParentFolderId", destinationFolderId);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.checkActionRight(session, 502);
        if (response != null) {
            return response;
        }

        int specificationId = 0;

        // moveAction keeps the code of the last move, and that code becomes the reply.
        int moveAction = -1;
        for (int i = 0; i < specificationIds.size(); i++) {

            specificationId = Integer.parseInt((String) specificationIds.get(i));

            // A negative code stops the loop; earlier moves and their log rows remain.
            moveAction = DataAccess.getSpecificationTableEngine().setParentFolder(
                    specificationId + "",
                    destinationFolderId);

            if (moveAction < 0) {
                return ApiResponseHelper.resultResponseByCode(moveAction);
            }

            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            // Change-log code "90" records the destination folder's label, looked up with node
            // type 3.
            DataAccess.getSpecificationWriter().insertChangeLog(
                    "5",
                    specificationId + "",
                    CCalendarUtils.calendarToString(calendar),
                    session.getAttribute("user_id") + "",
                    "90",
                    NodeTypeNames.getNodeLabel((short) 3, destinationFolderId));
        }

        return ApiResponseHelper.resultResponseByCode(moveAction);
    }

    /**
     * The entity parameter carries the specification id, not a request body.
     */
    public static String freezeSpecification(HttpSession session, String entity) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", entity);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.checkActionRight(session, 503);
        if (response != null) {
            return response;
        }

        // The flag column of table_spec is set to "1" for this id. unfreezeSpecification sets "0"
        // and updateSpecificationField sets "2" through the same call.
        int freezeAction = DataAccess.getSpecificationTableEngine().updateTableFlag(
                "table_spec",
                "specification_id",
                entity,
                "1");

        // The row is logged with code "94" only when the update reports a positive result.
        if (freezeAction > 0) {
            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            DataAccess.getSpecificationWriter().insertChangeLog(
                    "5",
                    entity,
                    CCalendarUtils.calendarToString(calendar),
                    session.getAttribute("user_id") + "",
                    "94",
                    "");
        }

        return ApiResponseHelper.resultResponseByCode(freezeAction);
    }

    public static String unfreezeSpecification(HttpSession session, String entity) {
        String response = "";

        response = ApiResponseHelper.validateIntParam("specificationId", entity);
        if (response != null) {
            return response;
        }

        // Unfreezing requires right 507, which is distinct from the 503 used for freezing.
        response = ApiResponseHelper.checkActionRight(session, 507);
        if (response != null) {
            return response;
        }

        int freezeAction = DataAccess.getSpecificationTableEngine().updateTableFlag(
                "table_spec",
                "specification_id",
                entity,
                "0");

        // The row is logged with code "95" only when the update reports a positive result.
        if (freezeAction > 0) {
            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            DataAccess.getSpecificationWriter().insertChangeLog(
                    "5",
                    entity,
                    CCalendarUtils.calendarToString(calendar),
                    session.getAttribute("user_id") + "",
                    "95",
                    "");
        }

        return ApiResponseHelper.resultResponseByCode(freezeAction);
    }

    public static String updateSpecificationField(HttpSession session, String specificationId, String fieldId, String fieldValue) {
        
        String response;
        
        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // The license check comes first, before validation and rights. Without the license entry,
        // the reply is forbidden whatever the parameters are.
        if (AppContext.licenses.get("ZENRANO_REG") == null) {
            return ApiResponseHelper.forbiddenResponseWithMessage(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.checkActionRight(session, 514);
        if (response != null) {
            return response;
        }

        // The field update is delegated to ServerApiClient with tree code 5, and its reply is
        // returned unchanged.
        response = ServerApiClient.updateSpecificationField(session, (short) 5,
                specificationId, fieldId, fieldValue);

        // Only a success reply leads to setting the table flag to "2" and logging code "96" with
        // the new field value.
        if (ApiResponseHelper.isSuccessJson(response)) {
            int fieldsAction = DataAccess.getSpecificationTableEngine().updateTableFlag(
                    "table_spec",
                    "specification_id",
                    specificationId,
                    "2");

            // A non-positive flag update skips the log row, but the delegate's success reply is
            // still returned.
            if (fieldsAction > 0) {
                Calendar calendar = CCalendarUtils.getTimezonedInstance();
                DataAccess.getSpecificationWriter().insertChangeLog(
                        "5",
                        specificationId,
                        CCalendarUtils.calendarToString(calendar),
                        session.getAttribute("user_id") + "",
                        "96",
                        fieldValue);
            }
        }

        return response;
    }

    public static String getSpecificationFieldValues(HttpSession session, String specificationId) {
        String response = "";

        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // The same license gate applies, then right 514, before the values are fetched through
        // ServerApiClient.
        if (AppContext.licenses.get("ZENRANO_REG") == null) {
            return ApiResponseHelper.forbiddenResponseWithMessage(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }

        response = ApiResponseHelper.validateIntParam("specificationId", specificationId);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.checkActionRight(session, 514);
        if (response != null) {
            return response;
        }

        response = ServerApiClient.getSpecificationFieldValues(session, (short) 5, specificationId);

        return response;
    }

    /**
     * Removal through the recycle bin: delegates with recycleBin set to true.
     */
    public static String removeSpecifications(HttpSession session, String rawSpecificationIds) {
        return removeSpecificationsWithRecord(session, rawSpecificationIds, true);
    }

    /**
     * For each specification: refreshes the connector state of items linked through every
     * connector, drops its test links, optionally moves it to the default folder, and logs each
     * step. The batch stops at the first failed move.
     */
    public static String removeSpecificationsWithRecord(HttpSession session, String rawSpecificationIds, boolean recycleBin) {
        String response = "";

        Vector specificationIds = CConversionUtils.delimitedStringToStringVector(rawSpecificationIds, ",");

        response = ApiResponseHelper.validateIdList("specificationIds", specificationIds);
        if (response != null) {
            return response;
        }

        // Right 551 is required, the same right that guards archiveSpecifications.
        response = ApiResponseHelper.checkActionRight(session, 551);
        if (response != null) {
            return response;
        }

        int specificationId = 0;

        CLocalization localization = (CLocalization) session.getAttribute("localization");

        int moveAction = -1;
        // One calendar serves the whole batch, so every log row of this call carries the same
        // time.
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        for (int i = 0; i < specificationIds.size(); i++) {
            specificationId = Integer.parseInt((String) specificationIds.get(i));

            // The readers take lists, so the single id is wrapped in one.
            Vector contextNodeIds = new Vector();
            contextNodeIds.add(specificationId + "");

            // Every configured connector is visited, enabled or not; only the status updates and
            // log rows below depend on the enabled flag.
            for (int j = 0; j < AppContext.connectors.nbConnectors; j++) {

                // items linked to the specification through this connector
                NodeList connectorNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(
                        CXmlDocumentFactory.createXMLDoc(DataAccess.getSpecificationReader()
                        .getConnectorLinkedIdsXml(j, contextNodeIds)),
                        "//object/@id");

                // Collects the ids of items linked to the specification through connector j,
                // parsed from the @id attributes of the result.
                Vector nodeIds = new Vector();
                for (int k = 0; k < connectorNodeList.getLength(); k++) {
                    nodeIds.add(Integer.valueOf(Integer.parseInt(connectorNodeList.item(k).getNodeValue())));
                }

                // The connector index j is set on this specification's table_req_spec rows, once
                // for each connector in turn.
                DataAccess.getRelationEngine().setConnectorIndex("conn_index", j + "", "table_req_spec",
                        "specification_id", specificationId + "");

                // For each linked item, the items it is still linked to through connector j are
                // read at the session timetag.
                for (int id : (Vector<Integer>) nodeIds) {
                    Vector contextTestIds = new Vector();
                    contextTestIds.add(id + "");

                    NodeList connectorTestNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(
                            CXmlDocumentFactory.createXMLDoc(DataAccess.getSpecificationReader()
                            .getConnectorLinkedItemsXml(j, contextTestIds, session.getAttribute("timetag_id") + "")),
                            "list/object");

                    // The ids come from the id attribute of each list/object node, and each must
                    // parse as an integer.
                    Vector nodeTestIds = new Vector();
                    for (int k = 0; k < connectorTestNodeList.getLength(); k++) {
                        nodeTestIds.add(Integer.valueOf(Integer.parseInt(connectorTestNodeList.item(k).getAttributes().getNamedItem("id").getNodeValue())));
                    }

                    // For an enabled connector, an item with no remaining links has its connector
                    // status turned off. A log row under code "4" records "Connector#j: " followed
                    // by the remaining ids or the localized "None".
                    if (AppContext.connectorEnabled[j] == 1) {
                        if (nodeTestIds.size() == 0) {
                            ConnectorRegistry.updateConnectorStatus(id, false, localization,
                                    session.getAttribute("timetag_id") + "");
                        }

                        DataAccess.getSpecificationWriter().insertChangeLog(
                                "4",
                                id + "",
                                CCalendarUtils.calendarToString(calendar),
                                session.getAttribute("user_id") + "",
                                "20",
                                localization.getTerm("element.Connector") + "#" + j + ": " + (nodeTestIds.size() == 0 ? localization.getTerm("label.None") : new IdListFormatter((short) 5, nodeTestIds).format()));
                    }

                }
            }

            // delete all links with tests
            DataAccess.getRelationEngine().deleteSpecificationTests("table_spec_test",
                    "specification_id", specificationId + "");

            // trace the removal of the tests
            DataAccess.getSpecificationWriter().insertChangeLog(
                    "5",
                    specificationId + "",
                    CCalendarUtils.calendarToString(calendar),
                    session.getAttribute("user_id") + "",
                    "40",
                    localization.getTerm("label.None"));

            // RECYCLE BIN => set the specification out of the parent folder
            if (recycleBin) {
                // With the recycle bin, the specification is moved to AppContext.defaultFolderId.
                // A negative code stops the batch, and earlier specifications stay fully
                // processed.
                moveAction = DataAccess.getSpecificationTableEngine().setParentFolder(
                        specificationId + "",
                        AppContext.defaultFolderId + "");

                if (moveAction < 0) {
                    return ApiResponseHelper.resultResponseByCode(moveAction);
                }
            }

            // removal => trace it!
            DataAccess.getSpecificationWriter().insertChangeLog(
                    "5",
                    specificationId + "",
                    CCalendarUtils.calendarToString(calendar),
                    session.getAttribute("user_id") + "",
                    "110",
                    "");

        }

        // The reply reflects the last move code.
        return ApiResponseHelper.resultResponseByCode(moveAction);
    }

    // REMOVAL = ARCHIVAL !
    public static String archiveSpecifications(HttpSession session, String rawSpecificationIds) {
        // Archives the listed specifications in a single writer call instead of moving them, and
        // logs removal code "110" for all of them.
        String response = "";

        Vector specificationIds = CConversionUtils.delimitedStringToStringVector(rawSpecificationIds, ",");

        response = ApiResponseHelper.validateIdList("specificationIds", specificationIds);
        if (response != null) {
            return response;
        }

        response = ApiResponseHelper.checkActionRight(session, 551);
        if (response != null) {
            return response;
        }

        // LOCALIZATION
        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // All ids are marked archived in one call.
        int actionResult = DataAccess.getRelationEngine().markSpecificationsArchived(specificationIds);

        // Zero counts as success here, unlike freeze and unfreeze, which need a positive result.
        // The log is written for every id, with an empty second list.
        if (actionResult >= 0) {
            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            DataAccess.getSpecificationWriter().insertChangeLogForAll(
                    "5",
                    specificationIds,
                    new Vector(),
                    CCalendarUtils.calendarToString(calendar),
                    session.getAttribute("user_id") + "",
                    "110");
        }

        // The archive call's code becomes the reply.
        return ApiResponseHelper.resultResponseByCode(actionResult);
    }
}
