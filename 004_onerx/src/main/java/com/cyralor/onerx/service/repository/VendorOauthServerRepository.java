/*
 * Obtains an access token from a vendor's OAuth server by posting form-encoded credentials and a
 * grant type to the configured URL. getAutorizationToken builds the body and request and runs a
 * blocking OkHttp call. On a 2xx reply it passes the body to processOauthServerResponse for JSON
 * mapping and returns the token type and access token joined by one space. Every failure path ends
 * in a SystemException naming the vendor.
 */
package com.cyralor.onerx.service.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.service.pojo.VendorAuthServerConfig;
import com.cyralor.onerx.service.pojo.VendorOauthServerResponseEntity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(value = VendorOauthServerRepository.BEAN_NAME)
public class VendorOauthServerRepository {

	private static final Logger log = LogManager.getLogger(VendorOauthServerRepository.class);

	public static final String BEAN_NAME = "vendorOauthServerRepository";

	private static final String CONETENT_TYPE_HEADER = "content-type";
	private static final String ACCEPT_HEADER = "accept";
	private static final String EQUAL = "=";
	private static final String DELIM = "&";

	@Autowired
	private OkHttpClient okHttpClient;

	@Autowired
	private ObjectMapper objectMapper;

	public String getAutorizationToken(final VendorAuthServerConfig vendorAuthServerConfig) throws SystemException {

		final MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

		log.info("inside getAutorizationToken {} ", vendorAuthServerConfig);

		// The body is three key=value pairs joined by '&' in the order id, secret, grant, with
		// keys and values appended as configured; with keys client_id, client_secret and
		// grant_type it reads client_id=A&client_secret=B&grant_type=G.
		StringBuilder sb = new StringBuilder();
		sb.append(vendorAuthServerConfig.getCredentialIdKey()).append(EQUAL)
				.append(vendorAuthServerConfig.getCredentialIdValue());
		sb.append(DELIM).append(vendorAuthServerConfig.getCredentialSecretKey()).append(EQUAL)
				.append(vendorAuthServerConfig.getCredentialSecretValue());
		sb.append(DELIM).append(vendorAuthServerConfig.getCredentialGrantKey()).append(EQUAL)
				.append(vendorAuthServerConfig.getCredentialGrantValue());

		RequestBody body = RequestBody.create(mediaType, sb.toString());
		final Request request = new Request.Builder().url(vendorAuthServerConfig.getAuthUrl())
				.method("POST", body)
				.addHeader(ACCEPT_HEADER, "application/json")
				.addHeader(CONETENT_TYPE_HEADER, "application/x-www-form-urlencoded").build();

		try (final Response response = this.okHttpClient.newCall(request).execute()) {
			// isSuccessful is true only for status codes 200 to 299.
			if (response.isSuccessful()) { // 2xx successful response
				final VendorOauthServerResponseEntity vendorOauthServerResponseEntity = processOauthServerResponse(
						response);
				// Example: token type Bearer and access token xyz give 'Bearer xyz'.
				return vendorOauthServerResponseEntity.getTokenType() + " "
						+ vendorOauthServerResponseEntity.getAccessToken();
			} else { // non-2xx failure response
				log.info("getAutorizationToken call failed 4xx response returned from OAuth server.");
				// Thrown inside the try, so the catch below also takes it and rethrows a new
				// SystemException naming the vendor, with this one as cause.
				throw new SystemException("2xx response not returned from OAuth server.");
			}

		} catch (Exception e) {
			log.error("OAuth Server calling failed for {}, with reason {}", vendorAuthServerConfig.getVendorId(),
					e.getMessage(), e);
			throw new SystemException("OAuth Server calling failed for " + vendorAuthServerConfig.getVendorId(), e);
		}

	}

	private VendorOauthServerResponseEntity processOauthServerResponse(final Response response) throws SystemException {
		try {
			// string() consumes the body once; any read or mapping failure becomes a
			// SystemException, which the caller's catch wraps again.
			final String responseBody = response.body().string();
			VendorOauthServerResponseEntity vendorOauthServerResponseEntity = objectMapper.readValue(responseBody,
					VendorOauthServerResponseEntity.class);
			log.info("getAutorizationToken Call successfull");
			return vendorOauthServerResponseEntity;
		} catch (Exception e) {
			log.error("Error while parsing oauth server response", e);
			throw new SystemException("Error while parsing oauth server response ", e);
		}
	}

}
