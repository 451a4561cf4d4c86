/*
 * Builds the entity for generating rows over integer columns. The start and end values of each
 * input row are read into a data set, and each distinct start/end pair is expanded into stepped
 * values. Those values are stored in a three-column in-memory values table. The public entry point
 * builds that table and then passes it, together with the input entity and the column names, to
 * RowsGeneratorHelper to form the final entity. Optional start and end values chosen by the user
 * clamp each generated sequence.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableMap;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows;
import com.vallalor.loom.lang.api.logicalmodel.DataEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueFieldBuilder;
import com.vallalor.loom.runtime.internalRunner.InternalDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class IntegerColumnRowsGeneratorHelper {
  /**
   * The step, the user bounds and the column names shape the values table, while the flags,
   * default value and generated-by column are only forwarded to RowsGeneratorHelper.
   */
  public static Entity generateFinalExecutionEntity(
      FlowEditSession flowEditSession,
      Entity inputEntity,
      String startValColumnName,
      String endValColumnName,
      String nodeId,
      String newColumnName,
      boolean useExistingColumn,
      int step,
      boolean isAnalysis,
      String isGeneratedColumnName,
      NewRows.DefaultValueType defaultValue,
      String generatedByColumnName,
      Long startValChosenByUser,
      Long endValChosenByUser) {

    Entity valuesTable =
        generateValuesTableWithStep(
            flowEditSession,
            inputEntity,
            startValColumnName,
            endValColumnName,
            step,
            nodeId,
            newColumnName,
            startValChosenByUser,
            endValChosenByUser);

    return RowsGeneratorHelper.generateFinalExecutionEntityWithStep(
        inputEntity,
        valuesTable,
        startValColumnName,
        endValColumnName,
        newColumnName,
        nodeId,
        true,
        isAnalysis,
        isGeneratedColumnName,
        DataTypeEncodingsEnum.INTEGER.value(),
        defaultValue,
        generatedByColumnName,
        useExistingColumn);
  }

  private static Entity generateValuesTableWithStep(
      FlowEditSession flowEditSession,
      Entity inputEntity,
      String startValColumn,
      String endValColumn,
      int step,
      String nodeId,
      String intColumnName,
      Long startValChosenByUser,
      Long endValChosenByUser) {
    // Provides the rows whose start and end columns are looked up by name further on.
    InternalDataSet dataSet =
        RowsGeneratorHelper.generateDataSetWithStep(
            startValColumn, endValColumn, inputEntity, flowEditSession);
    DataEntity valuesTable =
        generateValuesTableWithNonUnitStep(
            dataSet,
            step,
            nodeId,
            inputEntity,
            startValColumn,
            endValColumn,
            intColumnName,
            startValChosenByUser,
            endValChosenByUser);
    return valuesTable;
  }

  /**
   * Emits startVal, then keeps adding step while the next value stays below endVal, so endVal
   * itself is never emitted. For example, start 1, end 7 and step 2 give [1, 3, 5]. The do-while
   * always emits startVal, even when it is not below endVal, so start 5 and end 5 give [5].
   */
  public static long[] generateIntermediateValues(
      long startVal, long endVal, int step, Long startValChosenByUser, Long endValChosenByUser) {
    ArrayList<Long> retArrayList = new ArrayList<>();
    long currVal = startVal;
    do {
      retArrayList.add(currVal);
      currVal = currVal + step;
      // adjust intermediate values s.t. it does not go past start/end value
      if (startValChosenByUser != null && currVal < startValChosenByUser) {
        currVal = startValChosenByUser;
      }
    } while ((endValChosenByUser == null || !(currVal > endValChosenByUser))
        && currVal < endVal);

    return retArrayList.stream().mapToLong(i -> i).toArray();
  }

  private static OpaqueField generateDataEntityField(
      String fieldName, String type, String nodeId) {
    final OpaqueField field =
        new OpaqueFieldBuilder(
                fieldName,
                type,
                null,
                true,
                nodeId,
                nodeId + fieldName, // Give it a good name guess
                nodeId,
                1,
                null)
            .build();
    return field;
  }

  /**
   * Produces one record per generated value, holding the row's original start object, its end
   * object and that value. The records are then wrapped in a DataEntity whose schema declares all
   * three columns as INTEGER.
   */
  public static DataEntity generateValuesTableWithNonUnitStep(
      InternalDataSet dataSet,
      int step,
      String nodeId,
      Entity baseEntity,
      String startColumnName,
      String endColumnName,
      String newColumnName,
      Long startValChosenByUser,
      Long endValChosenByUser) {
    List<List<Object>> records = new ArrayList<>();

    int rowCount = dataSet.rowCount();
    HashSet<String> valuesAlreadySeen = new HashSet<>();
    for (int i = 0; i < rowCount; i++) {
      List<Object> dataObject = dataSet.getRowData(i);
      // Rows whose first two values are both null produce no records.
      if (dataObject.get(0) == null && dataObject.get(1) == null) {
        continue;
      }
      long startVal = 0;
      long endVal = 0;
      int startValIndex = dataSet.getColumnIndex(startColumnName);
      int endValIndex = dataSet.getColumnIndex(endColumnName);

      Object startValObject = dataObject.get(startValIndex);
      Object endValObject = dataObject.get(endValIndex);

      // Non-null values must be Long for these casts to succeed. When only one bound is present it
      // serves as both, so a single value gives a one-element sequence.
      if (startValObject != null) {
        startVal = (long) startValObject;
        endVal = startVal;
      }
      if (endValObject != null) {
        endVal = (long) endValObject;

        // single col
        if (startValObject == null) {
          startVal = endVal;
        }
      }

      // The key keeps nulls distinct from numbers, so start 3 with a null end gives "3|null".
      String startValKey = (startValObject == null) ? "null" : startValObject.toString();
      String endValKey = (endValObject == null) ? "null" : endValObject.toString();
      String integerKey = startValKey + "|" + endValKey;
      // A repeated start/end pair adds nothing, except on the last row, where a single record is
      // added with the start object in the value column.
      if (valuesAlreadySeen.contains(integerKey)) {
        // to still show original row when using generate rows for single col in case of a single
        // date value
        if (i == rowCount - 1) {
          List<Object> currRecord = new ArrayList<>();
          currRecord.add(startValObject);
          currRecord.add(endValObject);
          currRecord.add(startValObject);
          records.add(currRecord);
        }
      } else {
        valuesAlreadySeen.add(integerKey);

        long[] intermediateValues =
            generateIntermediateValues(
                startVal, endVal, step, startValChosenByUser, endValChosenByUser);
        for (int j = 0; j < intermediateValues.length; j++) {
          List<Object> currRecord = new ArrayList<>();
          currRecord.add(startValObject);
          currRecord.add(endValObject);
          currRecord.add(intermediateValues[j]);
          records.add(currRecord);
        }
      }
    }

    OpaqueField startValueField =
        generateDataEntityField(
            startColumnName, DataTypeEncodingsEnum.INTEGER.value(), nodeId);
    OpaqueField endValueField =
        generateDataEntityField(endColumnName, DataTypeEncodingsEnum.INTEGER.value(), nodeId);
    OpaqueField dataField =
        generateDataEntityField(newColumnName, DataTypeEncodingsEnum.INTEGER.value(), nodeId);

    List<LogicalField> schema = new ArrayList<>();
    Map<String, LogicalField> fields = new HashMap<>();
    // When two of the column names coincide, the map keeps only the last field under that name,
    // while the schema list still holds three entries.
    fields.put(startValueField.getName(), startValueField);
    fields.put(endValueField.getName(), endValueField);
    fields.put(dataField.getName(), dataField);
    schema.add(startValueField);
    schema.add(endValueField);
    schema.add(dataField);

    return new DataEntity(
        "IntValueTable", schema, records, baseEntity, ImmutableMap.copyOf(fields), null);
  }
}
