package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A filter of a flow operation request. The "type" property names the kind of filter; And, Or
 * and Not filters nest other filters.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = ExpressionFilter.class, name = "expressionFilter"),
    @JsonSubTypes.Type(value = IsNullFilter.class, name = "isNullFilter"),
    @JsonSubTypes.Type(value = NotFilter.class, name = "notFilter"),
    @JsonSubTypes.Type(value = AndFilter.class, name = "andFilter"),
    @JsonSubTypes.Type(value = OrFilter.class, name = "orFilter")
})
public abstract class Filter {
}
