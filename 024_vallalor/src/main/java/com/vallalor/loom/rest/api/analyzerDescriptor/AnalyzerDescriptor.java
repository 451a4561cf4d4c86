/*
 * Declares the JSON-polymorphic contract for analyzer requests. Each descriptor is deserialized
 * into its concrete class by a type name and then asked for the engine's analyzer creator.
 * Implementations keep their settings in Jackson-mapped fields and build the creator from them in
 * getAnalyzerCreator.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.execution.engine.LoomEngine;

/**
 * The subtype is chosen by a "name" property inside the JSON object itself. With default Jackson
 * settings, a name missing from the list below makes deserialization fail.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name")
@JsonSubTypes({
  // JoinConditionAnalyzerDescriptor answers to both the right and left join-condition names.
  // MultiRowCalcAnalyzerDescriptor is registered under a name unlike its class. A new
  // implementation needs its own entry here before JSON can select it.
  @JsonSubTypes.Type(value = BinAnalyzerDescriptor.class, name = "binAnalyzerDescriptor"),
  @JsonSubTypes.Type(
      value = AutoDateParseAnalyzerDescriptor.class,
      name = "autoDateParseAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = AutoSplitAnalyzerDescriptor.class, name = "autoSplitAnalyzerDescriptor"),
  @JsonSubTypes.Type(
      value = CustomSplitAnalyzerDescriptor.class,
      name = "customSplitAnalyzerDescriptor"),
  @JsonSubTypes.Type(
      value = FuzzyClusteringAnalyzerDescriptor.class,
      name = "fuzzyClusteringAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = NewRowsAnalyzerDescriptor.class, name = "newRowsAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = MinMaxColumnAnalyzerDescriptor.class, name = "minMaxColumnAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = SemanticRoleFilterAnalyzerDescriptor.class, name = "semanticRoleFilterAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = SemanticRolePublisherAnalyzerDescriptor.class, name = "semanticRolePublisherAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = SuggestionAnalyzerDescriptor.class, name = "suggestionAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = JoinSummaryAnalyzerDescriptor.class, name = "joinSummaryAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = DistinctValueListAnalyzerDescriptorV2.class, name = "distinctValueListAnalyzerDescriptorV2"),
  @JsonSubTypes.Type(value = JoinConditionAnalyzerDescriptor.class, name = "joinRightConditionAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = JoinConditionAnalyzerDescriptor.class, name = "joinLeftConditionAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = MultiRowCalcAnalyzerDescriptor.class, name = "fixedLODCalcAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = SimpleResultAnalyzerDescriptor.class, name = "simpleResultAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = RankCalcAnalyzerDescriptor.class, name = "rankCalcAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = TileCalcAnalyzerDescriptor.class, name = "tileCalcAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = LookupCalcAnalyzerDescriptor.class, name = "lookupCalcAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = TotalRowCountAnalyzerDescriptor.class, name = "totalRowCountAnalyzerDescriptor"),
  @JsonSubTypes.Type(value = BinV2AnalyzerDescriptor.class, name = "binV2AnalyzerDescriptor")
})
public interface AnalyzerDescriptor {

  // Turns the descriptor's deserialized settings into the engine's creator object.
  LoomEngine.AnalyzerCreator getAnalyzerCreator();
}
