package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The rule that picks the columns a bulk rename applies to. The JSON "type" property names the
 * rule; the names below are written into saved files.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
  @JsonSubTypes.Type(value = PrefixBasedColumnsSelection.class, name = "prefixBasedColumnsSelection"),
  @JsonSubTypes.Type(value = SuffixBasedColumnsSelection.class, name = "suffixBasedColumnsSelection"),
  @JsonSubTypes.Type(value = ContainsBasedColumnsSelection.class, name = "containsBasedColumnsSelection"),
})
public abstract class BulkRenameColumnSelectionRule {
}
