package com.cyralor.onerx.auth.constants;

/**
 * JwtConstants class is used as parent class to hold all constants required for
 * jwt token verification process.
 */
public class JwtConstants {
	public static final String SPLIT_BY_DOT = "\\.";
	public static final String SPLIT_BY_COMMA = ",";
	public static final String UTF8_FORMAT = "UTF-8";
	/**
	 * This is index of JWT header part.
	 */
	public static final int JWT_HEADER = 0;
	/**
	 * This is index of JWT payload part.
	 */
	public static final int JWT_PAYLOAD = 1;
	/**
	 * This is index of JWT signature part.
	 */
	public static final int JWT_SIGNATURE = 2;
	/**
	 * This is number of parts present in a standard JWT.
	 */
	public static final int JWT_PARTS = 3;

	public static final String USER_NAME_FIELD = "sub";
	public static final String ROLES_FIELD = "role";
	public static final String VENDOR_FIELD = "vendor";
	public static final String TOKEN_USE_FIELD = "token_use";
	public static final String ID_TOKEN_USE = "id";
	public static final String REFRESH_TOKEN_USE = "refresh";
}
