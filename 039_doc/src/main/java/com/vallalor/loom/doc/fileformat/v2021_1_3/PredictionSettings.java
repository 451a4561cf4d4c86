/*
 * Makes the abstract settings type polymorphic in JSON, so the value of the
 * "predictionSettingsType" property picks the concrete subclass.
 */
package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Represents predictions metadata for a Tableau Flow Prediction Super node
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include =  JsonTypeInfo.As.PROPERTY,
    property = "predictionSettingsType")
@JsonSubTypes({
    // This is the only registered subtype, so its constant is the only type name this mapping
    // accepts or writes.
    @JsonSubTypes.Type(value = SalesforcePredictionSettings.class, name = SalesforcePredictionSettings.SALESFORCE_PREDICTION_TYPE)
})
public abstract class PredictionSettings {
}
