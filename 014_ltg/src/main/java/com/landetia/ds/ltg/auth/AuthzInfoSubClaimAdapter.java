/*
 * Turns the raw authz claim of a decoded JWT into a list of AuthzInfo. It registers a converter
 * for that claim name with MappedJwtClaimSetConverter.withDefaults, so the other claims still get
 * Spring's default conversion, and convert simply delegates to it.
 */
package com.landetia.ds.ltg.auth;

import com.nimbusds.jose.shaded.json.JSONArray;
import com.nimbusds.jose.shaded.json.JSONObject;
import com.landetia.ds.ltg.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.NonNull;
import org.springframework.security.oauth2.jwt.MappedJwtClaimSetConverter;

/**
 * {@link Converter} that helps to convert the <b>authz</b> 
 * custom sub-claim to a <b>Java POJO</b>.
 * 
 *
 */
public class AuthzInfoSubClaimAdapter implements Converter<Map<String, Object>, Map<String, Object>> {

	public static final String AUTHZ_CLAIM = "authz";
	
	private final MappedJwtClaimSetConverter delegate;
	
	public AuthzInfoSubClaimAdapter() {
		Map<String, Converter<Object, ?>> claimNameToConverter = new HashMap<>();
		claimNameToConverter.put(AUTHZ_CLAIM, AuthzInfoSubClaimAdapter::convertAuthz);
		this.delegate = MappedJwtClaimSetConverter.withDefaults(claimNameToConverter);
		
	}
	
	
	/**
	 * A source that is not a JSON array gives an empty list, and elements that are not JSON
	 * objects are skipped. Each object is mapped to AuthzInfo with the shared ObjectMapper.
	 */
	private static List<AuthzInfo> convertAuthz(Object source) {
		List<AuthzInfo> authzInfoList = new ArrayList<>();
		if (source instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) source;
			for (Object obj: jsonArray) {
				if (obj instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) obj;
					authzInfoList.add(JsonUtils.getObjectMapper()
							.convertValue(jsonObject, AuthzInfo.class));
				}
			}			
		}
		return authzInfoList;
	}
	

	@Override
	public Map<String, Object> convert(@NonNull Map<String, Object> claims) {		
		return this.delegate.convert(claims);
	}
}
