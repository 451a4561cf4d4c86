package com.vallalor.loom.rest.spring.tabagent;

public class TableauAgentConstants {

    /**
     * These values match the string literals used in WebEditTableauAgentEnablement, so keep both
     * in step.
     */
    public final static String ECT_USE_CUSTOMER_ORG_FLAG = "ECT_UseCustomerOrg";
    public final static String COPILOT_FEATURE_FLAG = "einsteinCopilotForPrep";
    public final static String CALC_ASSISTANT_ENABLED_FF = "calculationAssistantEnabled";
    public final static String EINSTEIN_COPILOT_FOR_PREP_ONBOARDING_AND_UPSELL_FF = "einsteinCopilotForPrepOnboardingAndUpsell";
}
