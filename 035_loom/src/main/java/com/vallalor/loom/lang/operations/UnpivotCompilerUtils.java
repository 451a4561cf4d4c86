package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueField;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntityBuilder;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Back-end helpers of the unpivot compilers: the input columns are cast to their unpivot column's type and collation
 * under the unpivot entity, whose output is the other input fields plus the unpivot columns.
 */
final class UnpivotCompilerUtils {

  private UnpivotCompilerUtils() {
  }

  /**
   * Input column name to the collation of the string unpivot column it feeds, for the input columns whose own
   * collation differs.
   */
  static Map<String, String> buildInputColumnCollationMap(Map<String, FieldType> newColumns,
                                                          Map<String, Set<String>> unpivotColumnInputColumnMapping,
                                                          Map<String, LogicalField> inputFields) {
    Map<String, String> collations = new HashMap<>();
    for (Map.Entry<String, Set<String>> entry : unpivotColumnInputColumnMapping.entrySet()) {
      FieldType unpivotColumn = newColumns.get(entry.getKey());
      if (unpivotColumn == null || unpivotColumn.collation == null
          || !unpivotColumn.typeRestrictions.isSuperSetOf(BasicType.Str)) {
        continue;
      }
      for (String inputColumn : entry.getValue()) {
        LogicalField inputField = inputFields.get(inputColumn);
        if (inputField != null && !unpivotColumn.collation.equals(inputField.getCollation())) {
          collations.put(inputColumn, unpivotColumn.collation);
        }
      }
    }
    return collations;
  }

  /**
   * The input entity with each unpivoted input column replaced by its cast to the unpivot column's type (and
   * collation).
   */
  static Entity buildUnderlyingEntity(Entity inputEntity,
                                      Map<String, UnpivotCompileColumnUpdates.UnpivotInputColumn> inputColumnsToUnpivot,
                                      Map<String, String> inputColumnCollationMap, String nodeId) {
    if (inputColumnsToUnpivot.isEmpty()) {
      return inputEntity;
    }
    ImmutableMap<String, LogicalField> lookupFields = inputEntity.getFields();
    CalculatedEntityBuilder builder = CalculatedEntity.builder(inputEntity)
        .setName(inputEntity.getName())
        .setFields(new HashMap<>(inputEntity.getFields()))
        .addAssociatedNodeId(nodeId);
    for (Map.Entry<String, UnpivotCompileColumnUpdates.UnpivotInputColumn> entry : inputColumnsToUnpivot.entrySet()) {
      LogicalField inputField = lookupFields.get(entry.getKey());
      UnpivotCompileColumnUpdates.UnpivotInputColumn column = entry.getValue();
      String collation = inputColumnCollationMap.getOrDefault(entry.getKey(), column.compiledExpr.getCollation());
      builder.addField(entry.getKey(), UnionCompilerUtils.buildCalculatedField(entry.getKey(), column.expr,
          column.compiledExpr, collation, inputField != null ? inputField.getSemanticRole() : null, lookupFields,
          lookupFields));
    }
    return builder.build();
  }

  /**
   * The unpivot's output: the underlying fields other than the unpivoted input columns, and the unpivot columns.
   */
  static void updateUnpivotBuilderOutputFields(String nodeId, UnpivotEntityBuilder entityBuilder,
                                               Map<String, FieldType> newColumns,
                                               ImmutableList<String> removedColumnNames) {
    for (LogicalField field : entityBuilder.getUnderlyingEntity().getFields().values()) {
      if (!removedColumnNames.contains(field.getName())) {
        entityBuilder.addOutputField(field);
      }
    }
    for (Map.Entry<String, FieldType> column : newColumns.entrySet()) {
      FieldType type = column.getValue();
      entityBuilder.addOutputField(new OpaqueField(column.getKey(),
          type.typeRestrictions.coerceToBasicType().loomTypeStr, type.collation, true, nodeId,
          type.fieldId != null ? type.fieldId : nodeId + column.getKey(), nodeId, 0, ImmutableMap.of(),
          type.semanticRole));
    }
  }
}
