/*
 * Decides whether an authenticated user gets the FLOW_EDITOR authority. A feature flag picks one
 * of two checks. The gRPC check reads the site's web-editing setting and then asks the
 * authorization service for the user's capability. The REST check reads the session info using the
 * user's session id and XSRF token. Either way the result is an empty list or a list holding that
 * one authority.
 */
package com.vallalor.loom.floweditor.security;

import com.vallalor.authorization.v2.Capability;
import com.vallalor.authorization.v2.EffectivePermissions;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.helpers.ActorUtils;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.grpc.AuthorizationServiceClient;
import com.vallalor.loom.grpc.SiteSettingServiceGrpcClient;
import com.vallalor.loom.rest.exceptions.AccessDeniedException;
import com.vallalor.loom.security.ServerContext;
import com.vallalor.loom.utils.RetryPolicies;
import com.vallalor.maestro.vizportal.webClientApi.VizportalWebClientApiClientUtils;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.sitesetting.v1.SiteSettingService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.function.ContextualCallable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Service;

/**
 * The bean is only registered when the flow-editor mode condition matches.
 */
@Conditional(FlowEditorMode.class)
@Service
public class FlowEditorAuthorityService {

	private static final Logger logger = LoggerFactory.getLogger(FlowEditorAuthorityService.class);
	/**
	 * Built once per service instance during field initialization, before the constructor body
	 * runs.
	 */
	private final VizportalWebClientApiClient vizportalWebClientApiClient = VizportalWebClientApiClientUtils
			.createVizportalWebClientApiClient();
	private final ServerContext serverContext;
	private final SiteSettingServiceGrpcClient siteSettingServiceGrpcClient;
	private final AuthorizationServiceClient authorizationServiceClient;
	/**
	 * Set from the saas.enabled property, default false; when true, the gRPC check skips the site
	 * setting lookup.
	 */
	private final boolean isTableauCloud;

	@Autowired
	public FlowEditorAuthorityService(final ServerContext serverContext,
			final SiteSettingServiceGrpcClient siteSettingServiceGrpcClient,
			final AuthorizationServiceClient authorizationServiceClient,
			@Value("${saas.enabled:false}") final boolean isTableauCloud) {
		this.serverContext = serverContext;
		this.siteSettingServiceGrpcClient = siteSettingServiceGrpcClient;
		this.authorizationServiceClient = authorizationServiceClient;
		this.isTableauCloud = isTableauCloud;
	}

	public Collection<SimpleGrantedAuthority> getAuthoritiesForAuthenticatedUser(TableauAuthentication authentication,
			Actor tableauGrpcActor) throws AccessDeniedException {
		List<SimpleGrantedAuthority> authorities = new ArrayList<>();
		boolean isWebEditEnabled;
		// The flag is checked on each call; the REST branch needs the session id and token from
		// the authentication, while the gRPC branch needs only the actor.
		if (FeatureFlags.isFeatureFlagEnabled("prepReduceGetSessionInfoCalls")) {
			isWebEditEnabled = isWebEditEnabledGrpc(tableauGrpcActor);
		} else {
			isWebEditEnabled = isWebEditEnabledRest(authentication);
		}

		if (isWebEditEnabled) {
			authorities.add(TableauAuthenticationUtils.getAuthorityFromRole("FLOW_EDITOR"));
		}
		return authorities;
	}

	private boolean isWebEditEnabledGrpc(Actor tableauGrpcActor) throws AccessDeniedException {
		try {
			boolean webEditingEnabled = true;
			final ProtobufActor protobufActor = ActorUtils.getActor(tableauGrpcActor);
			// In saas mode the site setting is not read and web editing counts as enabled, which
			// leaves the decision to the capability check.
			if (!isTableauCloud) {
				// Runs inside the caller's actor context; an empty result list makes get(0) throw,
				// and the catch below turns that into access denied.
				final List<SiteSettingService.SiteSetting> siteSettingList = ActorV1Context.with(protobufActor).call(
						() -> siteSettingServiceGrpcClient
								.getSiteSettingsList(List.of("webEditingEnabled")));
				webEditingEnabled = siteSettingList.get(0).getBoolValue();
			}

			// Returning early skips the authorization call when the site has web editing turned
			// off.
			if (!webEditingEnabled) {
				return false;
			}

			// The capability request is retried under the shared gRPC retry policy, and all of it
			// runs within the actor context.
			final var effectivePermissions = ActorV1Context
					.with(protobufActor).call(() -> Failsafe.with(RetryPolicies.ROBUST_GRPC_RETRY_POLICY)
							.get((ContextualCallable<EffectivePermissions>) context -> authorizationServiceClient
									.userHasCapabilities(tableauGrpcActor.getUserLuid(),
											List.of(Capability.WEB_AUTHORING_FOR_FLOWS))));
			// A key absent from the returned map counts as not having the capability.
			final boolean hasWebEditCap = effectivePermissions
					.getCapabilitiesOrDefault(36, false);
			logger.debug("webEditingEnabled: {}, hasWebEditCap: {}", webEditingEnabled, hasWebEditCap);
			return webEditingEnabled && hasWebEditCap;
		} catch (Exception ex) {
			logger.error("Failed to determine whether web editing should be allowed for user", ex);
			throw new AccessDeniedException(new ServerStatusInfo(new TableauErrorCode(-654807479),
					TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED), ex.getMessage());
		}
	}

	/**
	 * Calls the session info endpoint at the internal server URL; unlike the gRPC path, exceptions
	 * here are not wrapped and reach the caller as thrown.
	 */
	private boolean isWebEditEnabledRest(TableauAuthentication authentication) {
		final SessionInfoResult sessionInfoResult = this.vizportalWebClientApiClient.getSessionInfoResult(
				this.serverContext.getInternalUrl(), authentication.getWorkgroupSessionId(),
				authentication.getXsrfToken());
		return sessionInfoResult.getUser().getCanWebEditFlow();
	}
}
