package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.model.authentication.Session;
import com.cyralor.onerx.model.user.UserDetails;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.entity.RoleEntity;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.pojo.JwtAuthToken;
import com.cyralor.onerx.service.util.AesUtil;

import java.time.Instant;

import javax.annotation.Resource;

import org.json.JSONArray;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

/**
 * Repository responsible for authentication token handling in the OneRx platform.
 * <p>
 * This repository provides authentication-specific operations including JWT token
 * creation, validation, and refresh functionality.
 * </p>
 * <p>
 * Functional areas include:
 * - JWT token generation and validation
 * - Multi-factor authentication token management
 * - Session token creation for vendors
 * - Token refresh operations
 * </p>
 * <p>
 * This class uses the {@link OnerxCacheManager} to check whether a token 
 * has been blacklisted.
 * </p>
 *
 */
@Repository(value = AuthenticationRepository.BEAN_NAME)
public class AuthenticationRepository {
	
	/**
	 * Constant defining the unique bean name for Spring dependency injection.
	 */
	public static final String BEAN_NAME = "authenticationRepository";
	
	/**
	 * Time in seconds after which an ID token expires.
	 */
	@Value("${onerx.auth.cookies.id_token.expiry.time:3600}")
	private long idTokenExpiryTimeSeconds;
	
	/**
	 * Time in seconds after which a refresh token expires.
	 */
	@Value("${onerx.auth.cookies.refresh_token.expiry.time:2592000}")
	private long refreshTokenExpiryTimeSeconds;
	
	/**
	 * Target audience identifier for JWT tokens.
	 */
	@Value("${onerx.token.audience}")
	private String audience;

	/**
	 * Time in seconds after which MFA security tokens expire.
	 */
	@Value("${onerx.auth.mfa.security.token.expiry.time:300}")
	private long mfaSecuirtyTokenExpiryTime;
	
	/**
	 * Role repository for retrieving role information during token creation.
	 */
	@Resource(name = "roleRepository")
	private RoleRepository roleRepository;
	
	/**
	 * Cache manager for token blacklist management.
	 */
	@Resource(name = "1rxCacheManager")
	private OnerxCacheManager onerxCacheManager;

	/**
	 * Validates an ID token for authentication purposes.
	 * <p>
	 * Checks token validity, appropriate token use type, and blacklist status.
	 * </p>
	 *
	 * @param token JWT ID token string to validate
	 * @return JwtAuthToken object if valid
	 * @throws ForbiddenAccessException if token is invalid, expired, or blacklisted
	 */
	public JwtAuthToken validateIdToken(final String token) throws ForbiddenAccessException {
		JwtAuthToken idAuthToken = new JwtAuthToken(token);
	
		// Two checks must both pass: the audience check and a token use of "id". A token that
		// passes isValid but has another use, such as a refresh token, is refused here.
		boolean valid = idAuthToken.isValid(this.audience) && "id".equals(idAuthToken.getTokenUse());
		
		if(valid) {
			// The blacklist is looked up by the token's jti only after validation passes. A
			// revoked token gets the same message as an invalid one.
			if(this.onerxCacheManager.isTokenBlackListed(idAuthToken.getJti())) {
				throw new ForbiddenAccessException("Invalid/Expired id token.");
			}
			return idAuthToken;
		}
		throw new ForbiddenAccessException("Invalid/Expired id token.");
		
	}

	/**
	 * Validates a refresh token for session renewal.
	 * <p>
	 * Checks token validity and appropriate token use type.
	 * </p>
	 *
	 * @param token JWT refresh token string to validate
	 * @return JwtAuthToken object if valid
	 * @throws ForbiddenAccessException if token is invalid or not a refresh token
	 */
	public JwtAuthToken validateRefreshToken(final String token) throws ForbiddenAccessException {
		JwtAuthToken refreshToken = new JwtAuthToken(token);
	
		// Only the audience check and a token use of "refresh" are applied. Unlike
		// validateIdToken, no blacklist lookup is made for refresh tokens.
		boolean valid = refreshToken.isValid(this.audience) && "refresh".equals(refreshToken.getTokenUse());
		if(valid) {
			return refreshToken;
		}
			
		throw new ForbiddenAccessException("Invalid refresh token.");
	}

	/**
	 * Creates a new session with ID and refresh tokens for a user.
	 * <p>
	 * Generates JWT tokens with the specified expiry time and includes role, vendor and doctor claims.
	 * </p>
	 *
	 * @param userDetails User details containing authentication information
	 * @param expiryTimeSeconds Token expiry time in seconds
	 * @return Session object containing ID and refresh tokens
	 * @throws ForbiddenAccessException if role is not found
	 */
	public Session createTokens(final UserDetails userDetails, final int expiryTimeSeconds) throws ForbiddenAccessException {
		String userId = userDetails.getId();
		

		// The role is looked up by name on every call, so the roleId claim comes from the current
		// role table. An unknown role name stops token creation.
		RoleEntity entity = this.roleRepository.findByRoleName(userDetails.getRoleName()).orElse(null);
		if(entity == null) {
			throw new ForbiddenAccessException("Role assigned not found");
		}
		String roleId = entity.getId().toString();
		String vendorId = userDetails.getVendorId();
		String vendorUid = userDetails.getVendorUid();
		String doctorId = userDetails.getAssignedDoctor();
		String name = userDetails.getName();
		String roleName = userDetails.getRoleName();
		
		
		// Both expiries are computed from the same "now". The ID token uses the caller's
		// expiryTimeSeconds, not idTokenExpiryTimeSeconds. For example, with now=1000 and expiry
		// 3600 the ID token expires at 4600, and with the default refresh time of 2592000 the
		// refresh token expires at 2593000.
		long timeNow = Instant.now().getEpochSecond();
		long idTokenExpiry = timeNow + expiryTimeSeconds;
		long refreshTokenExpiry = timeNow + this.refreshTokenExpiryTimeSeconds;
		// The audience is wrapped as a one-element JSON array for the aud claim.
		JSONArray aud = new JSONArray("['" + this.audience + "']");


		JwtAuthToken idAuthToken = new JwtAuthToken(userId, aud, idTokenExpiry, roleId, vendorId, vendorUid, doctorId, false, name,
				roleName);

		// The refresh token carries the same id, role, vendor and doctor claims as the ID token.
		// It passes true where the ID token passes false, and leaves name and role name null.
		JwtAuthToken refreshAuthToken = new JwtAuthToken(userId, aud, refreshTokenExpiry, roleId, vendorId, vendorUid, doctorId, true, null,
				null);
		
		Session session = new Session(idAuthToken.toString(), refreshAuthToken.toString());
		session.setRoleId(roleId);
		return session;
	}
	
	/**
	 * Refreshes an existing session by issuing a new ID token.
	 * <p>
	 * Validates the provided refresh token and generates a new ID token
	 * with updated expiry time.
	 * </p>
	 *
	 * @param userDetails User details for token creation
	 * @param refreshAuthToken Incoming refresh token to validate
	 * @return Session object containing new ID token
	 * @throws ForbiddenAccessException if refresh token is invalid or expired
	 */
	public Session refreshToken(final UserDetails userDetails, final JwtAuthToken refreshAuthToken) throws ForbiddenAccessException {
		// Only isValid is checked here; the token use is not re-checked.
		if(!refreshAuthToken.isValid(this.audience)) {
			throw new ForbiddenAccessException("Refresh token is invalid.");
		}
		String userId = userDetails.getId();
		// Claims are built from the current userDetails, not from the refresh token, so role or
		// name changes made since login appear in the new ID token.
		RoleEntity entity = this.roleRepository.findByRoleName(userDetails.getRoleName()).orElse(null);
		if(entity == null) {
			throw new ForbiddenAccessException("Role assigned not found");
		}
		String roleId = entity.getId().toString();
		String vendorId = userDetails.getVendorId();
		String vendorUid = userDetails.getVendorUid();
		String doctorId = userDetails.getAssignedDoctor();
		String name = userDetails.getName();
		String roleName = userDetails.getRoleName();
		
		long timenow = Instant.now().getEpochSecond();
		// The configured idTokenExpiryTimeSeconds (default 3600) applies here. For example,
		// now=1000 gives an expiry of 4600.
		long idTokenExpiry = timenow + this.idTokenExpiryTimeSeconds;
		JSONArray aud = new JSONArray("['" + this.audience + "']");
		
		JwtAuthToken idAuthToken = new JwtAuthToken(userId, aud, idTokenExpiry, roleId, vendorId, vendorUid, doctorId, false, name,
				roleName);

		// The refresh token is not reissued. The session carries null in its place, so the client
		// keeps using the old one until it expires.
		return new Session(idAuthToken.toString(), null);
	}
	
	/**
	 * Builds a security token used for multi-factor authentication.
	 * <p>
	 * Creates a JWT token for the configured audience carrying only the user ID and expiry.
	 * </p>
	 *
	 * @param userId User identifier for whom MFA is being performed
	 * @param expiry Expiry timestamp in epoch seconds
	 * @return JWT token string for MFA operations
	 */
	public String buildMfaSecurityToken(final String userId, final long expiry) {
		JSONArray aud = new JSONArray("['" + this.audience + "']");
		// expiry is an absolute epoch-second value, not a duration. mfaSecuirtyTokenExpiryTime is
		// not applied in this method.
		JwtAuthToken mfaSecretToken = new JwtAuthToken(userId, aud, expiry);

		return mfaSecretToken.toString();
	}

	/**
	 * Generates a session token for a vendor.
	 * <p>
	 * Creates a JWT ID token for a vendor with the necessary vendor information.
	 * </p>
	 *
	 * @param vendorEntity Vendor entity containing identity information
	 * @param expiryInSeconds Token expiry time in seconds
	 * @return JWT token string for the vendor
	 * @throws ForbiddenAccessException if role is not found
	 */
	public String generateSessionTokenForVendor(final VendorEntity vendorEntity, final int expiryInSeconds) throws ForbiddenAccessException {
		String userId = vendorEntity.getId();
		

		RoleEntity entity = this.roleRepository.findByRoleName(vendorEntity.getRoleName()).orElse(null);
		if(entity == null) {
			throw new ForbiddenAccessException("Role assigned not found");
		}
		String roleId = entity.getId().toString();
		String vendorId = vendorEntity.getId();
		// The vendorUid claim holds the encrypted API key, not the key itself.
		String vendorUid = AesUtil.encrypt(vendorEntity.getOnerxApiKey());
		String name = vendorEntity.getName();
		String roleName = vendorEntity.getRoleName();
		
		
		long timeNow = Instant.now().getEpochSecond();
		long idTokenExpiry = timeNow + expiryInSeconds;
		JSONArray aud = new JSONArray("['" + this.audience + "']");


		// Vendor tokens carry no assigned doctor, and no refresh token is issued with them.
		JwtAuthToken idAuthToken = new JwtAuthToken(userId, aud, idTokenExpiry, roleId, vendorId, vendorUid, null, false, name,
				roleName);

		return idAuthToken.toString();
	}
	

}
