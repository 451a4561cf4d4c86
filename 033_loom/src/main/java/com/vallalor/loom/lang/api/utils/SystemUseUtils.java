package com.vallalor.loom.lang.api.utils;

import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.logicalmodel.SystemUse;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Helpers for fields the system adds ({@link SystemField}), above all the high water mark column
 * of incremental runs.
 */
public final class SystemUseUtils {

  private SystemUseUtils() {
  }

  public static FieldClassification systemUseToFieldClassification(SystemUse systemUse) {
    switch (systemUse) {
      case highwatermark:
        return FieldClassification.highwatermark;
      case tempOperation:
        return FieldClassification.internalOperation;
      case prevField:
        return FieldClassification.previousField;
      case beforeRemapField:
        return FieldClassification.beforeRemapField;
      case joinCondition:
        return FieldClassification.joinConditionAnalysisField;
      default:
        throw new IllegalArgumentException("Unknown system use: " + systemUse);
    }
  }

  /**
   * The entity's high water mark field, or null when it has none.
   */
  public static LogicalField findHighWaterMarkColumn(Entity entity) {
    return entity.getFields().values().stream()
        .filter(SystemField::isHighwaterMarkField)
        .findFirst()
        .orElse(null);
  }

  /**
   * The name of the entity's high water mark field, or null when it has none.
   */
  public static String findHighWaterMarkColumnName(Entity entity) {
    LogicalField field = findHighWaterMarkColumn(entity);
    return field == null ? null : field.getName();
  }

  /**
   * The entity itself when it has no high water mark field; otherwise a calculated entity over it
   * without those fields.
   */
  public static Entity stripHwmFields(Entity entity) {
    if (hwmFieldKeys(entity).isEmpty()) {
      return entity;
    }
    CalculatedEntityBuilder builder = CalculatedEntity.builder(entity);
    stripHwmFields(entity, builder);
    return builder.build();
  }

  /**
   * Removes the entity's high water mark fields from a builder over that entity.
   */
  public static void stripHwmFields(Entity entity, CalculatedEntityBuilder builder) {
    for (String key : hwmFieldKeys(entity)) {
      builder.removeField(key);
    }
  }

  private static List<String> hwmFieldKeys(Entity entity) {
    return entity.getFields().entrySet().stream()
        .filter(entry -> SystemField.isHighwaterMarkField(entry.getValue()))
        .map(Map.Entry::getKey)
        .collect(Collectors.toList());
  }
}
