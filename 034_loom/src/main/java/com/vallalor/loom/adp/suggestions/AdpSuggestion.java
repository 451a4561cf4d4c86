/*
 * Base suggestion holding a name, a type, a confidence and a random id. Jackson records the
 * concrete class name in the AdpSuggestion property and uses it to choose among the listed
 * subtypes; compareTo orders suggestions by confidence.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Preconditions;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.FilterInvalidAction;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.RemapInvalidToKnownDomainAction;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.RemapInvalidToNullAction;

import java.util.UUID;

/**
 * Id.CLASS writes the fully qualified class name, so renaming or moving a subtype changes the
 * serialized form.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.CLASS,
        property = "AdpSuggestion"
)
@JsonSubTypes(value = {
        // Cleaning action suggestions
        @JsonSubTypes.Type(value = FilterInvalidAction.class),
        @JsonSubTypes.Type(value = RemapInvalidToNullAction.class),
        @JsonSubTypes.Type(value = RemapInvalidToKnownDomainAction.class),
        // Suggestion only
        @JsonSubTypes.Type(value = MaestroNullColumnSuggestion.class),
        @JsonSubTypes.Type(value = MaestroSemanticRoleSuggestion.class),
        @JsonSubTypes.Type(value = MaestroTrimSpacesSuggestion.class),
        @JsonSubTypes.Type(value = MaestroWhitespaceRiverSuggestion.class),
        @JsonSubTypes.Type(value = MaestroUniqueColumnSuggestion.class),
        @JsonSubTypes.Type(value = MaestroPivotSuggestion.class)
})
public class AdpSuggestion implements Comparable<AdpSuggestion> {

    @JsonProperty("name")
    private final String name;
    @JsonProperty("type")
    private final String type;
    @JsonProperty("confidence")
    private final Double confidence;
    @JsonProperty("id")
    private final String id;

    @JsonCreator
    public AdpSuggestion(@JsonProperty("name") String name, @JsonProperty("type") String type,
            @JsonProperty("confidence") Double confidence) {
        this.name = name;
        this.type = type;
        this.confidence = confidence;
        // Every construction, subclasses included, draws a new UUID, so two suggestions with equal
        // name, type and confidence still differ by id.
        this.id = UUID.randomUUID().toString();
    }

    public Double getConfidence() {
        return confidence;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public int compareTo(AdpSuggestion other) {
        // A null argument fails here with IllegalArgumentException.
        Preconditions.checkArgument(other != null);
        if (other == this) {
            return 0;
        }
        // With both confidences set, Double ordering applies: 0.2 sorts before 0.9.
        if (this.confidence != null && other.confidence != null) {
            return this.confidence.compareTo(other.confidence);
        }
        if (this.confidence == null && other.confidence == null) {
            return 0;
        }
        // Exactly one null confidence has no order and throws, so sorting a list that mixes null
        // and set confidences fails.
        throw new IllegalArgumentException();
    }
}
