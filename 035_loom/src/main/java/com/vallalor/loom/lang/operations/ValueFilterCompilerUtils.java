package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.JoinColumnEntry;
import com.vallalor.loom.lang.api.logicalmodel.JoinedDataEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedDataEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the value filter compilers: the values a filter keeps or drops per field, and the temp table of those
 * values joined to the filtered entity.
 */
public final class ValueFilterCompilerUtils {

  private ValueFilterCompilerUtils() {
  }

  /**
   * The values of one filtered field: the non-null ones, and whether null is one of them.
   */
  public static class FilterFieldInfo {
    public final List<String> notNullValues;
    public final boolean hasNull;

    public FilterFieldInfo(List<String> notNullValues, boolean hasNull) {
      this.notNullValues = notNullValues;
      this.hasNull = hasNull;
    }
  }

  /**
   * The values of one field resolved in the parameter scope; a null entry (or one resolving to null) is the null
   * value.
   */
  public static FilterFieldInfo getFilterFieldsInfo(List<StringParameter> values, ParameterScope parameterScope)
      throws MaestroDocumentException {
    List<String> notNullValues = new ArrayList<>();
    boolean hasNull = false;
    if (values != null) {
      for (StringParameter value : values) {
        String resolved = value == null ? null : value.getValue(parameterScope);
        if (resolved == null) {
          hasNull = true;
        } else {
          notNullValues.add(resolved);
        }
      }
    }
    return new FilterFieldInfo(notNullValues, hasNull);
  }

  /**
   * The values of each filtered field, by field name, in the filter's order.
   */
  public static Map<String, FilterFieldInfo> getFilterFieldsInfoMap(Map<StringParameter, List<StringParameter>> values,
                                                                    ParameterScope parameterScope)
      throws MaestroDocumentException {
    Map<String, FilterFieldInfo> infos = new LinkedHashMap<>();
    if (values != null) {
      for (Map.Entry<StringParameter, List<StringParameter>> entry : values.entrySet()) {
        infos.put(entry.getKey().getValue(parameterScope), getFilterFieldsInfo(entry.getValue(), parameterScope));
      }
    }
    return infos;
  }

  /**
   * A temp table holding the non-null filter values (one column per filtered field, named by fieldNameMapping, one
   * row per combination of values) joined to baseEntity on those fields with the given join type. Null when no
   * field has a non-null value, or a filtered field is not in baseEntity.
   */
  public static JoinedDataEntity createJoinDataEntity(Entity baseEntity, Map<String, String> fieldNameMapping,
                                                      Map<String, FilterFieldInfo> filterFieldsInfo, String joinType) {
    List<String> joinedFields = new ArrayList<>();
    for (Map.Entry<String, FilterFieldInfo> entry : filterFieldsInfo.entrySet()) {
      if (!entry.getValue().notNullValues.isEmpty()) {
        if (!baseEntity.getFields().containsKey(entry.getKey())) {
          return null;
        }
        joinedFields.add(entry.getKey());
      }
    }
    if (joinedFields.isEmpty()) {
      return null;
    }

    List<LogicalField> schema = new ArrayList<>();
    List<JoinColumnEntry> joinColumns = new ArrayList<>();
    List<List<Object>> rows = new ArrayList<>();
    rows.add(new ArrayList<>());
    for (String fieldName : joinedFields) {
      LogicalField baseField = baseEntity.getFields().get(fieldName);
      String tempFieldName = fieldNameMapping.get(fieldName);
      schema.add(PhysicalField.builder()
          .setName(tempFieldName)
          .setDatatype(baseField.getDatatype())
          .setCollation(baseField.getCollation())
          .setContainsNulls(false)
          .setEntityName(tempFieldName)
          .build());
      joinColumns.add(new JoinColumnEntry(fieldName, tempFieldName));
      // Every row so far is combined with each value of this field.
      List<List<Object>> combined = new ArrayList<>();
      for (List<Object> row : rows) {
        for (String value : filterFieldsInfo.get(fieldName).notNullValues) {
          List<Object> newRow = new ArrayList<>(row);
          newRow.add(value);
          combined.add(newRow);
        }
      }
      rows = combined;
    }

    Map<String, LogicalField> fields = new LinkedHashMap<>(baseEntity.getFields());
    schema.forEach(field -> fields.put(field.getName(), field));
    JoinedDataEntityBuilder builder = JoinedDataEntity.builder(baseEntity);
    builder.setJoinType(joinType);
    builder.setJoinColumns(ImmutableList.copyOf(joinColumns));
    builder.setSchema(ImmutableList.copyOf(schema));
    builder.setRows(ImmutableList.copyOf(rows));
    builder.setFields(ImmutableMap.copyOf(fields));
    return builder.build();
  }
}
