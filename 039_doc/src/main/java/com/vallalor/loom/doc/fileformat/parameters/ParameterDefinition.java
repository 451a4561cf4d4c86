/*
 * Holds one flow parameter definition as Jackson reads and writes it. The creator maps each JSON
 * property to a public field and replaces a missing domain with a ParameterAnyDomain. The nested
 * builder collects the same five values and builds through that constructor, so both paths get the
 * same default. Only currentValue has a setter. Equality and hashing use name, type, currentValue
 * and the required flag, and leave the domain out.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A flow parameter: its name, its type ("string", "integer", "real", "boolean", "date",
 * "datetime" or "timestamp"), its current value as text, whether a flow run must supply it, and
 * the domain of values it may take. {@link ParameterScope} validates definitions.
 */
public class ParameterDefinition {

    @JsonProperty("name")
    public String name;

    @JsonProperty("type")
    public String type;

    @JsonProperty("currentValue")
    public String currentValue;

    @JsonProperty("isRequiredForFlowRun")
    public boolean isRequiredForFlowRun;

    /**
     * Not null after construction through the constructor or the builder, but the field is public
     * and can be reassigned.
     */
    @JsonProperty("domain")
    public ParameterDomain domain;

    @JsonCreator
    public ParameterDefinition(@JsonProperty("name") String name,
                               @JsonProperty("type") String type,
                               @JsonProperty("currentValue") String currentValue,
                               @JsonProperty("isRequiredForFlowRun") boolean isRequiredForFlowRun,
                               @JsonProperty("domain") ParameterDomain domain) {
        this.name = name;
        this.type = type;
        this.currentValue = currentValue;
        this.isRequiredForFlowRun = isRequiredForFlowRun;
        // A definition read without a domain accepts any value.
        this.domain = domain == null ? new ParameterAnyDomain() : domain;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * Stores the text as given, with no check against the type or domain.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public boolean isRequiredForFlowRun() {
        return isRequiredForFlowRun;
    }

    public ParameterDomain getDomain() {
        return domain;
    }

    /**
     * Two definitions that differ only in domain are equal, and hashCode omits the domain to
     * match, so a hash set keeps only one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ParameterDefinition)) return false;
        ParameterDefinition that = (ParameterDefinition) obj;
        return isRequiredForFlowRun == that.isRequiredForFlowRun && Objects.equals(name, that.name)
                && Objects.equals(type, that.type) && Objects.equals(currentValue, that.currentValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, currentValue, isRequiredForFlowRun);
    }

    /**
     * Fluent builder in which every with-method returns the same builder. Fields left unset stay
     * null or false, and a null domain becomes ParameterAnyDomain in build.
     */
    public static class ParameterDefinitionBuilder {
        private String name;
        private String type;
        private String currentValue;
        private boolean requiredForFlowRun;
        private ParameterDomain domain;

        public ParameterDefinitionBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public ParameterDefinitionBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public ParameterDefinitionBuilder withCurrentValue(String currentValue) {
            this.currentValue = currentValue;
            return this;
        }

        public ParameterDefinitionBuilder withRequiredForFlowRun(boolean requiredForFlowRun) {
            this.requiredForFlowRun = requiredForFlowRun;
            return this;
        }

        public ParameterDefinitionBuilder withDomain(ParameterDomain domain) {
            this.domain = domain;
            return this;
        }

        /**
         * Each call makes a new definition from the builder's current values, so one builder can
         * build several definitions.
         */
        public ParameterDefinition build() {
            return new ParameterDefinition(name, type, currentValue, requiredForFlowRun, domain);
        }
    }
}
