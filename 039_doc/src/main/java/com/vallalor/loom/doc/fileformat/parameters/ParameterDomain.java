package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * This is an abstract class that is the basis for all the parameter domain subtypes
 * It uses the type property of the json to then create the appropriate subtype.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        // The JSON "type" property chooses the subclass. These names mirror ParameterDomainType,
        // so a new domain needs an entry in both places.
        @JsonSubTypes.Type(value = ParameterAnyDomain.class, name = "any"),
        @JsonSubTypes.Type(value = ParameterListDomain.class, name = "list"),
        @JsonSubTypes.Type(value = ParameterRangeDomain.class, name = "range"),
        @JsonSubTypes.Type(value = ParameterBinaryDomain.class, name = "binary"),
        @JsonSubTypes.Type(value = ParameterSystemDomain.class, name = "system"),
})
public abstract class ParameterDomain {

    /**
     * The {@link ParameterDomainType} of this parameter
     */
    protected abstract ParameterDomainType getParameterDomainType();

}
