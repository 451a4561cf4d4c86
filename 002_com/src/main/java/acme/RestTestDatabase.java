/*
 * Each public method sends one POST through call, naming the endpoint after itself. It then
 * returns the trimmed JSON body as is, or passes it to one of the decoders number, longNumber,
 * text, flag or bytes, which read the "result" key and turn any failure into -1, null or false.
 * All state is static and shared by every thread: call records lastStatus on each request and
 * replaces sessionCookie whenever an answer carries Set-Cookie, and each request sends the stored
 * cookie and token when they are set. The base URL is read once from the application properties
 * and then kept. For cookie sign-in, login runs first: it clears the old cookie, and the cookie of
 * its answer is sent with the calls that follow.
 */
package acme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The agent's client of the server's REST API (CServer). Each call is one request
 * POST &lt;restapi.base_url&gt;/&lt;method&gt; with the form parameters p1, p2, ... in order, signed in by the
 * session cookie of AuthenticationHandler's login (or, when an API token is set, its
 * "Authorization: Bearer" header); the answer is the endpoint's JSON. A number or a status comes back
 * as {"result": n}. A call that fails answers null (a number: -1).
 */
public class RestTestDatabase {

	/** The API's base URL (restapi.base_url, e.g. http://127.0.0.1:8080/api). */
	static volatile String baseUrl;
	/** The session cookie of the last login. */
	static volatile String sessionCookie;
	/** The API token, when the agent signs in by token. */
	static volatile String apiToken;
	/** The HTTP status of the last call, 0 when the server couldn't be reached. */
	static volatile int lastStatus;

	/** Signs in: with a user name and password, or (both null) with the API token. */
	public static String login(String userName, String password) {
		// Dropping the old cookie first keeps the login request from carrying a previous session;
		// call stores the cookie of the login answer, if that answer sends one.
		sessionCookie = null;
		// With a null user name no parameters are posted and the password is not sent, so only the
		// Bearer header, when apiToken is set, signs the request in.
		return userName == null ? call("login") : call("login", userName, password);
	}

	/**
	 * Cached lazily: the first non-null value from the properties is kept for the life of the
	 * process, so a later change in the properties is not seen.
	 */
	static String baseUrl() {
		// While applicationProperties is null the field stays null and call builds
		// "null/<method>"; the URL constructor then throws MalformedURLException, an IOException,
		// so the call answers null with lastStatus 0.
		if (baseUrl == null && AppContext.applicationProperties != null) baseUrl = AppContext.applicationProperties.getRestApiBaseUrl();
		return baseUrl;
	}

	/** One request to the API; the answer's body, or null when the server can't be reached or refuses. */
	static String call(String method, Object... params) {
		// Every I/O failure inside, from opening the connection through writing the form to
		// reading the answer, lands in the one IOException handler below.
		try {
			// Parameters go as an urlencoded form body; a call with no parameters posts an empty
			// body.
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < params.length; i++) {
				// A null is skipped but keeps its slot, so numbering follows the position:
				// call("m", "a", null, "c") posts p1=a&p3=c and no p2.
				if (params[i] == null) continue;
				if (form.length() > 0) form.append('&');
				// String.valueOf renders ints, longs and shorts as decimal text, and the encoder
				// turns a space into "+" and non-ASCII text into UTF-8 percent escapes, e.g. "a b"
				// into "a+b".
				form.append('p').append(i + 1).append('=').append(URLEncoder.encode(String.valueOf(params[i]), StandardCharsets.UTF_8));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "/" + method).openConnection();
			connection.setRequestMethod("POST");
			// Output must be enabled before getOutputStream, or the connection refuses to take the
			// form body.
			connection.setDoOutput(true);
			// A connect longer than 10 seconds or a read longer than 60 seconds throws
			// SocketTimeoutException, which the IOException handler turns into null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// The cookie and the bearer token are independent: when both are set, both headers go
			// with the request.
			if (sessionCookie != null) connection.setRequestProperty("Cookie", sessionCookie);
			if (apiToken != null) connection.setRequestProperty("Authorization", "Bearer " + apiToken);
			// Closing the stream in try-with-resources finishes the body before getResponseCode
			// waits for the answer.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// lastStatus records every answered status, 200 or not; it is set to 0 only when an
			// IOException stops the call.
			int status = lastStatus = connection.getResponseCode();
			String cookie = connection.getHeaderField("Set-Cookie");
			// Any answer carrying Set-Cookie, not only the login's, replaces the stored cookie;
			// only the part before the first ';' is kept, so "sid=abc; Path=/api; HttpOnly" is
			// stored as "sid=abc".
			if (cookie != null) sessionCookie = cookie.split(";", 2)[0];
			// Statuses of 400 and above carry their body on the error stream, which can be null;
			// read then gives an empty string, so the trace still prints.
			String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			// Only 200 counts as success: any other 2xx or 3xx status also answers null, though
			// its body was read.
			if (status != HttpURLConnection.HTTP_OK) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[rest api      ]  ", method + " answered " + status + ": " + body);
				return null;
			}
			// Trimming strips the whitespace around the body, so the decoders and callers get the
			// bare JSON text.
			return body.trim();
		} catch (IOException e) {
			// Status 0 marks that no answer arrived: unreachable host, timeout or malformed URL.
			lastStatus = 0;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[rest api      ]  ", method + " failed: " + e);
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		// A missing stream reads as empty text rather than failing.
		if (in == null) return "";
		// The resource form closes the given stream after reading, whichever status it came from.
		try (in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole body is buffered before decoding, so multi-byte UTF-8 characters split
			// across reads still decode correctly.
			in.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}

	/** The number of an answer {"result": n}; -1 when the call failed. */
	static int number(String answer) {
		// -1 is also what a server answer {"result": -1} gives, so the number alone can't tell a
		// failed call from that answer.
		if (answer == null) return -1;
		try {
			// optInt falls back to -1 when the key is missing or not a number; text that isn't a
			// JSON object throws JSONException, a RuntimeException, caught below.
			return new JSONObject(answer).optInt("result", -1);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** A file's content in Base64, as the upload calls send it; null when it can't be read. */
	static String fileContent(File file) {
		try {
			// The whole file is read into memory before encoding; Base64 grows it by about a
			// third, 3 bytes to 4 characters.
			return java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			// call skips a null content, so an unreadable file posts only p1 and p2.
			return null;
		}
	}

	/** The value of an answer {"result": "..."}; null when the call failed. */
	static String text(String answer) {
		try {
			// optString gives "" when "result" is missing, so null means only a failed call or an
			// answer that isn't JSON.
			return answer == null ? null : new JSONObject(answer).optString("result");
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The content of a launcher configuration, by the category's jar name and the configuration's name. */
	public static String getConfigurationContent(String jarName, String configurationName) {
		// Both names go as p1 and p2; the text of "result" comes back, or null when the call
		// fails.
		return text(call("getConfigurationContent", jarName, configurationName));
	}

	/** The flag of an answer {"result": true}; false when the call failed. */
	static boolean flag(String answer) {
		try {
			// optBoolean gives false when "result" is missing, so a refused call, a bad answer and
			// a plain false all read the same.
			return answer != null && new JSONObject(answer).optBoolean("result");
		} catch (RuntimeException e) {
			return false;
		}
	}

	static long longNumber(String answer) {
		try {
			// Same rules as number, kept in 64 bits; getEstimatedTime reads its answer this way.
			return answer == null ? -1 : new JSONObject(answer).optLong("result", -1);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** The content of an answer {"result": "<base64>"}; null when the call failed. */
	static byte[] bytes(String answer) {
		try {
			// A missing "result" decodes to an empty array, not null; text that isn't valid Base64
			// makes the decoder throw IllegalArgumentException, caught here as null.
			return answer == null ? null : java.util.Base64.getDecoder().decode(new JSONObject(answer).optString("result"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static boolean areAllInstancesReady(String p1, String p2, String p3, String p4) {
		// false comes back both when the instances aren't ready and when the call fails.
		return flag(call("areAllInstancesReady", p1, p2, p3, p4));
	}

	public static String buildTestcaseJson(String p1, String p2) {
		// The body comes back undecoded, as JSON text, or null on failure; the other wrappers that
		// return call directly work the same way.
		return call("buildTestcaseJson", p1, p2);
	}

	public static int checkLicenseMode() {
		// -1 when the server can't be reached or refuses.
		return number(call("checkLicenseMode"));
	}

	public static short consolidateTestResult(String p1, String p2, String p3) {
		// The int is narrowed to a short: -1 stays -1, but a value beyond the short range wraps,
		// e.g. 70000 becomes 4464.
		return (short) number(call("consolidateTestResult", p1, p2, p3));
	}

	public static String createAgentId(String p1, String p2) {
		// A failed call yields the text "-1", never null, so callers test the value rather than
		// null.
		return String.valueOf(number(call("createAgentId", p1, p2)));
	}

	public static int createTestcase(String p1, String p2) {
		return number(call("createTestcase", p1, p2));
	}

	public static int deleteSynchronizationData(String p1, String p2) {
		return number(call("deleteSynchronizationData", p1, p2));
	}

	public static String endSelfServiceSession(String p1, String p2, String p3) {
		return call("endSelfServiceSession", p1, p2, p3);
	}

	public static String fetchAgentInstances(String p1, String p2) {
		return call("fetchAgentInstances", p1, p2);
	}

	public static String fetchFolders() {
		// No parameters: the form body is empty.
		return call("fetchFolders");
	}

	public static String fetchTestTypeTables() {
		return call("fetchTestTypeTables");
	}

	public static String fetchTimeTagsXml() {
		return call("fetchTimeTagsXml");
	}

	public static int findAgentId(String p1) {
		return number(call("findAgentId", p1));
	}

	public static int findMonitorId(String p1, String p2) {
		return number(call("findMonitorId", p1, p2));
	}

	public static String getAgentInstances(String p1, String p2) {
		return call("getAgentInstances", p1, p2);
	}

	public static String getAgentName(String p1) {
		// An answer without "result" gives an empty name rather than null.
		return text(call("getAgentName", p1));
	}

	public static String getAgentSessionRequests(String p1) {
		return call("getAgentSessionRequests", p1);
	}

	public static String getAgentSessionStatus(String p1, String p2) {
		return call("getAgentSessionStatus", p1, p2);
	}

	public static String getAgentStatus(String p1, String p2) {
		return call("getAgentStatus", p1, p2);
	}

	public static String getAssetIdsJson(String p1) {
		return call("getAssetIdsJson", p1);
	}

	/**
	 * null when the call fails or the answer isn't valid Base64.
	 */
	public static byte[] getAttachmentContent(String p1) {
		return bytes(call("getAttachmentContent", p1));
	}

	public static String getCampaignSessionEmail(String p1) {
		return call("getCampaignSessionEmail", p1);
	}

	public static String getCampaignSessionFollowers(String p1) {
		return call("getCampaignSessionFollowers", p1);
	}

	public static String getCampaignSessionInfo(String p1) {
		return call("getCampaignSessionInfo", p1);
	}

	public static String getCampaignSessionStatus(String p1) {
		return call("getCampaignSessionStatus", p1);
	}

	public static String getCampaignSessionTestcases(String p1) {
		return call("getCampaignSessionTestcases", p1);
	}

	public static String getCampaignStatus(String p1) {
		return call("getCampaignStatus", p1);
	}

	public static long getEstimatedTime(String p1) {
		// -1 on failure, as a long.
		return longNumber(call("getEstimatedTime", p1));
	}

	public static String getFollowers(String p1) {
		return call("getFollowers", p1);
	}

	public static String getOperatorEmail(String p1) {
		return call("getOperatorEmail", p1);
	}

	public static int getOrCreateSutId(String p1, String p2, String p3, String p4) {
		// All four values go as p1 to p4; a null one leaves its slot out.
		return number(call("getOrCreateSutId", p1, p2, p3, p4));
	}

	public static String getParentTestsJson() {
		return call("getParentTestsJson");
	}

	public static String getResultsStatsJson(String p1, String p2, String p3, String p4) {
		return call("getResultsStatsJson", p1, p2, p3, p4);
	}

	public static String getScheduledTestAttributesJson(String p1) {
		return call("getScheduledTestAttributesJson", p1);
	}

	public static String getScheduledTestcaseParamsJson(String p1) {
		return call("getScheduledTestcaseParamsJson", p1);
	}

	public static String getSessionAgents(String p1) {
		return call("getSessionAgents", p1);
	}

	public static String getSessionAgentsForAgent(String p1, String p2) {
		return call("getSessionAgentsForAgent", p1, p2);
	}

	public static String getSessionAssets(String p1) {
		return call("getSessionAssets", p1);
	}

	public static String getSessionAttachments(String p1) {
		return call("getSessionAttachments", p1);
	}

	public static String getSessionConclusion(String p1) {
		return call("getSessionConclusion", p1);
	}

	public static String getSessionContext(String p1) {
		return call("getSessionContext", p1);
	}

	public static String getSessionDetails(String p1) {
		return call("getSessionDetails", p1);
	}

	public static String getSessionExecutionOptions(String p1) {
		return call("getSessionExecutionOptions", p1);
	}

	public static String getSessionFollowerEmails(String p1) {
		return call("getSessionFollowerEmails", p1);
	}

	public static String getSessionIntroduction(String p1) {
		return call("getSessionIntroduction", p1);
	}

	public static String getSessionName(String p1) {
		return call("getSessionName", p1);
	}

	public static String getSessionOperatorEmail(String p1) {
		return call("getSessionOperatorEmail", p1);
	}

	public static String getSessionOperatorName(String p1) {
		return call("getSessionOperatorName", p1);
	}

	public static String getSessionState(String p1) {
		return call("getSessionState", p1);
	}

	public static String getSessionStatus(String p1) {
		return call("getSessionStatus", p1);
	}

	public static String getSessionSut(String p1) {
		return call("getSessionSut", p1);
	}

	public static String getSessionSutDetails(String p1) {
		return call("getSessionSutDetails", p1);
	}

	public static String getSessionTestBugsInCurrentSession(int p1, String p2) {
		// The int id goes as its decimal text through String.valueOf in call.
		return call("getSessionTestBugsInCurrentSession", p1, p2);
	}

	public static String getSessionTestCanonicalPaths(String p1) {
		return call("getSessionTestCanonicalPaths", p1);
	}

	public static String getSessionTestPrerequisitesAndDescriptions(String p1) {
		return call("getSessionTestPrerequisitesAndDescriptions", p1);
	}

	public static String getSessionTestcaseAdditionalInfos(String p1) {
		return call("getSessionTestcaseAdditionalInfos", p1);
	}

	public static String getSessionTestcaseAttachments(String p1) {
		return call("getSessionTestcaseAttachments", p1);
	}

	public static String getSessionTestcaseDescriptionsAndSteps(String p1) {
		return call("getSessionTestcaseDescriptionsAndSteps", p1);
	}

	public static String getSessionTestcaseResults(String p1) {
		return call("getSessionTestcaseResults", p1);
	}

	public static String getSessionTests(String p1, String p2) {
		return call("getSessionTests", p1, p2);
	}

	public static String getSessionTestsAssets(String p1) {
		return call("getSessionTestsAssets", p1);
	}

	public static String getSessionTestsAttachments(String p1) {
		return call("getSessionTestsAttachments", p1);
	}

	public static String getSessionTestsDefectsInOtherSessions(int p1, String p2) {
		return call("getSessionTestsDefectsInOtherSessions", p1, p2);
	}

	public static String getSutBooleanCustomFields(String p1) {
		return call("getSutBooleanCustomFields", p1);
	}

	public static String getSutHtmlCustomFields(String p1) {
		return call("getSutHtmlCustomFields", p1);
	}

	public static String getSutIntegerCustomFields(String p1) {
		return call("getSutIntegerCustomFields", p1);
	}

	public static String getSutStringChoiceCustomFields(String p1) {
		return call("getSutStringChoiceCustomFields", p1);
	}

	public static String getSutStringCustomFields(String p1) {
		return call("getSutStringCustomFields", p1);
	}

	public static String getTestAssets(String p1) {
		return call("getTestAssets", p1);
	}

	public static String getTestAttachments(String p1) {
		return call("getTestAttachments", p1);
	}

	public static String getTestAttributesJson(String p1) {
		return call("getTestAttributesJson", p1);
	}

	public static String getTestBooleanCustomFields(String p1) {
		return call("getTestBooleanCustomFields", p1);
	}

	public static String getTestCanonicalPaths(String p1) {
		return call("getTestCanonicalPaths", p1);
	}

	public static String getTestCustomFieldsBoolean(String p1) {
		return call("getTestCustomFieldsBoolean", p1);
	}

	public static String getTestCustomFieldsHtml(String p1) {
		return call("getTestCustomFieldsHtml", p1);
	}

	public static String getTestCustomFieldsInteger(String p1) {
		return call("getTestCustomFieldsInteger", p1);
	}

	public static String getTestCustomFieldsString(String p1) {
		return call("getTestCustomFieldsString", p1);
	}

	public static String getTestCustomFieldsStringChoice(String p1) {
		return call("getTestCustomFieldsStringChoice", p1);
	}

	public static String getTestDefectsInCurrentSession(int p1, String p2) {
		return call("getTestDefectsInCurrentSession", p1, p2);
	}

	public static String getTestDefectsInOtherSessions(int p1, String p2) {
		return call("getTestDefectsInOtherSessions", p1, p2);
	}

	public static String getTestHtmlCustomFields(String p1) {
		return call("getTestHtmlCustomFields", p1);
	}

	public static String getTestIdArrayJson(String p1) {
		return call("getTestIdArrayJson", p1);
	}

	public static String getTestIdRuleJson(String p1) {
		return call("getTestIdRuleJson", p1);
	}

	public static String getTestIntegerCustomFields(String p1) {
		return call("getTestIntegerCustomFields", p1);
	}

	public static String getTestStringChoiceCustomFields(String p1) {
		return call("getTestStringChoiceCustomFields", p1);
	}

	public static String getTestStringCustomFields(String p1) {
		return call("getTestStringCustomFields", p1);
	}

	public static String getTestcaseAdditionalInfos(String p1) {
		return call("getTestcaseAdditionalInfos", p1);
	}

	public static String getTestcaseAttachments(String p1) {
		return call("getTestcaseAttachments", p1);
	}

	public static String getTestcaseAttachmentsJson(String p1, String p2) {
		return call("getTestcaseAttachmentsJson", p1, p2);
	}

	public static String getTestcaseBooleanCustomFields(String p1) {
		return call("getTestcaseBooleanCustomFields", p1);
	}

	public static String getTestcaseCustomFieldsBoolean(String p1) {
		return call("getTestcaseCustomFieldsBoolean", p1);
	}

	public static String getTestcaseCustomFieldsHtml(String p1) {
		return call("getTestcaseCustomFieldsHtml", p1);
	}

	public static String getTestcaseCustomFieldsInteger(String p1) {
		return call("getTestcaseCustomFieldsInteger", p1);
	}

	public static String getTestcaseCustomFieldsString(String p1) {
		return call("getTestcaseCustomFieldsString", p1);
	}

	public static String getTestcaseCustomFieldsStringChoice(String p1) {
		return call("getTestcaseCustomFieldsStringChoice", p1);
	}

	public static String getTestcaseDetails(String p1) {
		return call("getTestcaseDetails", p1);
	}

	public static int getTestcaseExecutionId(String p1, String p2, String p3) {
		// -1 also when the server can't be reached, so callers check for it before using the id.
		return number(call("getTestcaseExecutionId", p1, p2, p3));
	}

	public static String getTestcaseHtmlCustomFields(String p1) {
		return call("getTestcaseHtmlCustomFields", p1);
	}

	public static String getTestcaseIdsByStatusJson(String p1, String p2, String p3, String p4) {
		return call("getTestcaseIdsByStatusJson", p1, p2, p3, p4);
	}

	public static String getTestcaseIntegerCustomFields(String p1) {
		return call("getTestcaseIntegerCustomFields", p1);
	}

	public static String getTestcaseParamsJson(String p1) {
		return call("getTestcaseParamsJson", p1);
	}

	public static String getTestcaseStringChoiceCustomFields(String p1) {
		return call("getTestcaseStringChoiceCustomFields", p1);
	}

	public static String getTestcaseStringCustomFields(String p1) {
		return call("getTestcaseStringCustomFields", p1);
	}

	public static String getTestsOfSessionFiltered(String p1, String p2) {
		return call("getTestsOfSessionFiltered", p1, p2);
	}

	public static String getTestsOfSessionInCategory(String p1, String p2, String p3) {
		return call("getTestsOfSessionInCategory", p1, p2, p3);
	}

	public static String getTestsPrerequisitesAndDescriptions(String p1) {
		return call("getTestsPrerequisitesAndDescriptions", p1);
	}

	public static String initAgentSession(String p1, String p2) {
		return call("initAgentSession", p1, p2);
	}

	public static String initInstanceSynchronization(String p1, String p2, String p3) {
		return call("initInstanceSynchronization", p1, p2, p3);
	}

	public static int insertSnmpResults(String p1, String p2) {
		return number(call("insertSnmpResults", p1, p2));
	}

	public static int insertTestResult(String p1, String p2, String p3, String p4, String p5) {
		// Five parameters p1 to p5; the answer's number, or -1.
		return number(call("insertTestResult", p1, p2, p3, p4, p5));
	}

	public static int insertTestcaseResult(String p1, String p2, String p3, String p4, String p5, String p6) {
		return number(call("insertTestcaseResult", p1, p2, p3, p4, p5, p6));
	}

	public static boolean isInstanceReady(String p1, String p2, String p3) {
		// false both when the instance isn't ready and when the call fails.
		return flag(call("isInstanceReady", p1, p2, p3));
	}

	public static String markAgentActive(String p1, String p2) {
		return call("markAgentActive", p1, p2);
	}

	public static short markAgentWorking(String p1, String p2) {
		// Narrowed to a short like consolidateTestResult; -1 on failure.
		return (short) number(call("markAgentWorking", p1, p2));
	}

	public static short ping(String p1, String p2) {
		// -1 when no usable answer came; lastStatus then tells a refusal (a non-200 status) from
		// no answer at all (0).
		return (short) number(call("ping", p1, p2));
	}

	public static String saveEstimatedTime(String p1, long p2) {
		// The long goes as decimal text, e.g. 90000 as p2=90000.
		return call("saveEstimatedTime", p1, p2);
	}

	public static String setAgentRequest(String p1, String p2, String p3) {
		return call("setAgentRequest", p1, p2, p3);
	}

	public static String setAgentSessionStatus(String p1, String p2, String p3) {
		return call("setAgentSessionStatus", p1, p2, p3);
	}

	public static String setAgentStatus(String p1, String p2, String p3) {
		return call("setAgentStatus", p1, p2, p3);
	}

	public static String setCampaignSessionStatus(String p1, String p2) {
		return call("setCampaignSessionStatus", p1, p2);
	}

	public static String setDateField(String p1, String p2, String p3, String p4, String p5) {
		return call("setDateField", p1, p2, p3, p4, p5);
	}

	public static String setSelfServiceSessionStatus(String p1, String p2, short p3) {
		// The short status goes as decimal text through String.valueOf.
		return call("setSelfServiceSessionStatus", p1, p2, p3);
	}

	public static String setSessionState(String p1, String p2) {
		return call("setSessionState", p1, p2);
	}

	public static String setSessionStatus(String p1, String p2) {
		return call("setSessionStatus", p1, p2);
	}

	public static String setSynchroReady(String p1, String p2, String p3) {
		return call("setSynchroReady", p1, p2, p3);
	}

	public static String setSynchronizationData(String p1, String p2, String p3) {
		return call("setSynchronizationData", p1, p2, p3);
	}

	public static String updateAgentInfo(String p1) {
		return call("updateAgentInfo", p1);
	}

	public static short updateAgentMachineTime(String p1, String p2) {
		// Narrowed to a short; -1 when the call fails.
		return (short) number(call("updateAgentMachineTime", p1, p2));
	}

	public static String updateAgentStatus(String p1) {
		return call("updateAgentStatus", p1);
	}

	public static String updateDateField(String p1, String p2, String p3, String p4, String p5) {
		return call("updateDateField", p1, p2, p3, p4, p5);
	}

	public static String updateField(String p1, String p2, String p3, String p4, String p5) {
		// Five text fields go as p1 to p5; the raw body comes back, or null.
		return call("updateField", p1, p2, p3, p4, p5);
	}

	public static String updateInstanceSynchronization(String p1, String p2, String p3) {
		return call("updateInstanceSynchronization", p1, p2, p3);
	}

	public static String updateSessionField(String p1, String p2, String p3, String p4, String p5) {
		return call("updateSessionField", p1, p2, p3, p4, p5);
	}

	public static short uploadSessionAttachment(String p1, File p2) {
		// p2 must not be null, since its name is read first; the file goes as p2 (name) and p3
		// (Base64 content), and an unreadable file drops p3.
		return (short) number(call("uploadSessionAttachment", p1, p2.getName(), fileContent(p2)));
	}

	public static short uploadTestcaseAttachment(String p1, File p2) {
		// Same form as the session upload: p1, the file's name, then its Base64 content, narrowed
		// to a short answer.
		return (short) number(call("uploadTestcaseAttachment", p1, p2.getName(), fileContent(p2)));
	}
}
