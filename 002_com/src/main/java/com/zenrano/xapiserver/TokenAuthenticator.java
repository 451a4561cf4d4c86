package com.zenrano.xapiserver;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Authenticates a request by the API token of a user (table_user.api_token): on success the
 * request's session carries the user (user_id, name, localization, team_ids, and the rights
 * user_rights_modules / user_rights_actions of table_user_right), as a sign-in leaves it.
 * Users may also sign in with their name and password. Answers {"result": "success"|"failure", "message": ...}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TokenAuthenticator {

	public static String authenticate(HttpServletRequest request, String token) {
		JSONObject answer = new JSONObject();
		if (token == null || token.trim().isEmpty()) {
			return answer.put("result", "failure").put("message", "Invalid Bearer token").toString();
		}
		Vector params = new Vector();
		params.add(token.trim());
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10,
				"SELECT user_id, user_name FROM table_user WHERE api_token = ? AND enabled = 1", params);
		if (rows.isEmpty()) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "{SERVER        }  ", "rejected an API token");
			return answer.put("result", "failure").put("message", "Invalid Bearer token").toString();
		}
		return signIn(request, (Vector) rows.get(0));
	}

	/** Authenticates by user name and password (table_user.user_password: the password's SHA-256, in hex). */
	public static String authenticate(HttpServletRequest request, String userName, String password) {
		Vector params = new Vector();
		params.add(userName);
		params.add(password == null ? "" : password);
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10,
				"SELECT user_id, user_name FROM table_user WHERE user_name = ? AND user_password = SHA2(?, 256) AND enabled = 1", params);
		if (rows.isEmpty()) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "{SERVER        }  ", "rejected a password for " + userName);
			return new JSONObject().put("result", "failure").put("message", "Invalid user name or password").toString();
		}
		return signIn(request, (Vector) rows.get(0));
	}

	/** The first column of a SELECT's rows, as Integers (what the rights and team checks compare with). */
	private static Vector integers(String sql, Object userId) {
		Vector integers = new Vector();
		for (Object row : DataAccess.getEngine().rows(sql, userId)) integers.add(Integer.valueOf((String) ((Vector) row).get(0)));
		return integers;
	}

	private static String signIn(HttpServletRequest request, Vector user) {
		JSONObject answer = new JSONObject();
		HttpSession session = request.getSession(true);
		// a session the client already held, signed in as no one or someone else, is replaced by a new one
		if (!session.isNew() && !String.valueOf(user.get(0)).equals(String.valueOf(session.getAttribute("user_id")))) {
			session.invalidate();
			session = request.getSession(true);
		}
		session.setAttribute("user_id", user.get(0));
		session.setAttribute("name", user.get(1));
		if (session.getAttribute("localization") == null) session.setAttribute("localization", AppContext.defaultLocalization);
		session.setAttribute("team_ids", integers("SELECT team_id FROM table_team_user WHERE user_id = ? ORDER BY team_id", user.get(0)));
		session.setAttribute("user_rights_modules", integers("SELECT right_id FROM table_user_right WHERE user_id = ? AND right_kind = 0", user.get(0)));
		session.setAttribute("user_rights_actions", integers("SELECT right_id FROM table_user_right WHERE user_id = ? AND right_kind = 1", user.get(0)));
		return answer.put("result", "success").put("user_id", user.get(0)).toString();
	}
}
