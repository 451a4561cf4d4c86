/*
 * Abstract base for unpivot column bindings. Jackson writes a "bindingsType" property and picks
 * the subclass from it: "wildcard" selects wildcard information and "manual" selects manual
 * bindings.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "bindingsType")
@JsonSubTypes({
    @JsonSubTypes.Type(
        value = UnpivotExtendedWildcardInformation.class,
        name = "wildcard"),
    @JsonSubTypes.Type(
        value = UnpivotExtendedManualBindings.class,
        name = "manual"),
  })
public abstract class UnpivotExtendedColumnInformation {
}
