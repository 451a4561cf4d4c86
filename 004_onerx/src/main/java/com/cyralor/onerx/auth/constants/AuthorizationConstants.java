package com.cyralor.onerx.auth.constants;

/**
 * AuthorizationConstants class is used as parent class to hold all constants
 * required for jwt token verification process.
 */
public class AuthorizationConstants {
	public static final String SPLIT_BY_DOT = "\\.";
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

	public static final String HTTP_HEADER_AUTHORIZATION = "Authorization";

	public static final String ONERX_API_KEY = "x-1rx-apikey";

	/**
	 * This field is used in JWT token to know that this either id or auth token.
	 */
	public static final String TOKEN_USE_FIELD = "token_use";
	
	public static final String EMAIL_FIELD = "email";

	public static final String BEARER_PREFIX = "Bearer ";

	public static final int PREFIX_LENGTH = BEARER_PREFIX.length();

	public static final String TOKEN_USE = "id";
	public static final String UNAUTHORIZED = "Unauthorized";
	public static final String AUTHORIZATION_CACHE = "AUTHORIZATION_CACHE";
	public static final String SEPARATOR = "/";
	public static final String AUTH_KEY_SEPARATOR = ".";
	public static final String ROLES_SEPARATOR = ",";
	public static final String PERMISSION_KEY_APPENDER = "-";
	public static final String INSUFFICIENT_PERMISSION = "Insufficient Permission";
	public static final String INVALID_API_KEY = "Invalid api key.";
	
	
	public static final String ONE_RX_DOCTOR = "ONE_RX_DOCTOR";
	public static final String ONE_RX_ASSISTANT = "ONE_RX_ASSISTANT";
	public static final String ONE_RX_ADMIN = "ONE_RX_ADMIN";
	public static final String ONE_RX_CLIENT = "ONE_RX_CLIENT";
	public static final String ONE_RX_MONITOR = "ONE_RX_MONITOR";
	public static final String ONE_RX_CHEMIST_ADMIN = "ONE_RX_CHEMIST_ADMIN";
	public static final String ONE_RX_COMPLIANCE = "ONE_RX_COMPLIANCE";
	public static final String ONE_RX_PHARMA_ASSISTANT = "1RX_PHARMA_ASSISTANT";
	public static final String ONE_RX_CHEMIST_ROOT = "1RX_CHEMIST_ROOT" ;
	public static final String  ONE_RX_PHARMACIST = "ONE_RX_PHARMACIST";
	public static final String  ONE_RX_ADMIN_ID = "1";
	public static final String  ONE_RX_ASSISTANT_ID = "4";
	public static final String  ONE_RX_CLIENT_ID = "2";
	public static final String  ONE_RX_DOCTOR_ID = "3";
	
	public static final String ID_TOKEN = "idToken";
	
	public static final String ROOT = "ROOT";
	

}
