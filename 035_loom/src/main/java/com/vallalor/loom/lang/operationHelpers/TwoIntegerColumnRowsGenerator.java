/*
 * Builds the generated-rows entity for a node from a start column and an end column of integers,
 * stepping by a positive amount. The constructor checks the step and turns optional start and end
 * text into Long bounds. generateEntity then hands every stored setting, plus the session and the
 * input entity, to IntegerColumnRowsGeneratorHelper, which builds the resulting entity.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGenerator;

import org.apache.commons.lang3.StringUtils;

public class TwoIntegerColumnRowsGenerator implements EntityGenerator {

  final String startColumnName;
  final String endColumnName;
  final int step;
  final String newColumnName;
  final String nodeId;
  final boolean isAnalysis;
  final String isGeneratedColumnName;
  final NewRows.DefaultValueType defaultValue;
  final String generatedByColumnName;
  final boolean useExistingColumn;
  /**
   * These bounds stay null unless the constructor gets non-empty start or end text, and the helper
   * receives the null as it is.
   */
  Long startValChosenByUser;
  Long endValChosenByUser;

  public TwoIntegerColumnRowsGenerator(
      String nodeId,
      String startColumnName,
      String endColumnName,
      int step,
      String newColumnName,
      boolean useExistingColumn,
      boolean isAnalysis,
      String isGeneratedColumnName,
      NewRows.DefaultValueType defaultValue,
      String generatedByColumnName,
      String startVal,
      String endVal) {
    // A zero or negative step fails with IllegalArgumentException before any field is set.
    Preconditions.checkArgument(step > 0);
    this.startColumnName = startColumnName;
    this.endColumnName = endColumnName;
    this.step = step;
    this.newColumnName = newColumnName;
    this.useExistingColumn = useExistingColumn;
    this.nodeId = nodeId;
    this.isAnalysis = isAnalysis;
    this.isGeneratedColumnName = isGeneratedColumnName;
    this.defaultValue = defaultValue;
    this.generatedByColumnName = generatedByColumnName;
    // Null and empty strings both leave the bound null. Text that is not a whole number, such as
    // "1.5", makes Long.parseLong throw NumberFormatException.
    if (StringUtils.isNotEmpty(startVal)) {
      startValChosenByUser = Long.parseLong(startVal);
    }
    if (StringUtils.isNotEmpty(endVal)) {
      endValChosenByUser = Long.parseLong(endVal);
    }
  }

  @Override
  public Entity generateEntity(FlowEditSession flowEditSession, Entity inputEntity) {
    Entity finalTable =
        IntegerColumnRowsGeneratorHelper.generateFinalExecutionEntity(
            flowEditSession,
            inputEntity,
            startColumnName,
            endColumnName,
            nodeId,
            newColumnName,
            useExistingColumn,
            step,
            isAnalysis,
            isGeneratedColumnName,
            defaultValue,
            generatedByColumnName,
            startValChosenByUser,
            endValChosenByUser);
    return finalTable;
  }
}
