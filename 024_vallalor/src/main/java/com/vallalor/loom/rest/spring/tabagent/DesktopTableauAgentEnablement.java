/*
 * Decides whether the agent feature is on in desktop edit mode, where this bean is registered,
 * using only the current session info and global feature flags. The user must be permitted, either
 * directly or through the site's generativeAiPrep setting, and at least one of two flags must be
 * on. Any exception is logged and reported as disabled.
 */
package com.vallalor.loom.rest.spring.tabagent;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.rest.api.configuration.SessionInfoProvider;
import com.vallalor.loom.rest.spring.EnableDesktopEditCondition;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableDesktopEditCondition.class)
public class DesktopTableauAgentEnablement implements ITableauAgentEnablement {

    private static final Logger logger = LoggerFactory.getLogger(DesktopTableauAgentEnablement.class);
    private final SessionInfoProvider sessionInfoProvider;

    public DesktopTableauAgentEnablement(SessionInfoProvider sessionInfoProvider) {
        this.sessionInfoProvider = sessionInfoProvider;
    }

    @Override
    public boolean isEnabled()
    {
        try {
            Boolean canUsePrepAgentFromUser = sessionInfoProvider.getSessionInfoResponse().getSessionInfo().getUser().getCanUsePrepAgent();
            // The user flag is a nullable Boolean, and Boolean.TRUE.equals counts null as not
            // permitted. The site setting is consulted only when the user flag is not true, and
            // null site settings also count as not permitted.
            boolean canUsePrepAgent = Boolean.TRUE.equals(canUsePrepAgentFromUser) ||
                    (sessionInfoProvider.getSessionInfoResponse().getSessionInfo().getSite().getSettings() != null &&
                            Boolean.TRUE.equals(sessionInfoProvider.getSessionInfoResponse().getSessionInfo().getSite().getSettings().getGenerativeAiPrep()));
            boolean isCopilotFeatureFlagEnabled = FeatureFlags.isFeatureFlagEnabled(
                    TableauAgentConstants.COPILOT_FEATURE_FLAG);
            boolean isCalcAssistantFeatureFlagEnabled = FeatureFlags.isFeatureFlagEnabled(
                    TableauAgentConstants.CALC_ASSISTANT_ENABLED_FF);
            logger.debug("canUsePrepAgent={} | einsteinCopilotForPrepFeatureFlag={} | calculationAssistantEnabled={}",
                    canUsePrepAgent, isCopilotFeatureFlagEnabled, isCalcAssistantFeatureFlagEnabled);
            // Example: user flag null, site setting true, copilot flag off and calc flag on gives
            // true. With both flags off it is false.
            return canUsePrepAgent && (isCopilotFeatureFlagEnabled || isCalcAssistantFeatureFlagEnabled);
        } catch (Exception exception) {
            logger.error("Error checking desktop Tableau Agent enablement status. Error Message {}. Root Cause Message {}",
                    exception.getMessage(), ExceptionUtils.getRootCauseMessage(exception));
            // Reached, for example, when any link of the session info chain is null.
            return false;
        }
    }
}
