/*
 * Holds one entry of the authz token claim, filled from JSON by AuthzInfoSubClaimAdapter, with
 * Lombok @Data supplying the accessors that AuthUtils reads.
 */
package com.landetia.ds.ltg.auth;

import com.landetia.platform.auth.resource.ApplicationSubscription;
import com.landetia.platform.auth.resource.Organization;
import com.landetia.platform.auth.subscription.api.resource.ViewContextSubscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The class for modeling the <b>authz</b> claim.
 * 
 *
 */
@Data
public class AuthzInfo implements Serializable {
	
	private static final long serialVersionUID = -8097091478665215371L;

	private Organization organization;
	
	private List<String> roles = new ArrayList<>();
	
	private List<String> permissions = new ArrayList<>();
	
	private ApplicationSubscription applicationSubscription;
	
	/**
	 * Unlike the other collections here, this field has no initial value, so it stays null when
	 * the JSON lacks it.
	 */
	private List<ViewContextSubscription> viewContextSubscriptions;
	
	private Map<String, String> preferences = new HashMap<>();
}
