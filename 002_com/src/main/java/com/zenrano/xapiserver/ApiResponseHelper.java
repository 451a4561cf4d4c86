/*
 * Builds the JSON strings the API server sends back, checks request parameters, reads request
 * bodies and pulls values out of posted form JSON. Every method is static and no state is shared,
 * so calls can happen in any order. Response builders concatenate text directly, while the
 * validators return null when a parameter is acceptable and a bad-request JSON string otherwise,
 * so a caller can run several in a row and stop at the first non-null result. The form readers
 * walk a body shaped like {"form":{"formItem":[...]}}, and most of them take member values through
 * stringValueOf. They signal a miss with -1, null, false or an empty string instead of throwing.
 */
package com.zenrano.xapiserver;

import acme.NodeTypeNames;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared utility class for API response building and request handling.
 */
public class ApiResponseHelper {

    // ========================================================================
    // Result Response Helpers
    // ========================================================================

    public static String successResponse() {
        // Passes code 1 to resultResponse, which yields {"result":"success","message":"success"}.
        // A positive code takes the success branch, so no "error" member is written.
        return resultResponse(1, "success");
    }

    public static String successResponseWithMessage(String message) {
        // The message is escaped by resultResponse before it goes into the "message" member, so
        // quotes in it do not break the JSON.
        return resultResponse(1, message);
    }

    public static String errorResponse() {
        // Code -1 takes the failure branch of resultResponse, which gives
        // {"result":"failure","message":"error","error":-1}.
        return resultResponse(-1, "error");
    }

    public static String errorResponseWithMessage(String message) {
        // Same failure shape as errorResponse, with the given text escaped into "message" and
        // "error" fixed at -1.
        return resultResponse(-1, message);
    }

    public static String badRequestResponse(String message) {
        // The result value here is the word "bad-request" rather than success or failure, and
        // every validator below builds its rejection through this method. The message is
        // concatenated as given.
        return "{\"result\":\"bad-request\",\"message\":\"" + message + "\"}";
    }

    public static String forbiddenResponse() {
        // The "forbidden" result is neither "success" nor "failure", so isSuccessJson and
        // isFailureJson both return false for this text.
        return "{\"result\":\"forbidden\",\"message\":\"The operation was forbidden!\"}";
    }

    public static String forbiddenResponseWithMessage(String message) {
        // checkActionRight and checkActionsRights build their rejections through this method. The
        // message is concatenated as given.
        return "{\"result\":\"forbidden\",\"message\":\"" + message + "\"}";
    }

    public static String noContentResponse(String message) {
        // duplicateRequestResponse reuses this shape. As with the other fixed-word results,
        // hasResultField is true for it while isSuccessJson is false.
        return "{\"result\":\"no-content\",\"message\":\"" + message + "\"}";
    }

    public static String crashResponse() {
        // A fixed body. Its result word "crash" makes both isSuccessJson and isFailureJson false.
        return "{\"result\":\"crash\",\"message\":\"crash\"}";
    }

    public static String crashResponseWithMessage(String message) {
        // Same "crash" result as crashResponse, but with a caller-supplied message concatenated as
        // given.
        return "{\"result\":\"crash\",\"message\":\"" + message + "\"}";
    }

    public static String duplicateRequestResponse(String submitId) {
        // Puts the id after a fixed prefix. For example, submitId "a1" gives the message "Ignored
        // duplicate request with ID: a1".
        return noContentResponse("Ignored duplicate request with ID: " + submitId);
    }

    public static String longTaskIdJson(String longTaskId) {
        // Writes no "result" member, so hasResultField on this output is false while hasLongTaskId
        // is true. For example, "t7" gives {"longTaskId":"t7"}.
        return "{\"longTaskId\":\"" + longTaskId + "\"}";
    }

    public static boolean hasLongTaskId(String json) {
        // The parse sits outside the try, so text that is not a JSON object throws JSONException
        // to the caller instead of yielding false.
        JSONObject jObject = new JSONObject(json);
        String jTaskId = null;
        try {
            // A missing key makes this lookup throw, which leaves jTaskId null. That is how
            // absence turns into a false result.
            jTaskId = jObject.getString("longTaskId");
        } catch (JSONException je) {
            // Ignore
        }
        return (jTaskId != null);
    }

    public static String getLongTaskId(String json) {
        // Follows the same parse rule as hasLongTaskId. Only the key lookup is guarded, and it
        // returns null when the lookup fails.
        JSONObject jObject = new JSONObject(json);
        try {
            return jObject.getString("longTaskId");
        } catch (JSONException je) {
            return null;
        }
    }

    public static boolean hasResultField(String json) {
        // Parsing is unguarded here as well; only a missing "result" key maps to false.
        JSONObject jObject = new JSONObject(json);
        String jResult = null;
        try {
            jResult = jObject.getString("result");
        } catch (JSONException je) {
            // Ignore
        }
        return (jResult != null);
    }

    public static boolean isSuccessJson(String json) {
        // Nothing here is guarded, so a body without "result", such as the output of
        // longTaskIdJson, throws JSONException instead of returning false. hasResultField is the
        // check that avoids this.
        JSONObject jObject = new JSONObject(json);
        String res = jObject.getString("result");
        return res.equals("success");
    }

    public static boolean isNotSuccessJson(String json) {
        // The plain negation of isSuccessJson. It is therefore true for failure, forbidden,
        // bad-request, no-content and crash bodies alike, and it throws in the same cases.
        return !isSuccessJson(json);
    }

    public static boolean isFailureJson(String json) {
        // Matches only the literal "failure" written by the negative-code builders. Bodies such as
        // "crash" or "bad-request" give false.
        JSONObject jObject = new JSONObject(json);
        String res = jObject.getString("result");
        return res.equals("failure");
    }

    public static boolean hasFormObject(String json) {
        try {
            // The parse and the "form" lookup both throw JSONException on failure, and the catch
            // turns either case into false.
            JSONObject jObject = new JSONObject(json);
            if (jObject == null) return false;

            JSONObject jForm = jObject.getJSONObject("form");
            if (jForm == null) return false;
        } catch (JSONException je) {
            return false;
        }
        // Reached only when a "form" member holding an object exists. Its contents are not
        // examined, so {"form":{}} also gives true.
        return true;
    }

    public static String resultResponseByCode(int res) {
        // Any negative code gets a fixed failure text; for example, -5 gives "Operation failed!"
        // with "error":-5. Zero and positive codes give success with an empty message.
        if (res < 0) {
            return resultResponse(res, "Operation failed!");
        }
        return resultResponse(res, "");
    }

    public static String resultResponse(int res, String message) {
        // The sign of res alone picks the shape. The code appears only in the failure case, as the
        // numeric "error" member, so on success 0 and 42 produce identical text.
        if (res < 0) {
            return "{\"result\":\"failure\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\",\"error\":" + res + "}";
        }
        return "{\"result\":\"success\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\"}";
    }

    public static String resultTitleContentResponse(int res, String message, String title, String content) {
        // Uses the same sign rule as resultResponse. The escaped title and content members are
        // appended in both branches.
        if (res < 0) {
            return "{\"result\":\"failure\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\",\"error\":" + res+ ",\"title\":\"" + CTextUtils.escapeJsonValue(title) + "\",\"content\":\"" + CTextUtils.escapeJsonValue(content) + "\"}";
        }
        return "{\"result\":\"success\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\",\"title\":\"" + CTextUtils.escapeJsonValue(title) + "\",\"content\":\"" + CTextUtils.escapeJsonValue(content) + "\"}";
    }

    public static String idResultResponse(int res, String idName) {
        // On failure the code goes into the message text, so -2 gives "returned=-2". On success
        // idName becomes the member name unescaped and res its unquoted number, so (12,"nodeId")
        // gives {"result":"success","nodeId":12}.
        if (res < 0) {
            return "{\"result\":\"failure\",\"message\":\"returned=" + res + "\"}";
        }
        return "{\"result\":\"success\",\"" + idName + "\":" + res + "}";
    }

    public static String idContentResultResponse(int id, String idName, String content, String contentName) {
        // The content string is inserted as a raw JSON value, neither quoted nor escaped, so it
        // must already be JSON text such as an object, an array, a number or a quoted string.
        if (id < 0) {
            return "{\"result\":\"failure\",\"message\":\"returned=" + id + "\"}";
        }
        return "{\"result\":\"success\",\"" + idName + "\":" + id + ",\"" + contentName + "\":" + content + "}";
    }

    public static String shortResultResponse(short res, String idName) {
        // Same shape as idResultResponse, but for a short, so the value range is -32768 to 32767.
        if (res < 0) {
            return "{\"result\":\"failure\",\"message\":\"returned=" + res + "\"}";
        }
        return "{\"result\":\"success\",\"" + idName + "\":" + res + "}";
    }

    public static String longResultResponse(long res, String idName) {
        // Same shape as idResultResponse, but for a long, so values above the int range, such as
        // 5000000000, are written in full.
        if (res < 0) {
            return "{\"result\":\"failure\",\"message\":\"returned=" + res + "\"}";
        }
        return "{\"result\":\"success\",\"" + idName + "\":" + res + "}";
    }

    public static String stringResultResponse(String res, String idName) {
        // Always reports success. The value is escaped and quoted, unlike the numeric variants,
        // which leave their value bare.
        return "{\"result\":\"success\",\"" + idName + "\":\"" + CTextUtils.escapeJsonValue(res) + "\"}";
    }

    public static String booleanResultResponse(boolean res, String idName) {
        // Writes the literal true or false without quotes, so clients read it as a JSON boolean.
        return "{\"result\":\"success\",\"" + idName + "\":" + res + "}";
    }

    public static String idResponse(int id) {
        // Fixes the member name to "id", so 8 gives {"result":"success","id":8} and -1 gives the
        // "returned=-1" failure.
        return idResultResponse(id, "id");
    }

    public static String idContentResponse(int id, String content) {
        // Fixes the names "id" and "content". The content must already be JSON text, as
        // idContentResultResponse requires.
        return idContentResultResponse(id, "id", content, "content");
    }

    public static String idsResponse(Vector theIds) {
        // A null list gives a failure, while an empty list gives success with "ids":[].
        if (theIds == null) {
            return "{\"result\":\"failure\",\"message\":\"null id\"}";
        }
        StringBuffer result = new StringBuffer();
        result.append("{\"result\":\"success\",\"ids\":[");
        if (theIds.size() > 0) {
            for (int i = 0; i < theIds.size(); i++) {
                // Each element must be an Integer; any other type throws ClassCastException out of
                // the method. For example, [3,7] gives "ids":[3,7], and no comma is written after
                // the last element.
                result.append(((Integer) theIds.get(i)).intValue());
                if (i != theIds.size() - 1) result.append(",");
            }
        }
        result.append("]}");
        return result.toString();
    }

    public static String idsArrayJson(Vector theIds) {
        // Unlike idsResponse, a null list gives "[]" here, so null and empty input produce the
        // same output.
        if (theIds == null) {
            return "[]";
        }
        StringBuffer theResult = new StringBuffer();
        theResult.append("[");
        if (theIds.size() > 0) {
            for (int i = 0; i < theIds.size(); i++) {
                // Same element rule as idsResponse: each entry is cast to Integer and written
                // bare, comma-separated.
                theResult.append("" + ((Integer) theIds.get(i)).intValue());
                if (i != theIds.size() - 1) theResult.append(",");
            }
        }
        theResult.append("]");
        return theResult.toString();
    }

    public static String stringArrayJson(Vector theIds) {
        if (theIds == null) {
            return "[]";
        }
        StringBuffer theResult = new StringBuffer();
        theResult.append("[");
        if (theIds.size() > 0) {
            for (int i = 0; i < theIds.size(); i++) {
                // Each element is cast to String, escaped and quoted. For example, a Vector of a
                // and b gives ["a","b"].
                theResult.append("\"" + CTextUtils.escapeJsonValue((String) theIds.get(i)) + "\"");
                if (i != theIds.size() - 1) theResult.append(",");
            }
        }
        theResult.append("]");
        return theResult.toString();
    }

    public static String importReportResponse(int nbInsertSuccess, int nbInsertFailure, int nbUpdateSuccess, int nbUpdateFailure) {
        // The type -1 means "no target type", because importReportWithFilesAndTypeResponse writes
        // targetTreeType only when it is above zero.
        return importReportWithFilesAndTypeResponse(nbInsertSuccess, nbInsertFailure, nbUpdateSuccess, nbUpdateFailure, null, null, (short) -1);
    }

    public static String importReportResponseWithTargetType(int nbInsertSuccess, int nbInsertFailure, int nbUpdateSuccess, int nbUpdateFailure, short targetTreeTypeId) {
        // Passes no file lists. The type appears in the output only if it is positive.
        return importReportWithFilesAndTypeResponse(nbInsertSuccess, nbInsertFailure, nbUpdateSuccess, nbUpdateFailure, null, null, targetTreeTypeId);
    }

    public static String importReportWithFilesResponse(int nbInsertSuccess, int nbInsertFailure, int nbUpdateSuccess, int nbUpdateFailure, Vector FilesNotImported, Vector FilesImportedWithErrors) {
        // Passes -1 as the type, so only the file lists and counts can appear.
        return importReportWithFilesAndTypeResponse(nbInsertSuccess, nbInsertFailure, nbUpdateSuccess, nbUpdateFailure, FilesNotImported, FilesImportedWithErrors, (short) -1);
    }

    public static String importReportWithFilesAndTypeResponse(int nbInsertSuccess, int nbInsertFailure, int nbUpdateSuccess, int nbUpdateFailure, Vector FilesNotImported, Vector FilesImportedWithErrors, short targetTreeTypeId) {
        String strFilesNotImported = "";
        // The file list is rendered through Vector.toString inside a quoted string, giving text
        // like "[a.csv, b.csv]" rather than a JSON array. A null or empty list omits the member
        // entirely.
        if (FilesNotImported != null && FilesNotImported.size() > 0)
            strFilesNotImported = "\"filesNotImported\":\"" + FilesNotImported + "\",";
        String strFilesImportedWithErrors = "";
        // Each optional segment carries its own trailing comma. This is correct because the four
        // counts always follow it.
        if (FilesImportedWithErrors != null && FilesImportedWithErrors.size() > 0)
            strFilesImportedWithErrors = "\"filesImportedWithErrors\":\"" + FilesImportedWithErrors + "\",";

        String strTargetTreeTypeId = "";
        // Types of zero or below are left out. A kept type is quoted, so 4 is written as
        // "targetTreeType":"4".
        if (targetTreeTypeId > 0) strTargetTreeTypeId = "\"targetTreeType\":\"" + targetTreeTypeId + "\",";

        // Any insert or update failure marks the whole report as a failure. For example, counts
        // (5,0,2,1) give "failure" while all four counts are still reported, each as a quoted
        // string.
        if (nbInsertFailure > 0 || nbUpdateFailure > 0)
            return "{\"result\":\"failure\"," + strFilesNotImported + strFilesImportedWithErrors + strTargetTreeTypeId + "\"nbInsertSuccess\":\"" + nbInsertSuccess + "\",\"nbInsertFailure\":\"" + nbInsertFailure + "\",\"nbUpdateSuccess\":\"" + nbUpdateSuccess + "\",\"nbUpdateFailure\":\"" + nbUpdateFailure + "\"}";
        // Reached only when both failure counts are zero or below. It writes the same members as
        // the failure case.
        return "{\"result\":\"success\"," + strFilesNotImported + strFilesImportedWithErrors + strTargetTreeTypeId + "\"nbInsertSuccess\":\"" + nbInsertSuccess + "\",\"nbInsertFailure\":\"" + nbInsertFailure + "\",\"nbUpdateSuccess\":\"" + nbUpdateSuccess + "\",\"nbUpdateFailure\":\"" + nbUpdateFailure + "\"}";
    }

    // Builds the optional trailing ",\"errors\":[...]" segment shared by the report responses.
    private static String errorsArraySuffix(Vector errors) {
        // A null or empty list gives an empty suffix, so the caller's closing brace follows the
        // last member directly.
        if (errors == null || errors.isEmpty()) {
            return "";
        }
        // JSONArray escapes and quotes each entry. Elements must be Strings because of the cast,
        // so a Vector with "bad row" gives ,"errors":["bad row"].
        JSONArray arr = new JSONArray();
        for (String err : (Vector<String>) errors) {
            arr.put(err);
        }
        return ",\"errors\":" + arr.toString();
    }

    public static String scoreReportResponse(int nbExcellent, int nbGood, int nbAcceptable, int nbPoor, int nbNotScored, Vector notScored) {
        // Passes null errors, so the output has no "errors" member.
        return scoreReportWithErrorsResponse(nbExcellent, nbGood, nbAcceptable, nbPoor, nbNotScored, notScored, null);
    }

    public static String scoreReportWithErrorsResponse(int nbExcellent, int nbGood, int nbAcceptable, int nbPoor, int nbNotScored, Vector notScored, Vector errors) {
        // The notScored list is rendered through Vector.toString. Numeric elements give a valid
        // JSON array such as [4, 9], and a null vector gives the literal null. The result is
        // always success, whatever the counts.
        return "{\"result\":\"success\", "
            + "\"nbExcellent\":" + nbExcellent + ","
            + "\"nbGood\":" + nbGood + ","
            + "\"nbAcceptable\":" + nbAcceptable + ","
            + "\"nbPoor\":" + nbPoor + ","
            + "\"nbNotScored\":" + nbNotScored + ","
            + "\"notScored\":" + notScored
            + errorsArraySuffix(errors) + "}";
    }

    public static String generationReportResponse(int nbGenerated, int nbNotGenerated, Vector notGeneratedFrom, int destFolderId) {
        // Passes null errors, so no "errors" member is written.
        return generationReportWithErrorsResponse(nbGenerated, nbNotGenerated, notGeneratedFrom, destFolderId, null);
    }

    public static String generationReportWithErrorsResponse(int nbGenerated, int nbNotGenerated, Vector notGeneratedFrom, int destFolderId, Vector errors) {
        // Always reports success, even when nbNotGenerated is positive. notGeneratedFrom is
        // rendered through Vector.toString in the same way as notScored.
        return "{\"result\":\"success\", "
            + "\"destFolderId\":" + destFolderId + ","
            + "\"nbGenerated\":" + nbGenerated + ","
            + "\"nbNotGenerated\":" + nbNotGenerated + ","
            + "\"notGeneratedFrom\":" + notGeneratedFrom
            + errorsArraySuffix(errors) + "}";
    }

    public static String testGenerationReportResponse(int nbTestGenerated, int nbTestcaseGenerated, int nbTestNotGenerated, int nbTestcaseNotGenerated, Vector notGeneratedFrom, int destFolderId) {
        // Passes null errors to the variant below.
        return testGenerationReportWithErrorsResponse(nbTestGenerated, nbTestcaseGenerated, nbTestNotGenerated, nbTestcaseNotGenerated, notGeneratedFrom, destFolderId, null);
    }

    public static String testGenerationReportWithErrorsResponse(int nbTestGenerated, int nbTestcaseGenerated, int nbTestNotGenerated, int nbTestcaseNotGenerated, Vector notGeneratedFrom, int destFolderId, Vector errors) {
        // Reports test and test-case counts separately. notGeneratedFrom is written through
        // Vector.toString, and the errors suffix is appended last.
        return "{\"result\":\"success\", "
            + "\"destFolderId\":" + destFolderId + ","
            + "\"nbTestGenerated\":" + nbTestGenerated + ","
            + "\"nbTestcaseGenerated\":" + nbTestcaseGenerated + ","
            + "\"nbTestNotGenerated\":" + nbTestNotGenerated + ","
            + "\"nbTestcaseNotGenerated\":" + nbTestcaseNotGenerated + ","
            + "\"notGeneratedFrom\":" + notGeneratedFrom
            + errorsArraySuffix(errors) + "}";
    }

    public static String typeTitleContentResponse(short nodeType, String title, String content) {
        // The node type is written as a bare number, while title and content are escaped strings.
        return "{\"result\":\"success\",\"type\":" + nodeType + ",\"title\":\"" + CTextUtils.escapeJsonValue(title) + "\"," + "\"content\":\"" + CTextUtils.escapeJsonValue(content) + "\"}";
    }

    public static String searchableTypeResponse(short nodeType, String title, String content, String searchableId) {
        // Same as typeTitleContentResponse, plus an escaped "searchableId" member.
        return "{\"result\":\"success\",\"type\":" + nodeType + ",\"title\":\"" + CTextUtils.escapeJsonValue(title) + "\"," + "\"content\":\"" + CTextUtils.escapeJsonValue(content) + "\",\"searchableId\":\"" + CTextUtils.escapeJsonValue(searchableId) + "\"}";
    }

    public static String successResponse(HttpSession theSession) {
        // Unlike the no-argument successResponse, this overload returns the bare session id, not
        // JSON. A null session gives "-".
        return (theSession != null) ? theSession.getId() : "-";
    }

    // ========================================================================
    // Generic Validators
    // ========================================================================

    public static String validateShortParam(String paramName, String paramValue) {
        // Null is rejected first. Short.parseShort then rejects text outside -32768 to 32767, so
        // "40000" and "1.5" both get the "must be a short" message.
        short res;
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        try {
            res = Short.parseShort(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " must be a short");
        }
        return null;
    }

    public static String validateIntParam(String paramName, String paramValue) {
        int res;
        // Any text that Integer.parseInt cannot read is rejected; for example, "2147483648" is one
        // past the int maximum.
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        try {
            res = Integer.parseInt(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " must be an integer");
        }
        return null;
    }

    public static String validateLongParam(String paramName, String paramValue) {
        long res;
        // Same check as validateIntParam, using the long range.
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        try {
            res = Long.parseLong(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " must be a long");
        }
        return null;
    }

    public static String validateNotNullParam(String paramName, String paramValue) {
        // Only null fails, so an empty string passes.
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        return null;
    }

    public static String validateMaxLengthParam(String paramName, String paramValue, int maxLength) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        // A length equal to maxLength passes. With a maximum of 5, "abcde" is accepted and
        // "abcdef" is rejected.
        if (paramValue.length()> maxLength) return ApiResponseHelper.badRequestResponse(paramName + " length must be <"+maxLength+"!");
        return null;
    }

    public static String validateBooleanParam(String paramName, String paramValue) {
        boolean res;
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case.
            res = Boolean.parseBoolean(paramValue);
            // A false parse passes only when the text is "false" in any case, so "yes", "1" and ""
            // are all rejected.
            if (!res && !paramValue.equalsIgnoreCase("false")) return ApiResponseHelper.badRequestResponse(paramName + " must be a boolean ('true' or 'false')");
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " must be a boolean ('true' or 'false')");
        }
        return null;
    }

    public static String validateDateParam(String paramName, String paramValue) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        // The length test runs before the calendar parse and gives a more specific message. For
        // example, "2020-1-31" has 9 characters and stops here.
        if (paramValue.length()!= 10) return ApiResponseHelper.badRequestResponse(paramName + " length must be 10 (input must be of the form '2020-12-31')!");
        // Ten characters are not enough on their own; CCalendarUtils.stringToCalendar must also
        // return a non-null calendar.
        if (CCalendarUtils.stringToCalendar(paramValue) == null) return ApiResponseHelper.badRequestResponse(paramName + " is provided in an incorrect format. It should be similar to '2020-12-31'");
        return null;
    }

    public static String validateOptionalParam(String paramName, String paramValue) {
        // Both branches return null, so every value is accepted, including null.
        if (paramValue == null) {
            return null;
        }
        return null;
    }

    public static String validateDateTimeParam(String paramName, String paramValue) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        // Accepts 19 or 23 characters: "2020-12-31 23:59:59" has 19, and adding ":001" makes 23.
        // Any other length is rejected before parsing.
        if (paramValue.length()!= 19 && paramValue.length()!= 23) return ApiResponseHelper.badRequestResponse(paramName + " length must be 19 or 23 (input must be of the form '2020-12-31 23:59:59' or '2020-12-31 23:59:59:001')!");
        if (CCalendarUtils.stringToCalendar(paramValue) == null) return ApiResponseHelper.badRequestResponse(paramName + " is provided in an incorrect format. It should be similar to '23:59:59'");
        return null;
    }

    public static String validateImportTypeParam(String paramName, String paramValue) {
        short res;
        // An absent value passes here, so the parameter is optional. A present value must still
        // parse as a short.
        if (paramValue == null) return null;
        try {
            res = Short.parseShort(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " must be a short");
        }
        // Only 1, 2 and 3 are accepted; for example, "4" or "0" is rejected.
        if (res != 3 && res != 1 && res != 2) return ApiResponseHelper.badRequestResponse(paramName + " must be one of 1=UPDATE, 2=SKIP or 3=RENAME");
        return null;
    }

    public static boolean hasActionRight(HttpSession theSession, int actionNumber) {
        // Both session attributes must be set. contains(int) autoboxes to Integer, so the Vectors
        // must hold Integers.
        Vector vUserRightModules = (Vector) theSession.getAttribute("user_rights_modules");
        Vector vUserRightActions = (Vector) theSession.getAttribute("user_rights_actions");
        // The action is allowed when it appears in either list. A module entry of 0 grants every
        // action.
        return ((vUserRightModules.contains(actionNumber) || vUserRightActions.contains(actionNumber) || vUserRightModules.contains(0)));
    }

    public static String checkActionRight(HttpSession theSession, int actionNumber) {
        // Returns null when allowed, following the validator convention, so it can be chained with
        // them.
        if (ApiResponseHelper.hasActionRight(theSession, actionNumber)) return null;
        else return ApiResponseHelper.forbiddenResponseWithMessage("Action "+actionNumber+" not authorized for this user");
    }

    public static String checkActionsRights(HttpSession theSession, int actionNumber1, int actionNumber2) {
        // Both actions are required. A user holding 5 but not 6 gets one forbidden message that
        // names both numbers.
        if (ApiResponseHelper.hasActionRight(theSession, actionNumber1) && ApiResponseHelper.hasActionRight(theSession, actionNumber2)) return null;
        else return ApiResponseHelper.forbiddenResponseWithMessage("Actions "+actionNumber1+" AND "+actionNumber2+" not authorized for this user");
    }

    public static String validateCustomFieldType(String paramName, String paramValue) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        // Every checked value is logged to stderr, including valid ones.
        System.err.println("- - - - custom field: "+paramValue);
        // Eight names are accepted, compared case-sensitively, so "Boolean" is rejected.
        if (!paramValue.equals("boolean") && !paramValue.equals("integer") && !paramValue.equals("string") && !paramValue.equals("string_choice") && !paramValue.equals("html") && !paramValue.equals("user") && !paramValue.equals("usergroup") && !paramValue.equals("date")) return ApiResponseHelper.badRequestResponse(paramName + " must be a valid type ('boolean', 'integer', 'string', 'string_choice', 'html', 'user', 'usergroup' or 'date')");
        return null;
    }

    public static String validateNodeType(String paramName, String paramValue) {
        int theType = -1;
        try {
            // A null value also fails here, because Short.parseShort(null) throws
            // NumberFormatException. So null gets the same message as non-numeric text.
            theType = Short.parseShort(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " is not a valid node type!");
        }
        // Whether a type is valid depends on NodeTypeNames.nodeTypeName. The value is rejected
        // when the returned name is "unknown" in any case.
        if (NodeTypeNames.nodeTypeName((short)theType).equalsIgnoreCase("unknown")) return ApiResponseHelper.badRequestResponse(paramName + " is not a valid node type!");
        return null;
    }

    public static String validateStatementType(String paramName, String paramValue) {
        int theType = -1;
        try {
            theType = Short.parseShort(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " is not a valid statement type!");
        }
        // Only 1, 2 and 3 are valid statement types.
        if (theType < 1 || theType > 3) return ApiResponseHelper.badRequestResponse(paramName + " is not a valid statement type!");
        return null;
    }

    public static String validateTreeType(String paramName, String paramValue) {
        int theType = -1;
        try {
            theType = Short.parseShort(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " is not a valid tree type!");
        }
        // Any value from 0 to 99 inclusive is a valid tree type; "100" and "-1" are rejected.
        if (theType < 0 || theType > 99) return ApiResponseHelper.badRequestResponse(paramName + " is not a valid tree type!");
        return null;
    }

    public static String validateAttributeType(String paramName, String paramValue) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        System.err.println("- - - - attribute type: "+paramValue);
        // Three exact, case-sensitive names are accepted, and each value is logged to stderr
        // first.
        if (!paramValue.equals("boolean") && !paramValue.equals("string") && !paramValue.equals("integer")) return ApiResponseHelper.badRequestResponse(paramName + " must be a valid type ('boolean', 'integer' or 'string')");
        return null;
    }

    public static String validateParameterType(String paramName, String paramValue) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        System.err.println("- - - - parameter type: "+paramValue);
        // Uses the same three names and the same logging as validateAttributeType.
        if (!paramValue.equals("boolean") && !paramValue.equals("string") && !paramValue.equals("integer")) return ApiResponseHelper.badRequestResponse(paramName + " must be a valid type ('boolean', 'integer' or 'string')");
        return null;
    }

    public static String validateImportType(String paramName, String paramValue) {
        int theType = -1;
        try {
            theType = Short.parseShort(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " is not a valid import type!");
        }
        // The accepted set is 1 to 10, 20 to 25, 30 and 40. For example, "11" or "26" is rejected.
        if (theType != 1 &&
                theType != 2 &&
                theType != 3 &&
                theType != 4 &&
                theType != 5 &&
                theType != 6 &&
                theType != 7 &&
                theType != 8 &&
                theType != 9 &&
                theType != 10 &&
                theType != 20 &&
                theType != 21 &&
                theType != 22 &&
                theType != 23 &&
                theType != 24 &&
                theType != 25 &&
                theType != 30 &&
                theType != 40
                ) return ApiResponseHelper.badRequestResponse(paramName + " is not a valid import type!");
        return null;
    }

    public static String validatePickType(String paramName, String paramValue) {
        int theType = -1;
        try {
            theType = Short.parseShort(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " is not a valid import type!");
        }
        // Accepts only 0, 1 and 2.
        if (theType != 0 &&
            theType != 2 &&
            theType != 1
        ) return ApiResponseHelper.badRequestResponse(paramName + " is not a valid pick type!");
        return null;
    }

    public static String validateImportFormat(String paramName, String paramValue) {
        int theType = -1;
        try {
            theType = Short.parseShort(paramValue);
        } catch (NumberFormatException e) {
            return ApiResponseHelper.badRequestResponse(paramName + " is not a valid import format!");
        }
        // Accepts only 1 and 2.
        if (theType != 1 &&
            theType != 2) {
            return ApiResponseHelper.badRequestResponse(paramName + " is not a valid import format!");
        }
        return null;
    }

    public static String validateIdList(String paramName, Vector paramValue) {
        // Calls the allow-empty variant with false, so an empty list is rejected.
        return validateIdListAllowEmpty(paramName, paramValue, false);
    }

    public static String validateIdListAllowEmpty(String paramName, Vector paramValue, boolean allowEmpty) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        // Null is tested before emptiness, so the size call never runs on a null list.
        if (paramValue.size() == 0 && !allowEmpty) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly!");
        // Each element is cast to String, so a non-String element throws ClassCastException. Each
        // element must also parse as an int, so a list of "4" and "x" is rejected.
        for (String theId: (Vector<String>) paramValue) {
            try {
                Integer.parseInt(theId);
            } catch (NumberFormatException e) {
                return ApiResponseHelper.badRequestResponse(paramName + " must contain only integers");
            }
        }
        return null;
    }

    /** The ids and their versions: two lists of integers, of the same length. */
    public static String validateIdVersionLists(String paramName, Vector paramValueIds, Vector paramValueVersions) {
        // Suffixes the names for the messages, so "node" becomes "nodeIds" and "nodeVersions". Ids
        // are checked before versions.
        String error = validateIdList(paramName + "Ids", paramValueIds);
        if (error == null) error = validateIdList(paramName + "Versions", paramValueVersions);
        // Sizes are compared only after both lists pass, which also keeps size() from running on
        // null. For example, 3 ids with 2 versions are rejected.
        if (error == null && paramValueIds.size() != paramValueVersions.size()) return ApiResponseHelper.badRequestResponse(paramName + " ids and versions lists must have the same size");
        return error;
    }

    public static String validateNonEmptyList(String paramName, Vector paramValue) {
        // Rejects null or empty lists without looking at the elements.
        return validateListAllowEmpty(paramName, paramValue, false);
    }

    public static String validateListAllowEmpty(String paramName, Vector paramValue, boolean allowEmpty) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        // Same null-then-empty order as validateIdListAllowEmpty, but the element types are never
        // checked.
        if (paramValue.size() == 0 && !allowEmpty) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly!");
        return null;
    }

    public static String validateStringListMaxLength(String paramName, Vector paramValue, int maxLength) {
        // Passes false, so an empty list is rejected.
        return validateStringListMaxLengthAllowEmpty(paramName, paramValue, maxLength, false);
    }

    public static String validateStringListMaxLengthAllowEmpty(String paramName, Vector paramValue, int maxLength, boolean allowEmpty) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        if (paramValue.size() == 0 && !allowEmpty) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly!");
        for (String theName: (Vector<String>) paramValue) {
            // Each element is cast to String, and its length may equal maxLength but not exceed
            // it.
            if (theName.length() > maxLength) return ApiResponseHelper.badRequestResponse(paramName + " length must be <"+maxLength+"!");
        }
        return null;
    }

    public static String validateCustomFieldTypes(String paramName, Vector paramValue) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        // This variant has no allow-empty flag, so an empty list is always rejected.
        if (paramValue.size() == 0) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly!");
        for (String theName: (Vector<String>) paramValue) {
            // Stops at the first invalid element. The validator runs a second time to produce the
            // returned message, so that element is logged twice.
            if (ApiResponseHelper.validateCustomFieldType(paramName, theName) != null)
                return ApiResponseHelper.validateCustomFieldType(paramName, theName);
        }
        return null;
    }

    public static String validateAttributeTypes(String paramName, Vector paramValue) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        if (paramValue.size() == 0) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly!");
        for (String theName: (Vector<String>) paramValue) {
            // Stops at the first element that is not boolean, integer or string.
            if (ApiResponseHelper.validateAttributeType(paramName, theName) != null)
                return ApiResponseHelper.validateAttributeType(paramName, theName);
        }
        return null;
    }

    public static String validateParameterTypes(String paramName, Vector paramValue) {
        if (paramValue == null) return ApiResponseHelper.badRequestResponse(paramName + " must be not-null!");
        if (paramValue.size() == 0) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly!");
        for (String theName: (Vector<String>) paramValue) {
            // Stops at the first element that is not boolean, integer or string.
            if (ApiResponseHelper.validateParameterType(paramName, theName) != null)
                return ApiResponseHelper.validateParameterType(paramName, theName);
        }
        return null;
    }

    public static String validateIdsAndTypes(String paramName, Vector paramValueIds, Vector paramValueTypes) {
        // Checks ids, then types, then sizes. Both lists are validated as integer lists under the
        // same paramName, so the message does not say which list failed.
        String errMessage = ApiResponseHelper.validateIdList(paramName, paramValueIds);
        if (errMessage != null) return errMessage;
        errMessage = ApiResponseHelper.validateIdList(paramName, paramValueTypes);
        if (errMessage != null) return errMessage;
        // Reached only when both lists are non-null and non-empty. For example, 2 ids with 3 types
        // are rejected.
        if (paramValueTypes.size() != paramValueIds.size()) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly (number of ids and types are different)!");
        return null;
    }

    public static String validateIdsAndNames(String paramName, Vector paramValueIds, Vector paramValueNames) {
        String errMessage = ApiResponseHelper.validateIdList(paramName, paramValueIds);
        if (errMessage != null) return errMessage;
        // Names are checked only for presence and non-emptiness; their contents are not inspected.
        errMessage = ApiResponseHelper.validateNonEmptyList(paramName, paramValueNames);
        if (errMessage != null) return errMessage;
        if (paramValueIds.size() != paramValueNames.size()) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String validateIdsAndNamesMaxLength(String paramName, Vector paramValueIds, Vector paramValueNames, int maxLength) {
        String errMessage = ApiResponseHelper.validateIdList(paramName, paramValueIds);
        if (errMessage != null) return errMessage;
        // Each name must be at most maxLength characters before the sizes are compared.
        errMessage = ApiResponseHelper.validateStringListMaxLength(paramName, paramValueNames, maxLength);
        if (errMessage != null) return errMessage;
        if (paramValueIds.size() != paramValueNames.size()) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String validateIdsAndCustomFieldTypes(String paramName, Vector paramValueIds, Vector paramValueTypes) {
        String errMessage = ApiResponseHelper.validateIdList(paramName, paramValueIds);
        if (errMessage != null) return errMessage;
        // Each type must be one of the eight custom field names, and the list must not be empty.
        errMessage = ApiResponseHelper.validateCustomFieldTypes(paramName, paramValueTypes);
        if (errMessage != null) return errMessage;
        if (paramValueIds.size() != paramValueTypes.size()) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String validateIdsAndAttributeTypes(String paramName, Vector paramValueIds, Vector paramValueTypes) {
        String errMessage = ApiResponseHelper.validateIdList(paramName, paramValueIds);
        if (errMessage != null) return errMessage;
        // Each type must be boolean, integer or string.
        errMessage = ApiResponseHelper.validateAttributeTypes(paramName, paramValueTypes);
        if (errMessage != null) return errMessage;
        if (paramValueIds.size() != paramValueTypes.size()) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String validateIdsAndParameterTypes(String paramName, Vector paramValueIds, Vector paramValueTypes) {
        String errMessage = ApiResponseHelper.validateIdList(paramName, paramValueIds);
        if (errMessage != null) return errMessage;
        // Each type must be boolean, integer or string, checked the same way as attribute types.
        errMessage = ApiResponseHelper.validateParameterTypes(paramName, paramValueTypes);
        if (errMessage != null) return errMessage;
        if (paramValueIds.size() != paramValueTypes.size()) return ApiResponseHelper.badRequestResponse(paramName + " list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    // ========================================================================
    // Request Handling Helpers
    // ========================================================================

    public static String readRequestBody(HttpServletRequest request) {
        // Starts with a failure JSON string, which is returned as-is if any step of the read
        // throws.
        String input = ApiResponseHelper.errorResponseWithMessage("Couldn't get the body of the request");
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            is = request.getInputStream();
            // Reads in 1024-byte chunks. A 2500-byte body takes reads of 1024, 1024 and 452 bytes
            // before -1 ends the loop.
            byte[] buffer = new byte[1024];
            int count;
            while((count = is.read(buffer)) != -1) {
                // Prints one asterisk to stdout per chunk read, so the 2500-byte example prints
                // three.
                System.out.print("*");
                baos.write(buffer, 0, count);
            }
            baos.flush();
            // The whole byte buffer is decoded at once as UTF-8, so a multi-byte character split
            // across two chunks still decodes correctly.
            input = baos.toString("UTF-8");
            baos.close();
            is.close();
        } catch (Exception e) {
            System.err.println("Exception getting body content!");
            e.printStackTrace();
        } finally {
            // Closes the streams on the exception path, where the explicit closes above were
            // skipped.
            if (baos != null) {
                try {
                    baos.close();
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return input;
    }

    // ========================================================================
    // JSON Parsing Helpers
    // ========================================================================

    public static JSONArray parseObjectList(String json) {
        // Reads the array at list.object.
        return extractJsonArray(json, "object");
    }

    public static JSONArray extractJsonArray(String json, String arrayName) {
        try {
            JSONArray jArray;
            JSONObject jList;
            // Expects {"list":{"<arrayName>":[...]}}. A missing level or a wrong member type
            // throws, which is caught with a printed stack trace and leads to null.
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jList = jObject.getJSONObject("list");
                if (jList != null) {
                    jArray = jList.getJSONArray(arrayName);
                    if (jArray != null) {
                        // An empty array returns null, the same as a missing one, so callers
                        // cannot tell the two apart.
                        if (jArray.length() == 0) {
                            System.err.println("Empty List");
                            return null;
                        }
                        return jArray;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("null");
        return null;
    }

    public static int countObjectList(String json) {
        // Both a missing list and an empty list count as 0, because extractJsonArray returns null
        // for either.
        JSONArray jList = extractJsonArray(json, "object");
        if (jList != null) return jList.length();
        return 0;
    }

    public static Vector parseIdList(String json) {
        Vector res = new Vector();
        JSONArray jList = parseObjectList(json);
        // Returns an empty Vector rather than null when there is no list or it is empty.
        if (jList == null) return res;
        for (int i = 0; i < jList.length(); i++) {
            // Each element must carry an integer "id", and getInt's exception is not caught here.
            // For example, {"list":{"object":[{"id":4},{"id":9}]}} gives Integers 4 and 9.
            res.add(jList.getJSONObject(i).getInt("id"));
        }
        return res;
    }

    public static int getFormIntValue(String json, int formId) {
        // Reads the "value" member of the form item with the given id.
        return getFormIntValueByKey(json, formId, "value");
    }

    public static int getFormIntValueByKey(String json, int formId, String key) {
        try {
            JSONArray jArray;
            JSONObject jForm;
            // Walks form.formItem and returns the int at key on the first item whose integer id
            // equals formId.
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) System.err.println("Empty Form");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                // An item without an integer id is logged and skipped. A matching
                                // item whose key is not an int also lands in this catch, and the
                                // scan goes on to later items.
                                if (jItem.getInt("id") == formId) {
                                    return jItem.getInt(key);
                                }
                            } catch (Exception e) {
                                System.err.print("Error: No id on formItem!");
                            }
                        }
                    }
                } else return -1;
            } else return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every miss or error gives -1, so a stored -1 cannot be told apart from a missing item.
        return -1;
    }

    public static String getFormStringValue(String json, int formId) {
        // Reads the "value" member as text through getFormStringValueByKey.
        return getFormStringValueByKey(json, formId, "value");
    }

    public static String getFormContentValue(String json, int formId) {
        // Reads the "content" member instead of "value".
        return getFormStringValueByKey(json, formId, "content");
    }

    /** The member key of the JSON object, as a string ("" when it has none, null when json isn't an object). */
    public static String getFormStringValueByKey(String json, String key) {
        try {
            // stringValueOf gives "" when the key is missing. Only text that does not parse as an
            // object gives null.
            return stringValueOf(new JSONObject(json), key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getFormStringValueByKey(String json, int formId, String key) {
        try {
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject == null) {
                return null;
            }
            jForm = jObject.getJSONObject("form");
            if (jForm == null) {
                return null;
            }
            JSONArray jArray = null;
            try {
                // getJSONArray throws when formItem holds an object. The empty catch leaves jArray
                // null, which sends control to the single-object branch below.
                jArray = jForm.getJSONArray("formItem");
            } catch (Exception e) {
            }
            if (jArray != null) {
                if (jArray.length() == 0) {
                    System.err.println("Empty Form");
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jItem = (JSONObject) jArray.get(i);
                    try {
                        // Returns on the first item with a matching integer id. Items without one
                        // are skipped silently.
                        if (jItem.getInt("id") == formId) {
                            return stringValueOf(jItem, key);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // A single form item is sent as an object instead of an array
                JSONObject jObj = jForm.getJSONObject("formItem");
                try {
                    // A lone item with a different id gives null. A missing id throws into the
                    // catch below and also ends as null.
                    if (jObj.getInt("id") != formId) {
                        return null;
                    }
                    return stringValueOf(jObj, key);
                } catch (Exception jex) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTabItemValue(String json, String tabName, int formId, String key) {
        try {
            JSONArray jArray;
            JSONObject jForm;
            // Scans a flat formItem array in which items of type tab or subtab act as headers for
            // the items that follow them.
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) {
                            System.err.println("Empty Form");
                        }
                        boolean isTab = false;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                String type;
                                // Until the tab is found, only headers are examined, looking for a
                                // tab or subtab named tabName. Items before it are ignored, and
                                // items without "type" are logged and skipped.
                                if (!isTab) {
                                    String tabNameInForm = jItem.getString("type");
                                    if (tabNameInForm != null && (tabNameInForm.equals("tab") || tabNameInForm.equals("subtab"))) {
                                        tabNameInForm = jItem.getString("name");
                                        if (tabNameInForm != null && tabNameInForm.equals(tabName)) {
                                            isTab = true;
                                        }
                                    }
                                } else if ((type = jItem.getString("type")) != null && (type.equals("tab") || type.equals("subtab"))) {
                                    // The next tab starts: the item is not in the requested tab
                                    System.err.println("end of tab/subtab \"" + tabName + "\" reached! item " + formId + " NOT FOUND!");
                                    return null;
                                } else if (jItem.getString("id").equals("" + formId)) {
                                    return stringValueOf(jItem, key);
                                }
                            } catch (Exception e) {
                                System.err.println("no id on formItem: " + e.getMessage());
                            }
                        }
                    }
                } else return null;
            } else return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also null when the tab never appears or the array ends before the item.
        return null;
    }

    public static String getSubtabItemValue(String json, String tabName, String subtabName, int subsubtabIndex, int formId, String key) {
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) {
                            System.err.println("Empty Form");
                        }
                        // The three flags advance in order: tab, then subtab, then subsubtab. A
                        // single item can move the search forward by at most one step.
                        boolean isTab = false;
                        boolean isSubtab = false;
                        boolean isSubsubtab = false;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                String type;
                                if (!isTab) {
                                    String tabNameInForm = jItem.getString("type");
                                    // Only type "tab" starts the search here, whereas
                                    // getTabItemValue also accepts "subtab".
                                    if (tabNameInForm != null && tabNameInForm.equals("tab")) {
                                        tabNameInForm = jItem.getString("name");
                                        if (tabNameInForm != null && tabNameInForm.equals(tabName)) {
                                            isTab = true;
                                        }
                                    }
                                } else if (!isTab || isSubtab) {
                                    if (isTab && (isSubtab && !isSubsubtab)) {
                                        type = jItem.getString("type");
                                        if (type != null && type.equals("subsubtab")) {
                                            // connectorIndex is read as text and compared
                                            // case-insensitively with the decimal index, so index
                                            // 2 matches "2".
                                            String aConnectorIndex = jItem.getString("connectorIndex");
                                            if (aConnectorIndex.equalsIgnoreCase("" + subsubtabIndex)) {
                                                isSubsubtab = true;
                                            }
                                        } else if (type != null && (type.equals("tab") || type.equals("subtab"))) {
                                            System.err.println("end of tab/subtab/subsubtab \"" + tabName + "\" reached!");
                                            return null;
                                        }
                                    } else if (isTab && isSubtab && isSubsubtab) {
                                        // After the subsubtab is found, a subsubtab header also
                                        // ends the search. For items [tab "T", subtab "S",
                                        // subsubtab with connectorIndex "2", id 9], the call
                                        // (json,"T","S",2,9,"value") returns item 9's value.
                                        if ((type = jItem.getString("type")) != null && (type.equals("tab") || type.equals("subtab") || type.equals("subsubtab"))) {
                                            // The next tab starts: the item is not in the requested subsubtab
                                            System.err.println("end of tab/subtab/subsubtab \"" + tabName + "\" reached! item " + formId + " NOT FOUND!");
                                            return null;
                                        } else if (jItem.getString("id").equals("" + formId)) {
                                            return stringValueOf(jItem, key);
                                        }
                                    }
                                } else {
                                    // This is the subtab phase: it looks for a subtab named
                                    // subtabName, and other items, including later tab headers,
                                    // are passed over.
                                    String subtabNameInForm = jItem.getString("type");
                                    if (subtabNameInForm != null && subtabNameInForm.equals("subtab")) {
                                        subtabNameInForm = jItem.getString("name");
                                        if (subtabNameInForm != null && subtabNameInForm.equals(subtabName)) {
                                            isSubtab = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.err.println("no id on formItem: " + e.getMessage());
                            }
                        }
                    }
                } else return null;
            } else return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTabSubtabValue(String json, String tabName, String subtabName, String key) {
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) {
                            System.err.println("Empty Form");
                        }
                        // The value returned is a member of the subtab header item itself, not of
                        // an item under it.
                        boolean isTab = false;
                        boolean isSubtab = false;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                // First finds a header of type "tab" with the given name; earlier
                                // items are ignored.
                                if (!isTab) {
                                    String tabNameInForm = jItem.getString("type");
                                    if (tabNameInForm != null && tabNameInForm.equals("tab")) {
                                        tabNameInForm = jItem.getString("name");
                                        if (tabNameInForm != null && tabNameInForm.equals(tabName)) {
                                            isTab = true;
                                        }
                                    }
                                } else if (isTab && !isSubtab) {
                                    String subtabNameInForm = jItem.getString("type");
                                    if (subtabNameInForm != null && subtabNameInForm.equals("subtab")) {
                                        subtabNameInForm = jItem.getString("name");
                                        if (subtabNameInForm != null && subtabNameInForm.equals(subtabName)) {
                                            isSubtab = true;
                                            // Uses getString rather than stringValueOf, so a
                                            // missing or non-text member throws. The catch logs it
                                            // and scanning continues, and a later subtab of the
                                            // same name can still match.
                                            return jItem.getString(key);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.err.println("- - - - - - - no id on formItem: " + e.getMessage());
                            }
                        }
                    }
                } else return null;
            } else return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasFormBooleanValue(String json, int formId) {
        // Reads the "value" member as a boolean.
        return hasFormBooleanValueByKey(json, formId, "value");
    }

    public static boolean hasFormBooleanValueByKey(String json, int formId, String key) {
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) {
                            System.err.println("Empty Form");
                        }
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                if (jItem.getInt("id") == formId) {
                                    try {
                                        // An int of 1 is true and any other int is false, so 2
                                        // gives false. A non-int value falls through to
                                        // getBoolean.
                                        return jItem.getInt(key) == 1;
                                    } catch (Exception e) { // Not an integer: read it as a boolean
                                        // If getBoolean also throws, the item-level catch swallows
                                        // it and the scan goes on. When nothing matches, the
                                        // method ends with false.
                                        return jItem.getBoolean(key);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else return false;
            } else return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getFormItemContent(String json, int formId) {
        // Reads the "content" member of the matching item.
        return getFormItemContentByKey(json, formId, "content");
    }

    public static String getFormItemContentByKey(String json, int formId, String key) {
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) System.err.println("Empty Form");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                if (jItem.getInt("id") == formId) {
                                    // stringValueOf yields "" for a missing key, so null comes
                                    // back only when no item matched or the form structure is
                                    // absent. The "null" line is printed on that path.
                                    return stringValueOf(jItem, key);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("null");
        return null;
    }

    public static String getFormItemValue(String json, int formId) {
        // Reads the "value" member of the matching item.
        return getFormItemValueByKey(json, formId, "value");
    }

    public static String getFormItemValueByKey(String json, int formId, String key) {
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) System.err.println("Empty Form");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                if (jItem.getInt("id") == formId) {
                                    // Same lookup as getFormItemContentByKey: the first item whose
                                    // integer id equals formId supplies the member as text, or ""
                                    // if it is absent.
                                    return stringValueOf(jItem, key);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("null");
        return null;
    }

    public static String getFormParameters(String json, int formId) {
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) System.err.println("Empty Form");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                if (jItem.getInt("id") == formId) {
                                    // Returns the item's "parameters" member as text, or "" when
                                    // it is absent.
                                    return stringValueOf(jItem, "parameters");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else return null;
            } else return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getJsonValue(String json, String key) {
        try {
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                // Reads a top-level member as text. A missing key gives "", and text that is not a
                // JSON object gives null along with a stack trace.
                return stringValueOf(jObject, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("null");
        return null;
    }

    public static int getJsonInt(String json, String key) {
        try {
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                // A missing or non-int key and unparseable text all give -1.
                return jObject.getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("null");
        return -1;
    }

    public static boolean getJsonBoolean(String json, String key) {
        try {
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                try {
                    // Follows the same rule as hasFormBooleanValueByKey: an int of 1 is true, and
                    // a non-int value is read with getBoolean.
                    return jObject.getInt(key) == 1;
                } catch (Exception e) { // Not an integer: read it as a boolean
                    return jObject.getBoolean(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("null");
        return false;
    }

    public static Hashtable buildNameValueTable(String json) {
        // Maps names to values for items with ids below 1000. Other items are skipped.
        Hashtable aFormTable = new Hashtable();
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) {
                        }
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            // This lookup is not inside a per-item try. An item without an integer
                            // id throws to the outer catch, which logs the JSON and returns the
                            // entries added so far.
                            int itemId = jItem.getInt("id");
                            // Each item id is printed to stdout, followed by a comma.
                            System.out.print(itemId + ",");
                            if (itemId < 1000) { // only native fields
                                String itemValue = "";
                                String itemName = stringValueOf(jItem, "name");
                                String type = stringValueOf(jItem, "type");
                                // Sets defaults: an item with id 12 and no name is stored as
                                // "item12", and a missing type counts as "string".
                                if (itemName.equals("")) itemName = "item" + itemId;
                                if (type.equals("")) type = "string";

                                // These types need an int value. If one is missing, the whole
                                // method returns null, discarding every entry gathered so far.
                                if (type.equals("integer") || type.equals("risk") || type.equals("slider") || type.equals("slider_status_generic") || type.equals("slider_string")) {
                                    try {
                                        itemValue = "" + jItem.getInt("value");
                                    } catch (Exception e) {
                                        return null;
                                    }
                                } else if (type.equals("boolean")) {
                                    try {
                                        // Tries three readings. An int is kept as-is, so 2 stays
                                        // "2". A boolean becomes "1" or "0". A string becomes "1"
                                        // for "true" or "1" in any case and "0" otherwise, so
                                        // "yes" gives "0".
                                        itemValue = "" + jItem.getInt("value"); // 0 or 1
                                    } catch (Exception jEx1) {
                                        try {
                                            itemValue = jItem.getBoolean("value") ? "1" : "0";
                                        } catch (Exception jEx2) {
                                            try {
                                                String value = jItem.getString("value");
                                                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"))
                                                    itemValue = "1";
                                                else itemValue = "0";
                                            } catch (Exception jEx) {
                                                return null;
                                            }
                                        }
                                    }
                                } else if (type.equals("html") || type.equals("sql_query")) { // HTML content or SQL Query content
                                    try {
                                        // These types keep their text in "content", not "value"; a
                                        // missing member gives "".
                                        itemValue = stringValueOf(jItem, "content");
                                    } catch (Exception e) {
                                        itemValue = "";
                                    }
                                } else {
                                    try {
                                        // Every other type reads "value" as text through
                                        // stringValueOf.
                                        itemValue = stringValueOf(jItem, "value");
                                    } catch (Exception e) {
                                        return null;
                                    }
                                }

                                // Hashtable.put overwrites, so when two items share a name, the
                                // later one wins.
                                if (itemValue != null) aFormTable.put(itemName, itemValue);
                            }
                        }
                        System.err.println();
                    }
                } else return aFormTable;
            } else return aFormTable;
        } catch (Exception e) {
            System.err.println("Exception: getFormNameValueHashtable: " + json);
        }
        return aFormTable;
    }

    public static Hashtable buildCustomFieldTable(String json) {
        // Maps names to values for items with ids of 1000 or more.
        Hashtable customFieldTable = new Hashtable();
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) {
                            System.err.println("Empty Form");
                        }
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            // Each item has its own try, so an item without an id is logged and
                            // skipped, unlike in buildNameValueTable.
                            try {
                                if (jItem.getInt("id") >= 1000) { // only custom fields
                                    String itemValue = "";
                                    String itemName = stringValueOf(jItem, "name");
                                    String type = stringValueOf(jItem, "type");
                                    // Integer and boolean items need an int value. Otherwise the
                                    // whole method returns null.
                                    if (type.equals("integer") || type.equals("boolean")) {
                                        try {
                                            itemValue = "" + jItem.getInt("value");
                                        } catch (Exception e) {
                                            return null;
                                        }
                                    } else if (type.equals("html")) {
                                        try {
                                            itemValue = stringValueOf(jItem, "content");
                                        } catch (Exception e) {
                                            itemValue = "";
                                        }
                                    } else {
                                        try {
                                            itemValue = stringValueOf(jItem, "value");
                                        } catch (Exception e) {
                                            return null;
                                        }
                                    }
                                    if (itemValue != null) {
                                        // The name comes from stringValueOf, so nameless items all
                                        // share the key "" and overwrite one another.
                                        customFieldTable.put(itemName, itemValue);
                                    }
                                }
                            } catch (Exception e2) {
                                System.err.print("- - - - - - - attribute not found on formItem");
                            }
                        }
                        System.err.println();
                    }
                } else return customFieldTable;
            } else return customFieldTable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customFieldTable;
    }

    public static Hashtable buildCustomFieldTableByType(String json, String customFieldType) {
        // Maps each matching custom field's integer sourceId to its value as text.
        Hashtable customFieldTable = new Hashtable();
        try {
            JSONArray jArray;
            JSONObject jForm;
            JSONObject jObject = new JSONObject(json);
            if (jObject != null) {
                jForm = jObject.getJSONObject("form");
                if (jForm != null) {
                    jArray = jForm.getJSONArray("formItem");
                    if (jArray != null) {
                        if (jArray.length() == 0) {
                            System.err.println("Empty Form");
                        }
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = (JSONObject) jArray.get(i);
                            try {
                                int itemId = jItem.getInt("id");
                                // A null customFieldType matches nothing, so the result is an
                                // empty table.
                                if (customFieldType != null && itemId >= 1000) { // custom fields
                                    String itemValue = "";
                                    String type = stringValueOf(jItem, "type");

                                    // A custom_tree item also counts when its customFieldTreeType matches the requested type
                                    boolean aCategoryOrCustomTree = (type.equals("custom_tree") && customFieldType.equals(jItem.optString("customFieldTreeType", null)));

                                    if (type.equals(customFieldType) || aCategoryOrCustomTree){
                                        // Matched items must have an integer sourceId. A missing
                                        // one throws to the item catch, and the item is skipped.
                                        int itemSourceId = jItem.getInt("sourceId");
                                        // Sliders are read as ints here too. A non-int value makes
                                        // the whole method return null.
                                        if (type.equals("integer") || type.equals("boolean") || type.equals("slider")) {
                                            try {
                                                itemValue = "" + jItem.getInt("value");
                                            } catch (Exception e) {
                                                System.out.println("- - - - - - ->>> " + type + " formItem " + itemId + " throws exception");
                                                return null;
                                            }
                                        } else if (type.equals("html")) {
                                            try {
                                                itemValue = stringValueOf(jItem, "content");
                                            } catch (Exception e) {
                                                System.out.println("- - - - - - ->>> html formItem " + itemId + " with null value --> replaced with empty string");
                                                itemValue = "";
                                            }
                                        } else {
                                            // The prefix stripping is chosen by the requested
                                            // type, not the item's own type, so custom_tree items
                                            // of tree type "user" are stripped too.
                                            if (customFieldType.equals("user")) {
                                                try {
                                                    // replaceAll removes every occurrence of the prefix,
                                                    // so "US_42" becomes "42".
                                                    itemValue = stringValueOf(jItem, "value").replaceAll("US_", "");
                                                } catch (Exception e) {
                                                    System.out.println("- - - - - - ->>> html formItem " + itemId + " with null value --> replaced with empty string");
                                                    itemValue = "";
                                                }
                                            } else if (customFieldType.equals("team") || customFieldType.equals("usergroup")) {
                                                try {
                                                    // Removes every "UG_", so "UG_7" becomes "7" for
                                                    // both team and usergroup requests.
                                                    itemValue = stringValueOf(jItem, "value").replaceAll("UG_", "");
                                                } catch (Exception e) {
                                                    System.out.println("- - - - - - ->>> html formItem " + itemId + " with null value --> replaced with empty string");
                                                    itemValue = "";
                                                }
                                            } else try {
                                                itemValue = stringValueOf(jItem, "value");
                                            } catch (Exception e) {
                                                System.out.println("- - - - - - ->>> string formItem " + itemId + " with null value");
                                                return null;
                                            }
                                        }
                                        if (itemValue != null) {
                                            // The key is autoboxed to Integer, and a repeated
                                            // sourceId overwrites the earlier entry.
                                            // sameIntKeyTable compares tables with keys of this
                                            // kind.
                                            customFieldTable.put(itemSourceId, itemValue);
                                        }
                                    }
                                }
                            } catch (Exception e2) {
                                System.err.print("- - - - - - - attribute not found on formItem");
                            }
                        }
                        System.err.println();
                    }
                } else return customFieldTable;
            } else return customFieldTable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customFieldTable;
    }

    /**
     * Tries the member as a string, then as an int, then as a boolean, and returns "" when none
     * works or the key is missing.
     */
    public static String stringValueOf(JSONObject jObject, String tag) {
        try {
            return jObject.getString(tag);
        } catch (Exception e) {
            try {
                // Whichever lookup succeeds, {"v":12} yields "12" and {"v":true} yields "true".
                return "" + jObject.getInt(tag);
            } catch (Exception e1) {
                try {
                    return "" + jObject.getBoolean(tag);
                } catch (Exception e2) {
                    return "";
                }
            }
        }
    }

    public static boolean sameStringTable(Hashtable a, Hashtable b) {
        // Equal sizes, plus every entry of a being found with an equal value in b, mean b can hold
        // no extra keys, so the tables have the same mappings.
        if (a.size() != b.size()) return false;
        Set s = a.entrySet();
        Iterator it = s.iterator();
        while (it.hasNext()) {
            Map.Entry m = (Map.Entry) it.next();
            String key = (String) m.getKey();
            String value = (String) m.getValue();
            // Values must be Strings because of the cast. A key missing from b gives null, and
            // equals then returns false.
            String tempValueInB = (String) b.get(key);
            if (!value.equals(tempValueInB)) return false;
        }
        return true;
    }

    public static boolean sameIntKeyTable(Hashtable a, Hashtable b) {
        if (a.size() != b.size()) return false;
        Set s = a.entrySet();
        Iterator it = s.iterator();
        while (it.hasNext()) {
            Map.Entry m = (Map.Entry) it.next();
            // Keys are cast to int, which requires Integer keys such as those from
            // buildCustomFieldTableByType. b.get then autoboxes the key back to an Integer for the
            // lookup.
            int key = (int) m.getKey();
            String value = (String) m.getValue();
            String tempValueInB = (String) b.get(key);
            if (!value.equals(tempValueInB)) return false;
        }
        return true;
    }
}
