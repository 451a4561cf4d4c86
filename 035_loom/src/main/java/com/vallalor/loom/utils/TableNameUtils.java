package com.vallalor.loom.utils;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.utils.ColumnNameUtils;

import java.util.Set;

public class TableNameUtils {

  // field name to be used when adding Table Names
  // will be uniquified to avoid collisions with other field names
  public static final String TABLENAME_FIELD_NAME_BASE = "Table Names";

  public static class TableNameFieldType extends FieldType {

    public TableNameFieldType(String name, OutputEndpoint endpointIntroduced) {
      super(
          name,
          "binary",
          TypeRestrictions.STRING,
          null, // originalName
          endpointIntroduced,
          null // fieldId
          );
    }

    public TableNameFieldType(FieldType other) {
      super(
          other.name,
          other.originalName,
          other.collation,
          other.typeRestrictions,
          other.previousField,
          other.endpointIntroduced,
          other.fieldId,
          other.semanticRole,
          other.fieldLineage,
          other.isGenerated);
    }
  }

  public static String generateTableNameFieldName(Set<String> reservedFieldNames) {
    return ColumnNameUtils.uniquifyColumnName(TABLENAME_FIELD_NAME_BASE, reservedFieldNames);
  }

  // field name to be used when adding File Paths
  // will be uniquified to avoid collisions with other field names
  public static final String PATH_FIELD_NAME_BASE = "File Paths";

  public static class FilePathFieldType extends FieldType {

    public FilePathFieldType(String name, OutputEndpoint endpointIntroduced) {
      super(
          name,
          "binary",
          TypeRestrictions.STRING,
          null, // originalName
          endpointIntroduced,
          null // fieldId
          );
    }

    public FilePathFieldType(FieldType other) {
      super(
          other.name,
          other.originalName,
          other.collation,
          other.typeRestrictions,
          other.previousField,
          other.endpointIntroduced,
          other.fieldId,
          other.semanticRole,
          other.fieldLineage,
          other.isGenerated);
    }
  }

  public static String generatePathFieldName(Set<String> reservedFieldNames) {
    return ColumnNameUtils.uniquifyColumnName(PATH_FIELD_NAME_BASE, reservedFieldNames);
  }

  // field name to be used when adding File Creation Date
  // will be uniquified to avoid collisions with other field names
  public static final String FILE_CREATION_TIME_FIELD_NAME_BASE = "File Creation Date";

  public static class FileCreationTimeFieldType extends FieldType {
    public static final String attrFileCreationTime = "attrFileCreationTime";

    public FileCreationTimeFieldType(String name, OutputEndpoint endpointIntroduced) {
      super(
          name,
          "UNKNOWN",
          TypeRestrictions.DATETIME,
          null, // originalName
          endpointIntroduced,
          null // fieldId
          );
    }

    public FileCreationTimeFieldType(FieldType other) {
      super(
          other.name,
          other.originalName,
          other.collation,
          other.typeRestrictions,
          other.previousField,
          other.endpointIntroduced,
          other.fieldId,
          other.semanticRole,
          other.fieldLineage,
          other.isGenerated);
    }
  }

  // field name to be used when adding File Modification Date
  // will be uniquified to avoid collisions with other field names
  public static final String FILE_MODIFICATION_TIME_FIELD_NAME_BASE = "File Modification Date";

  public static class FileModificationTimeFieldType extends FieldType {
    public static final String attrFileModificationTime = "attrFileModificationTime";

    public FileModificationTimeFieldType(String name, OutputEndpoint endpointIntroduced) {
      super(
          name,
          "UNKNOWN",
          TypeRestrictions.DATETIME,
          null, // originalName
          endpointIntroduced,
          null // fieldId
          );
    }

    public FileModificationTimeFieldType(FieldType other) {
      super(
          other.name,
          other.originalName,
          other.collation,
          other.typeRestrictions,
          other.previousField,
          other.endpointIntroduced,
          other.fieldId,
          other.semanticRole,
          other.fieldLineage,
          other.isGenerated);
    }
  }

  public static String generateFieldName(String fieldName, Set<String> reservedFieldNames) {
    return ColumnNameUtils.uniquifyColumnName(fieldName, reservedFieldNames);
  }
}
