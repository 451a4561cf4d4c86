package acme;

import org.json.JSONObject;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Signs the agent in to the server's REST API (RestTestDatabase): with a user name and password
 * (POST /api/login with the form user_name, password), or, without them, with the API token of the
 * agent's settings (restapi.key) as "Authorization: Bearer". The session cookie the server answers
 * signs the following calls.
 */
public class AuthenticationHandler {

	/** Signed in (the same code as DatabaseBootstrap.STATUS_OK, which the agent's start compares with). */
	public static final short AUTH_SUCCESS = 0;
	/** Refused by the server. */
	public static final short AUTH_FAILURE = 1;
	/** The server couldn't be reached: try again later. */
	public static final short AUTH_RETRY = 2;

	public static short authenticate(String userName, String password) {
		RestTestDatabase.apiToken = null;
		return answer(RestTestDatabase.login(userName, password));
	}

	public static short authenticate() {
		String token = AppContext.applicationProperties == null || AppContext.applicationProperties.getProperties() == null ? ""
				: AppContext.applicationProperties.getProperties().getProperty("restapi.key", "").trim();
		if (token.isEmpty()) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[authentication]  ", "no user name/password and no restapi.key to sign in with");
			return AUTH_FAILURE;
		}
		RestTestDatabase.apiToken = token;
		return answer(RestTestDatabase.login(null, null));
	}

	private static short answer(String answer) {
		if (answer == null) return RestTestDatabase.lastStatus == 0 ? AUTH_RETRY : AUTH_FAILURE;
		return "success".equals(new JSONObject(answer).optString("result")) ? AUTH_SUCCESS : AUTH_FAILURE;
	}
}
