package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.exceptions.frontend.DateTypeFieldNotSupported;
import com.vallalor.loom.exceptions.frontend.DuplicateFieldNameForWriteToDatabase;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.InvalidFieldNameForGoogleBigQuery;
import com.vallalor.loom.exceptions.frontend.SpatialTypeFieldNotSupported;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Utilities for compiling WriteToDatabase Operations and their Properties. */
public class WriteToDatabaseCompilerUtils {
  // Connections that require the field names to be in lowercase
  static final Set<String> CONNECTIONS_NEEDING_FIELDNAMES_IN_LOWERCASE = new HashSet<>(
    Arrays.asList("redshift")
  );

  // Connection class names
  static final String BIG_QUERY_CLASS_NAME = "bigquery";
  static final String REDSHIFT_CLASS_NAME = "redshift";
  static final String SNOWFLAKE_CLASS_NAME = "snowflake";
  static final String ORACLE_CLASS_NAME = "oracle";
  static final String MSSQL_CLASS_NAME = "sqlserver";
  static final String TERADATA_CLASS_NAME = "teradata";

  /**
   * Connections that need unique field names, where uniqueness is considered
   * case insensitive.
   */
  static final Set<String> CONNECTIONS_NEEDING_UNIQUE_CI_FIELDNAMES = new HashSet<>(
    Arrays.asList(REDSHIFT_CLASS_NAME, SNOWFLAKE_CLASS_NAME, BIG_QUERY_CLASS_NAME)
  );

  /**
   * Date fields are reported for these connections, not converted.
   */
  static final Set<String> CONNECTIONS_NOT_SUPPORTING_DATES = new HashSet<>(
    Arrays.asList(ORACLE_CLASS_NAME)
  );
  static final String BIGQUERY_COLUMN_NAME_PATTERN_STRING = "^[_A-Za-z][_A-Za-z0-9]*";
  static final Pattern BIGQUERY_COLUMN_NAME_COMPILED_PATTERN = Pattern.compile(BIGQUERY_COLUMN_NAME_PATTERN_STRING);

  /**
   * Maps the database key to the max allowed string column width in the database, only include databases that
   * limit the string column widths.
   */
  private static final Map<String, Long> MAX_STRING_FIELD_WIDTHS =
    new HashMap<String, Long>() {{
        // These are upper bounds applied in generateFieldWithFixedWidth. Databases not listed here
        // get no limit.
        put(MSSQL_CLASS_NAME, 3072L);
        put(ORACLE_CLASS_NAME, 1000L);
        put(TERADATA_CLASS_NAME, 1000L);
      }};

  /**
   * Builds a calculated field named fieldName that computes expression over the input node. Its
   * type metadata is taken from inputField.
   */
  private static LogicalField generateFieldWithExpression(
    ExpressionCompiler fedExprCompiler,
    Node inputNode,
    Entity entity,
    String fieldName,
    LogicalField inputField,
    String expression,
    TypeEnvironment inputTypeEnv,
    List<NodePropertyError> errors
  ) throws ExpressionError {
    // The expression is typed against the input node's "Default" endpoint, using inputTypeEnv.
    OutputEndpoint endpoint = OutputEndpoint.of(inputNode.getId(), "Default");
    EnvironmentTypeProvider provider = new ClosedOperationTypeProvider(endpoint, inputTypeEnv);
    // Compile errors are attributed to the node's "/expression" property.
    NodeProperty nodeProperty = new NodeProperty(inputNode.getId(), "/expression");
    CompiledExpression outputFieldCompiledExpression = fedExprCompiler.compileExpression(
      expression,
      nodeProperty,
      provider,
      ExpressionType.Scalar,
      errors
    );
    // Datatype, collation, nullability, constraints and ids are copied from the input field, so
    // only the name and expression differ from it.
    CalculatedField calculatedField =
      new CalculatedFieldBuilder()
        .setName(fieldName)
        .setDatatype(inputField.getDatatype())
        .setCollation(inputField.getCollation())
        .setContainsNulls(inputField.isContainsNulls())
        .setConstraints(inputField.getConstraints())
        .setNodeId(inputField.getNodeId())
        .setFieldId(inputField.getFieldId())
        .setCompiledExpression(outputFieldCompiledExpression)
        .setExpression(expression)
        .setLookupFields(entity.getFields())
        .build();
    return calculatedField;
  }


  public static LogicalField generateFieldWithLowercaseName(
    ExpressionCompiler fedExprCompiler,
    Node inputNode,
    Entity entity,
    LogicalField inputField,
    TypeEnvironment inputTypeEnv,
    List<NodePropertyError> errors
  )
    throws ExpressionError {
    // Only the output name is lowercased. The expression still refers to the original name, so the
    // value is read from the existing field.
    String outputFieldName = inputField.getName().toLowerCase();
    String outputFieldNameExpression = LogicalField.nameToExpression(inputField.getName());
    return generateFieldWithExpression(
      fedExprCompiler,
      inputNode,
      entity,
      outputFieldName,
      inputField,
      outputFieldNameExpression,
      inputTypeEnv,
      errors
    );
  }

  public static LogicalField generateFieldWithFixedWidth(
    String dbClass,
    ExpressionCompiler fedExprCompiler,
    Node inputNode,
    Entity entity,
    LogicalField inputField,
    TypeEnvironment outputTypeEnv,
    long width,
    List<NodePropertyError> errors
  ) throws ExpressionError {
    // A width of zero or less means no truncation, and the input field is returned unchanged.
    if (width <= 0) {
      return inputField;
    }
    // make sure width is less than max allowed by the database.
    Long maxFieldWidth = MAX_STRING_FIELD_WIDTHS.getOrDefault(dbClass, null);
    // Clamp the requested width to the database maximum. For example, 5000 on sqlserver becomes
    // 3072. Classes not in the map keep the requested width.
    if (maxFieldWidth != null && maxFieldWidth < width) {
      width = maxFieldWidth;
    }
    String outputFieldName = inputField.getName();
    // The expression reads "LEFT (" + name expression + ", 1000 )" for a width of 1000.
    String outputFieldNameExpression = "LEFT (" + LogicalField.nameToExpression(outputFieldName) +
      ", " + width + " )";
    return generateFieldWithExpression(
      fedExprCompiler,
      inputNode,
      entity,
      outputFieldName,
      inputField,
      outputFieldNameExpression,
      outputTypeEnv,
      errors
    );
  }

  /** Return true for valid BigQuery column name, else false. */
  public static boolean isValidBigQueryFieldName(String fieldName) {
    // reject disallowed prefixes
    if (
      fieldName.startsWith("_TABLE_") ||
        fieldName.startsWith("_FILE_") ||
        fieldName.startsWith("_PARTITION")
    ) {
      return false;
    }
    // Names longer than 128 characters are rejected.
    if (fieldName.length() > 128) {
      return false;
    }
    // matches() must cover the whole name. The name must start with a letter or underscore and
    // contain only letters, digits and underscores. An empty name fails here.
    if (!BIGQUERY_COLUMN_NAME_COMPILED_PATTERN.matcher(fieldName).matches()) {
      return false;
    }
    return true;
  }

  /**
   * Adjusts the TypeEnvironment in place to fix database specific issues, and reports
   * fields the database cannot handle.
   * Example: Redshift requires field names to be in lowercase.
   *
   * @param outputTypeEnv      the TypeEnvironment to modify in place
   * @param connectionClass    the database key to use
   */
  public static void updateTypeEnvironmentForDatabaseSpecificQuirks(
    TypeEnvironment outputTypeEnv,
    String connectionClass,
    List<NodePropertyError> errors
  ) {
    if (CONNECTIONS_NEEDING_FIELDNAMES_IN_LOWERCASE.contains(connectionClass)) {
      // Iterate over a copy, because the loop removes and adds entries in outputTypeEnv while it
      // walks.
      Map<String, FieldType> originalFields = new HashMap<>();
      originalFields.putAll(outputTypeEnv.getTypes());

      for (Map.Entry<String, FieldType> entry : originalFields.entrySet()) {
        FieldType originalFieldType = entry.getValue();
        String newFieldName = originalFieldType.name.toLowerCase();
        // Names that are already lowercase keep their existing FieldType.
        if (!newFieldName.equals(originalFieldType.name)) {
          List<FieldType> newLineage = new ArrayList<>();
          if (originalFieldType.fieldLineage != null) {
            newLineage.addAll(originalFieldType.fieldLineage);
          }
          // The lineage keeps any earlier entries, then ends with the original type. A null
          // lineage counts as empty.
          newLineage.add(originalFieldType);
          FieldType newFieldType =
            new FieldType(
              newFieldName,
              originalFieldType.name,
              originalFieldType.collation,
              originalFieldType.typeRestrictions,
              originalFieldType,
              originalFieldType.endpointIntroduced,
              originalFieldType.fieldId,
              originalFieldType.semanticRole,
              newLineage,
              originalFieldType.isGenerated);
          // Remove the old name before adding the lowercase one, so a name such as "Sales" is
          // replaced by "sales" rather than both existing.
          outputTypeEnv.removeTypeAndMarkNotPresent(originalFieldType.name);
          outputTypeEnv.addNewType(newFieldType);
        }
      }
    }

    if (CONNECTIONS_NOT_SUPPORTING_DATES.contains(connectionClass)) {
      for (Map.Entry<String, FieldType> entry : outputTypeEnv.getTypes().entrySet()) {
        FieldType originalFieldType = entry.getValue();
        // Any field whose type restrictions cover the whole date union is reported. The field
        // stays in the environment.
        if (originalFieldType.typeRestrictions.isSuperSetOf(TypeUnion.DATE_UNION)) {
          DateTypeFieldNotSupported error =
            new DateTypeFieldNotSupported(
              new TableauErrorCode(2041090973),
              "WriteToDatabase",
              entry.getKey());
          errors.add(error);
        }
      }
    }

    // Uniqueness ignores case. The first name seen is kept, and each later clash is reported. For
    // example, "Sales" and "SALES" give one error, for whichever comes second in map order.
    if (CONNECTIONS_NEEDING_UNIQUE_CI_FIELDNAMES.contains(connectionClass)) {
      Set<String> seenFieldNames = new HashSet<>();
      for (Map.Entry<String, FieldType> entry : outputTypeEnv.getTypes().entrySet()) {
        if (!seenFieldNames.contains(entry.getKey().toLowerCase())) {
          seenFieldNames.add(entry.getKey().toLowerCase());
        } else {
          DuplicateFieldNameForWriteToDatabase error =
            new DuplicateFieldNameForWriteToDatabase(
              new TableauErrorCode(314422706),
              "WriteToDatabase",
              entry.getKey());
          errors.add(error);
        }
      }
    }
    // BigQuery is also in the case-insensitive uniqueness set, so a single field can get both a
    // duplicate error and an invalid-name error.
    if (connectionClass.equals(BIG_QUERY_CLASS_NAME)) {
      for (Map.Entry<String, FieldType> entry : outputTypeEnv.getTypes().entrySet()) {
        String fieldName = entry.getKey();
        if (!isValidBigQueryFieldName(fieldName)) {
          InvalidFieldNameForGoogleBigQuery error =
            new InvalidFieldNameForGoogleBigQuery(
              new TableauErrorCode(132708131),
              "WriteToDatabase",
              fieldName);
          errors.add(error);
        }
      }
    }
  }

  /**
   * Reports every spatial field, whatever the connection class. Nothing is removed from the
   * environment.
   */
  public static void addWarningsForSpatialColumns(
    TypeEnvironment outputTypeEnv,
    List<NodePropertyError> errors
  ) {
    for (Map.Entry<String, FieldType> entry : outputTypeEnv.getTypes().entrySet()) {
      FieldType originalFieldType = entry.getValue();
      if (CompilerUtilities.isSpatialField(originalFieldType)) {
        SpatialTypeFieldNotSupported error =
          new SpatialTypeFieldNotSupported(
            new TableauErrorCode(-1728918698),
            "WriteToDatabase",
            entry.getKey());
        errors.add(error);
      }
    }
  }

  /**
   * If not all the fields are lowercase then alter the fields to be lowercase,
   * unless the connection does not have trouble with uppercase field names.
   *
   * @param connectionClass    the database key to use
   * @param fedExprCompiler    the ExpressionCompiler for parsing the field names
   * @param node               the node from which to get field names
   * @param inputEntity        the Entity from which to get field names
   * @param inputTypeEnv       the TypeEnvironment from which to get field names
   */
  private static Entity fixCasingIssuesWithFieldNames(
    String connectionClass,
    ExpressionCompiler fedExprCompiler,
    Node node,
    Entity inputEntity,
    TypeEnvironment inputTypeEnv,
    List<NodePropertyError> errors
  )
    throws LoomException {
    // Connections that accept uppercase names get the input entity back unchanged.
    if (!CONNECTIONS_NEEDING_FIELDNAMES_IN_LOWERCASE.contains(connectionClass)) {
      return inputEntity;
    }
    ImmutableMap<String, LogicalField> inputFields = inputEntity.getFields();
    // If every name is already lowercase, no new entity is built.
    if (!inputFields.keySet().stream().anyMatch(x -> !x.toLowerCase().equals(x))) {
      return inputEntity;
    }
    CalculatedEntityBuilder calculatedEntityBuilder = new CalculatedEntityBuilder(inputEntity);
    for (Map.Entry<String, LogicalField> inputField : inputFields.entrySet()) {
      // don't lowercase the temporary generated field
      if (inputField.getValue() instanceof SystemField) {
        continue;
      }
      String inputFieldName = inputField.getKey();
      if (!inputFieldName.toLowerCase().equals(inputFieldName)) {
        LogicalField newField =
          generateFieldWithLowercaseName(
            fedExprCompiler,
            node,
            inputEntity,
            inputField.getValue(),
            inputTypeEnv,
            errors
          );
        // Keyed by the new lowercase name, not the input key.
        calculatedEntityBuilder.addField(newField.getName(), newField);
      } else {
        // Fields that are already lowercase are kept as they are.
        calculatedEntityBuilder.addField(inputFieldName, inputField.getValue());
      }
    }
    return calculatedEntityBuilder.build();
  }

  /**
   * Returns a fixed Entity for a given node to correct for any DB specific quirks.
   *
   * @param connectionClass    the database key to use
   * @param fedExprCompiler    the ExpressionCompiler for parsing the field names
   * @param node               the node from which to get field names
   * @param inputEntity        the Entity from which to get field names
   * @param inputTypeEnv       the TypeEnvironment from which to get field names
   */
  public static Entity fixEntityForDatabaseSpecificQuirks(
    String connectionClass,
    ExpressionCompiler fedExprCompiler,
    Node node,
    Entity inputEntity,
    TypeEnvironment inputTypeEnv,
    List<NodePropertyError> errors
  )
    throws LoomException {
    // Currently the only database-specific fix applied to the entity is lowercasing field names.
    return fixCasingIssuesWithFieldNames(
      connectionClass,
      fedExprCompiler,
      node,
      inputEntity,
      inputTypeEnv,
      errors
    );
  }

  /** Return true if the database requires lowercase field names, else false. */
  public static boolean requiresLowerCaseFieldNames(String connectionClass) {
    return CONNECTIONS_NEEDING_FIELDNAMES_IN_LOWERCASE.contains(connectionClass);
  }
}
