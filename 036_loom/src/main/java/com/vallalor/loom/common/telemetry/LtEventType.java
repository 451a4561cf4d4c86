/*
 * Lists the telemetry event types, each with the text returned by toString and its category; every
 * constant here is in the General category. The text is the recorded name, and it does not always
 * follow the constant name.
 */
package com.vallalor.loom.common.telemetry;

/**
 * List of telemetry event types. Each event type belongs to an LtEventTypeCategory.
 */
public enum LtEventType {
    ActivateLicense("activateLicense",
            LtEventTypeCategory.General),
    ActivateLicenseAtr("activateLicenseAtr",
            LtEventTypeCategory.General),
    ActivateTrial("activateTrial",
            LtEventTypeCategory.General),
    ApplicationStart("applicationStart",
            LtEventTypeCategory.General),
    ApplicationStop("applicationStop",
            LtEventTypeCategory.General),
    CacheCreated("cacheCreated",
            LtEventTypeCategory.General),
    /**
     * Recorded as cacheRemoved, not cacheEvicted.
     */
    CacheEvicted("cacheRemoved",
            LtEventTypeCategory.General),
    CacheRecreated("cacheRecreated",
            LtEventTypeCategory.General),
    DocumentUpdated("documentUpdated",
            LtEventTypeCategory.General),
    FlowCompleted("flowCompleted",
            LtEventTypeCategory.General),
    FlowStarted("flowStarted",
            LtEventTypeCategory.General),
    FlowStartedInputUnionNodeDetails("flowStartedInputUnionNodeDetails",
            LtEventTypeCategory.General),
    FlowStartedInputUnionNodeFilterDetails("flowStartedInputUnionNodeFilterDetails",
            LtEventTypeCategory.General),
    ForeignKeysFound("foreignKeysFound",
            LtEventTypeCategory.General),
    HyperTableNotFound("hyperTableNotFound",
            LtEventTypeCategory.General),
    /**
     * Recorded as dataSourceAdded, the text the LtEventParam.DataSourceAdded group is named after.
     */
    InputNodeAdded("dataSourceAdded",
            LtEventTypeCategory.General),
    OutputNodeRunStarted("outputNodeRunStarted",
            LtEventTypeCategory.General),
    OutputNodeRunCompleted("outputNodeRunCompleted",
            LtEventTypeCategory.General),
    PrimaryKeyFound("primaryKeyFound",
            LtEventTypeCategory.General),
    PublishFlow("publishFlow",
            LtEventTypeCategory.General),
    RegisterLicense("registerLicense",
            LtEventTypeCategory.General),
    ResyncLicenses("resyncLicenses",
            LtEventTypeCategory.General),
    SessionReaped("sessionReaped",
            LtEventTypeCategory.General),
    ExceptionCreated("exceptionCreated",
            LtEventTypeCategory.General),
    /**
     * The semicolon after this constant ends the list, so a new constant goes before it with its
     * own text and category.
     */
    UnitTestOnlyGeneral("unitTestOnlyGeneral",
            LtEventTypeCategory.General);
    private final String text;
    private final LtEventTypeCategory eventTypeCategory;

    /**
     * Each constant must supply both its recorded text and its category; the category is read back
     * through getEventTypeCategory.
     */
    LtEventType(final String text, final LtEventTypeCategory eventTypeCategory) {
        this.text = text;
        this.eventTypeCategory = eventTypeCategory;
    }

    public LtEventTypeCategory getEventTypeCategory() {
        return eventTypeCategory;
    }

    /**
     * Returns the recorded text rather than the constant name, so CacheEvicted yields
     * cacheRemoved.
     */
    @Override
    public String toString() {
        return text;
    }
}
