package com.cyralor.onerx.auth.config;

import com.cyralor.onerx.auth.filter.AuthorizationRequestFilter;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * AuthorizationFilterDynamicBinding class is used to control the auth filter binding.
 * This dynamic binder can by-pass the auth filter for spacific resource and method.
 */
@Provider
@Configuration
public class AuthorizationFilterDynamicBinding implements DynamicFeature {

	private static final Logger log = LogManager.getLogger(AuthorizationFilterDynamicBinding.class);

	/**
	 * This is the list of resource name for which auth filter needs to skip. Name
	 * of the resource should be class simple name.
	 */
	@Value("#{'${authorization.skip.resource:}'.split(',')}")
	private Set<String> bypassAuthorizationFilterResource = new HashSet<String>();

	/**
	 * This the list of rest api names(method name of api) for which auth
	 * authorization filter needs to skip. Name of the method should be the method
	 * name.
	 */
	@Value("#{'${authorization.skip.method:}'.split(',')}")
	private Set<String> bypassAuthorizationFilterMethod = new HashSet<String>();

	/**
	 * Method to configure authorization filter for all the endpoints.
	 * 
	 * For any resource and method , authorization filter can be skipped by using
	 * property.
	 * 
	 * 	{@code authorization.skip.resource} {@code authorization.skip.method}
	 * 
	 * values should be class simple name and method name respectively.
	 * 
	 * @param resourceInfo resource information
	 * @param context      current context
	 */
	public void configure(final ResourceInfo resourceInfo, final FeatureContext context) {
		if (bypassAuthorizationFilterResource == null) {
			bypassAuthorizationFilterResource = new HashSet<String>();
		}
		if (bypassAuthorizationFilterMethod == null) {
			bypassAuthorizationFilterMethod = new HashSet<String>();
		}
		// check if resource or method name exists in list.
		if (!bypassAuthorizationFilterResource.contains(resourceInfo.getResourceClass().getSimpleName())
				&& !bypassAuthorizationFilterMethod.contains(resourceInfo.getResourceMethod().getName())) {
			log.debug("authorization filter binded with resource.(resourceName={})",
					resourceInfo.getResourceClass().getName());
			context.register(AuthorizationRequestFilter.class);
		}
	}
}
