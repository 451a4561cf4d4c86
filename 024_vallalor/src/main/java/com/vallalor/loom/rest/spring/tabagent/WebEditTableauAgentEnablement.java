/*
 * Decides whether the agent feature is on in flow-editor mode by querying remote services on
 * behalf of the current actor. It reads the generativeaiPrep site setting, an optional group
 * restriction, the user's groups and several feature flags, some of which are read per site only
 * on online deployments. The result is true when the setting is on and the user passes any group
 * restriction, or the site lacks the customer-org flag. At least one of the copilot and calc
 * assistant flags must also be on. Any exception reaching the outer catch yields false.
 */
package com.vallalor.loom.rest.spring.tabagent;

import com.vallalor.domain.content.v1.GroupOuterClass;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.helper.ConfigSourceUtil;
import com.vallalor.loom.common.helpers.ActorUtils;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.grpc.GroupServiceGrpcClient;
import com.vallalor.loom.grpc.SiteSettingServiceGrpcClient;
import com.vallalor.sitesetting.v1.SiteSettingService;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(FlowEditorMode.class)
public class WebEditTableauAgentEnablement implements ITableauAgentEnablement{

    private static final Logger logger = LoggerFactory.getLogger(WebEditTableauAgentEnablement.class);
    private final SiteSettingServiceGrpcClient siteSettingServiceGrpcClient;
    private final IFeatureFlagService featureFlagService;
    private final PrepAppContext prepAppContext;
    private final GroupServiceGrpcClient groupServiceGrpcClient;

    public WebEditTableauAgentEnablement(SiteSettingServiceGrpcClient siteSettingServiceGrpcClient,
                                        IFeatureFlagService featureFlagService,
                                        PrepAppContext prepAppContext,
                                        GroupServiceGrpcClient groupServiceGrpcClient)
    {
        this.siteSettingServiceGrpcClient = siteSettingServiceGrpcClient;
        this.featureFlagService = featureFlagService;
        this.prepAppContext = prepAppContext;
        this.groupServiceGrpcClient = groupServiceGrpcClient;
    }

    @Override
    public boolean isEnabled() {
        // 1. Users on a site that is not a customer org (beta customers) are allowed
        // 2. Otherwise the generativeaiPrep site setting, and an optional group restriction, decide
        // Either way at least one of the copilot / calc assistant feature flags must be on
        boolean isTableauCloud = ConfigSourceUtil.isOnline();
        // The deployment check sits outside the try. Everything inside the try falls back to false
        // on failure.
        try {
            // The remote calls below run inside ActorV1Context.with(actor), so each one is made on
            // behalf of this actor.
            ProtobufActor actor = ActorUtils.getActor(prepAppContext);
            // A failure obtaining the actor or the session's site id ends in the outer catch and
            // returns false.
            String siteLuid = prepAppContext.getFlowEditSession().getSiteLuid();

            // Check if the group-specific feature flag is enabled
            boolean isAgentPermissionsTableEnabled = isTableauCloud
                    ? featureFlagService.isEnabledForSite("AgentPermissionsTableEnabled", siteLuid)
                    : FeatureFlags.isFeatureFlagEnabled("AgentPermissionsTableEnabled");

            // Fetch generativeAiPrep site setting
            List<SiteSettingService.SiteSetting> siteSettingList = ActorV1Context.with(actor).call(() ->
                    siteSettingServiceGrpcClient.getSiteSettingsList(List.of("generativeaiPrep")));
            // Assumes the first entry is the requested setting. An empty list throws, and the
            // outer catch turns that into false.
            boolean isGenerativeAiPrepSiteSettingEnabled = siteSettingList.get(0).getBoolValue();

            // Check for group-specific restrictions if FF is enabled
            String generativeAiPrepGroupId = isAgentPermissionsTableEnabled ?
                    getGenerativeAiPrepGroupId(actor) : null;
            // Read only when a restriction exists. Without one, the final check ignores this
            // value.
            boolean isUserAllowedToUseGenAIBasedOnUserGroup = false;
            // A null or empty group id means no restriction. For example, when the
            // permissions-table flag is off, the id is null.
            boolean hasGroupRestriction = generativeAiPrepGroupId != null && !generativeAiPrepGroupId.isEmpty();
            if (hasGroupRestriction) {
                // The inner catch confines a group-service failure to the group clause, so a
                // beta-customer site still passes. Example: the fetch fails on a beta site with
                // the copilot flag on, giving true.
                try {
                    List<GroupOuterClass.Group> allGroupsForUser = ActorV1Context.with(actor)
                            .call(() -> groupServiceGrpcClient.getAllGroupsForUser(actor.getUserLuid()));
                    logger.debug("User {} belongs to {} groups", actor.getUserLuid(), allGroupsForUser.size());

                    // Check if user belongs to the group specified in generativeaiPrepGroupId
                    isUserAllowedToUseGenAIBasedOnUserGroup = allGroupsForUser.stream()
                            .anyMatch(group -> group.getLuid().equals(generativeAiPrepGroupId));
                } catch (Exception e) {
                    logger.error("Error fetching groups for user {}: {}", actor.getUserLuid(), e.getMessage(), e);
                    // Default to no access in case of a fetch failure when restrictions exist
                    isUserAllowedToUseGenAIBasedOnUserGroup = false;
                }
            } else {
                logger.debug("No group restriction found for user: {}",
                        actor.getUserLuid());
            }

            // A site without the customer-org flag counts as beta. This flag is read per site on
            // every deployment type.
            boolean isBetaCustomer = !this.featureFlagService.isEnabledForSite(
                    "ECT_UseCustomerOrg", siteLuid);

            // Read per site on online deployments, and from the global flag set otherwise.
            boolean isCopilotFeatureFlagEnabled = isTableauCloud
                    ? featureFlagService.isEnabledForSite("einsteinCopilotForPrep", siteLuid)
                    : FeatureFlags.isFeatureFlagEnabled("einsteinCopilotForPrep");
            // Always read per site, on every deployment type.
            boolean isCalcAssistantFeatureFlagEnabled = featureFlagService.isEnabledForSite(
                    "calculationAssistantEnabled", siteLuid);

            // Final enablement logic
            // Check both site setting AND group restriction (if applicable)
            boolean finalEnablement = (
                (isGenerativeAiPrepSiteSettingEnabled &&
                    (!hasGroupRestriction ||
                            isUserAllowedToUseGenAIBasedOnUserGroup)
                )
                || isBetaCustomer
            ) && (
                    isCopilotFeatureFlagEnabled
                    || isCalcAssistantFeatureFlagEnabled
            );

            // Log the final decision
            logger.debug("Final enablement decision for user {}: {} " +
                            "(siteSetting: {}, groupRestriction: {}, userInGroup: {}, " +
                            "copilotFlag: {}, calcAssistantFlag: {}, betaCustomer: {}, agentPermissionsTableEnabled: {})",
                    actor.getUserLuid(),
                    finalEnablement,
                    isGenerativeAiPrepSiteSettingEnabled,
                    hasGroupRestriction,
                    isUserAllowedToUseGenAIBasedOnUserGroup,
                    isCopilotFeatureFlagEnabled,
                    isCalcAssistantFeatureFlagEnabled,
                    isBetaCustomer,
                    isAgentPermissionsTableEnabled);
            // Example: setting on, restriction to group G, user not in G, customer-org site and
            // calc flag on gives false. The same case with the user in G gives true.
            return finalEnablement;
        } catch (Exception ex) {
            logger.error("Error fetching generativeAiPrep site setting. Error Message {}. Root Cause Message {}",
                    ex.getMessage(), ExceptionUtils.getRootCauseMessage(ex));
            // Covers any failure above, including the IllegalStateException from the group-id
            // lookup.
            return false;
        }
    }

    /**
     * Helper method to get the generativeaiPrepGroupId site setting.
     * Throws an IllegalStateException if the fetch fails, otherwise returns the setting's string value.
     */
    private String getGenerativeAiPrepGroupId(ProtobufActor actor) {
        try {
            List<SiteSettingService.SiteSetting> groupIdSettingList = ActorV1Context.with(actor).call(() ->
                    siteSettingServiceGrpcClient.getSiteSettingsList(List.of("generativeaiPrepGroupId")));
            // The first entry is taken as the group id. The caller treats an empty string as no
            // restriction.
            return groupIdSettingList.get(0).getStringValue();
        } catch (Exception ex) {
            logger.debug("Could not fetch generativeaiPrepGroupId site setting: {}", ex.getMessage());
            // This helper is called outside the inner try in isEnabled. This exception therefore
            // disables the agent entirely instead of merely skipping the group check.
            throw new IllegalStateException("Could not fetch generativeaiPrepGroupId site setting", ex);
        }
    }
}
