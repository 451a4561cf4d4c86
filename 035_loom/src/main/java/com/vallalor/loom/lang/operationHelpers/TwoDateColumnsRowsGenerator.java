/*
 * Holds the settings for generating rows between a start date column and an end date column, and
 * passes them to DateColumnRowsGeneratorHelper.generateFinalExecutionEntity to build the execution
 * entity. The constructor checks that the step is positive. It also turns the optional start and
 * end bounds, given as epoch-millisecond strings, into UTC dates. generateEntity forwards all
 * stored settings together with the caller's session and input entity, so the generator itself
 * runs no query.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsDateStep;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGenerator;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public class TwoDateColumnsRowsGenerator implements EntityGenerator {
    final String startDateColumn;
    final String endDateColumn;
    final int step;
    final NewRowsDateStep.PeriodType periodType;
    final String newColumnName;
    final boolean useExistingColumn;
    final String nodeId;
    final boolean isSingleColumn;
    final boolean isAnalysis;
    final String isGeneratedColumnName;
    final NewRows.DefaultValueType defaultValue;
    final String generatedByColumnName;
    /**
     * Not final and left null when the matching constructor string is null, so the helper receives
     * null bounds in that case.
     */
    LocalDate startVal;
    LocalDate endVal;

    public TwoDateColumnsRowsGenerator(
                                      String startDateColumn,
                                      String endDateColumn,
                                      NewRowsDateStep.PeriodType periodType,
                                      int step,
                                      String newColumnName,
                                      boolean useExistingColumn,
                                      String nodeId,
                                      boolean isSingleColumn,
                                      boolean isAnalysis,
                                      String isGeneratedColumnName,
                                      NewRows.DefaultValueType defaultValue,
                                      String generatedByColumnName,
                                      String startVal,
                                      String endVal) {
        // A step of zero or less throws IllegalArgumentException before any field is set.
        Preconditions.checkArgument(step > 0);
        this.startDateColumn = startDateColumn;
        this.endDateColumn = endDateColumn;
        this.periodType = periodType;
        this.step = step;
        this.newColumnName = newColumnName;
        this.useExistingColumn = useExistingColumn;
        this.nodeId = nodeId;
        this.isSingleColumn = isSingleColumn;
        this.isAnalysis = isAnalysis;
        this.isGeneratedColumnName = isGeneratedColumnName;
        this.defaultValue = defaultValue;
        this.generatedByColumnName = generatedByColumnName;
        if (startVal != null) {
            // Parsed as epoch milliseconds and read as a date in UTC, so "86400000" becomes
            // 1970-01-02; a non-numeric string throws NumberFormatException.
            this.startVal = Instant.ofEpochMilli(Long.parseLong(startVal)).atZone(ZoneId.of("UTC")).toLocalDate();
        }
        if (endVal != null) {
            // Converted the same way as startVal, so both bounds fall on UTC calendar dates.
            this.endVal = Instant.ofEpochMilli(Long.parseLong(endVal)).atZone(ZoneId.of("UTC")).toLocalDate();
        }

    }

    public Entity generateEntity(FlowEditSession flowEditSession, Entity inputEntity) {
        // Arguments are passed by position, and the helper takes step and periodType after nodeId,
        // unlike the constructor, so keep this order when editing either signature.
        return DateColumnRowsGeneratorHelper.generateFinalExecutionEntity(flowEditSession,
                                                                          inputEntity,
                                                                          startDateColumn,
                                                                          endDateColumn,
                                                                          newColumnName,
                                                                          useExistingColumn,
                                                                          nodeId,
                                                                          step,
                                                                          periodType,
                                                                          isSingleColumn,
                                                                          isAnalysis,
                                                                          isGeneratedColumnName,
                                                                          defaultValue,
                                                                          generatedByColumnName,
                                                                          startVal,
                                                                          endVal);
    }
}
