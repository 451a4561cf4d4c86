package com.zenrano.xapiserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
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

	private static final String PASSWORD_HASH_PREFIX = "pbkdf2$";

	private static final int PASSWORD_HASH_ITERATIONS = 210000;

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

	/**
	 * Authenticates by user name and password (table_user.user_password: a salted PBKDF2 hash, see
	 * hashPassword). A password's plain SHA-256 in hex, as stored before, is still accepted and then
	 * replaced by the salted hash.
	 */
	public static String authenticate(HttpServletRequest request, String userName, String password) {
		Vector params = new Vector();
		params.add(userName);
		if (password == null) password = "";
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10,
				"SELECT user_id, user_name, user_password FROM table_user WHERE user_name = ? AND enabled = 1", params);
		String stored = rows.isEmpty() ? null : (String) ((Vector) rows.get(0)).get(2);
		if (!passwordMatches(password, stored)) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "{SERVER        }  ", "rejected a password for " + userName);
			return new JSONObject().put("result", "failure").put("message", "Invalid user name or password").toString();
		}
		if (!stored.startsWith(PASSWORD_HASH_PREFIX)) {
			Vector update = new Vector();
			update.add(hashPassword(password));
			update.add(((Vector) rows.get(0)).get(0));
			DataAccess.getSqlEngine().execute((short) 2, "UPDATE table_user SET user_password = ? WHERE user_id = ?", update);
		}
		return signIn(request, (Vector) rows.get(0));
	}

	/**
	 * A one-way salted hash of the password (PBKDF2WithHmacSHA256): {@code pbkdf2$iterations$salt$hash},
	 * Base64 parts without padding, 64 characters (what table_user.user_password holds).
	 */
	private static String hashPassword(String password) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		Base64.Encoder base64 = Base64.getEncoder().withoutPadding();
		return PASSWORD_HASH_PREFIX + PASSWORD_HASH_ITERATIONS + "$" + base64.encodeToString(salt) + "$"
				+ base64.encodeToString(pbkdf2(password, salt, PASSWORD_HASH_ITERATIONS, 160));
	}

	/** Whether the password is the one stored: a hash made by hashPassword, or the password's SHA-256 in hex. */
	private static boolean passwordMatches(String password, String stored) {
		if (stored == null) return false;
		try {
			if (!stored.startsWith(PASSWORD_HASH_PREFIX)) {
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
				return MessageDigest.isEqual(HexFormat.of().formatHex(digest).getBytes(StandardCharsets.US_ASCII),
						stored.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII));
			}
			String[] parts = stored.substring(PASSWORD_HASH_PREFIX.length()).split("\\$");
			if (parts.length != 3) return false;
			byte[] hash = Base64.getDecoder().decode(parts[2]);
			return MessageDigest.isEqual(hash, pbkdf2(password, Base64.getDecoder().decode(parts[1]), Integer.parseInt(parts[0]), hash.length * 8));
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			return false;
		}
	}

	private static byte[] pbkdf2(String password, byte[] salt, int iterations, int bits) {
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, bits)).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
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
