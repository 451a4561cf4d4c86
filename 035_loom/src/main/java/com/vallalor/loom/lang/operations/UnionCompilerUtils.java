package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.AqlCollationUtils;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedPhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.QueryRelation;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;
import com.vallalor.loom.lang.api.physicalmodel.UnionTableRelation;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.vallalor.loom.lang.api.utils.ColumnNameUtils;
import com.vallalor.loom.lang.api.utils.DataTypeCastUtils;
import com.vallalor.loom.lang.api.utils.EntityListenerBase;
import com.vallalor.loom.lang.api.utils.EntityWalker;
import com.vallalor.loom.lang.api.utils.FieldIdUtils;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;
import com.vallalor.loom.lang.expressions.types.NoOpTypeProvider;
import com.vallalor.loom.lang.interactionOps.InteractionOpSourceInfo;
import com.vallalor.loom.utils.TableNameUtils;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for compiling a union: reconciling field types across inputs, building one calculated
 * entity per input, and deriving ids, semantic roles and lineage for output fields.
 */
public class UnionCompilerUtils {
  /**
   * Pairs an output field's expression text with its compiled form for one union input.
   */
  public static class UnionInputColumn {
    public final String expr;
    public final CompiledExpression compiledExpr;

    public UnionInputColumn(String expr, CompiledExpression compiledExpr) {
      this.expr = expr;
      this.compiledExpr = compiledExpr;
    }
  }

  /**
   * A name not seen before is returned unchanged. Otherwise the existing type is refined by the
   * input's restrictions, and the result becomes the new existing type.
   */
  public static FieldType reconcileFieldType(Map<String, FieldType> existingFields, FieldType inputField) {
    if (!existingFields.containsKey(inputField.name)) {
      return inputField;
    }
    FieldType ft = existingFields.get(inputField.name);
    try {
      ft = ft.refineType(inputField.typeRestrictions);
    } catch (LangUserException langException) {
      // The types cannot be refined into each other (eg. datetime --> boolean),
      // so fall back to reconciling the types 'by hand'
      TypeRestrictions fromType = ft.typeRestrictions;
      TypeRestrictions toType = inputField.typeRestrictions;

      String reconciledType = DataTypeCastUtils.reconcileTypes(fromType, toType);
      SourceInfo sourceInfo = new InteractionOpSourceInfo(inputField.endpointIntroduced.nodeId);
      TypeRestrictions newTypeRestrictions = TypeRestrictions.fromLoomType(reconciledType, sourceInfo);

      // The fallback keeps the existing name, previous field and endpoint, but takes collation,
      // lineage and isGenerated from the input.
      ft = new FieldType(
        ft.name,
        inputField.collation,
        newTypeRestrictions,
        ft.previousField,
        ft.endpointIntroduced,
        null,
        inputField.fieldLineage,
        inputField.isGenerated
      );
    }
    // This runs whether or not refinement succeeded. After the fallback, ft.collation is already
    // the input's collation, so it resolves against itself.
    if (ft.typeRestrictions.isSuperSetOf(BasicType.Str)) {
      // Use the new collation, resolved against the existing one if there is one.
      String resultCollation = inputField.collation;
      if (ft.collation != null) {
        resultCollation = CollationUtils.resolveCollation(ft.collation, resultCollation);
      }
      ft = new FieldType(
        ft.name,
        resultCollation,
        ft.typeRestrictions,
        ft.previousField,
        ft.endpointIntroduced,
        null,
        inputField.fieldLineage,
        ft.isGenerated
      );
    }

    return ft;
  }

  /**
   * Basic types without a case below leave the encoding UNKNOWN.
   */
  public static CompiledExpression buildNullLiteralExpressionFromMaestroType(TypeRestrictions typeRestrictions, String collation) throws ConflictingExpressionType {
    final BasicType bt = typeRestrictions.coerceToBasicType();
    DataTypeEncodingsEnum dataType = DataTypeEncodingsEnum.UNKNOWN;
    ExpressionTypeProvider typeProvider = LiteralTypeProvider.STRING;
    switch(bt) {
      case Bool:
        dataType = DataTypeEncodingsEnum.BOOLEAN;
        break;
      case Real:
        dataType = DataTypeEncodingsEnum.REAL;
        break;
      case Int:
        dataType = DataTypeEncodingsEnum.INTEGER;
        break;
      case Str:
        dataType = DataTypeEncodingsEnum.STRING;
        break;
      case Datetime:
        dataType = DataTypeEncodingsEnum.DATETIME;
        break;
      case Date:
        dataType = DataTypeEncodingsEnum.DATE;
        break;
    }

    NoOpTypeProvider tmp = new NoOpTypeProvider();
    // The provider is refined with the full restrictions, not only the coerced basic type, so the
    // literal keeps the field's whole type union.
    tmp.refine(typeRestrictions);
    CompiledLiteralExpression literal = new CompiledLiteralExpression(tmp, dataType, "%null%");
    literal.setCollation(collation);
    return literal;
 }

  /**
   * @param typeOfNullLiteral - type and collation of the null literal we want to construct.
   */
  public static CompiledExpression buildNullLiteralExpression(FieldType typeOfNullLiteral) throws ConflictingExpressionType {
    return buildNullLiteralExpressionFromMaestroType(typeOfNullLiteral.typeRestrictions, typeOfNullLiteral.collation);
  }

  /**
   * @return Build a calcd field that evaluates to the given expression.
   */
  public static LogicalField buildCalculatedField(final String fieldName,
                                                  final String fieldExpr,
                                                  CompiledExpression fieldCompiledExpr,
                                                  String collation,
                                                  SemanticRole semanticRole,
                                                  ImmutableMap<String, LogicalField> lookupFields,
                                                  final Map<String, LogicalField> fieldsForOrdering) {
    // The data type is read before any collation cast is wrapped around the expression.
    final String outputDataType = DataTypeCastUtils.getLoomTypeString(fieldCompiledExpr.getType());
    String fieldCollation = collation;
    // Non-string expressions keep their own collation, and the collation argument is ignored for
    // them.
    if (fieldCompiledExpr.getType().isSuperSetOf(TypeUnion.STRING_UNION)) {
      String compiledFieldCollation = fieldCompiledExpr.getCollation();
      // Cast string expressions to the requested collation when their own collation is missing or differs.
      if (compiledFieldCollation == null
        || !compiledFieldCollation.equals(collation)) {
       fieldCompiledExpr = AqlCollationUtils.wrapExpressionInCollationCast(fieldCompiledExpr, collation);
      }
    }

    CalculatedFieldBuilder builder =
      CalculatedField.builder()
        .setContainsNulls(true) // Assume containsNulls
        .setCalculationType(CalculationType.materialize)
        .setCompiledExpression(fieldCompiledExpr)
        .setDatatype(outputDataType)
        .setExpression(fieldExpr)
        .setLookupFields(lookupFields)
        .setName(fieldName)
        .setCollation(fieldCompiledExpr.getCollation())
        .setSemanticRole(semanticRole);
    // Fields listed in fieldsForOrdering keep their original node id and ordinal. Other fields get
    // none.
    LogicalField logicalField = fieldsForOrdering.get(fieldName);
    if (logicalField != null) {
      builder = builder.setOriginalNodeId(logicalField.getOriginalNodeId())
        .setOriginalOrdinal(logicalField.getOriginalOrdinal());
    }
    return builder.build();
  }

  /**
   * The union's output field: the input entity's field conformed to the union, with the union field's id, node and
   * semantic role.
   */
  public static LogicalField buildUnionOutputField(LogicalField conformedField, FieldType outputField, String nodeId) {
    CalculatedField field = (CalculatedField) conformedField;
    return field.toBuilder()
      .setFieldId(outputField.fieldId)
      .setNodeId(nodeId)
      .setSemanticRole(outputField.semanticRole)
      .setOriginalNodeId(field.getOriginalNodeId())
      .setOriginalOrdinal(field.getOriginalOrdinal())
      .build();
  }

  /**
   * This adds the input's table names to reservedTableNames, so the order of calls across inputs
   * decides which names get uniquified.
   */
  public static CompiledExpression buildInputNamesLiteralExpression(LogicalModel inputNamespace, Set<String> reservedTableNames) {
    final DataTypeEncodingsEnum dataType = DataTypeEncodingsEnum.STRING;
    String tableName = getInputTableNames(inputNamespace, reservedTableNames);
    return buildLiteralExpressionWithBinaryCollation(tableName, dataType);
  }

  public static CompiledExpression buildLiteralExpressionWithBinaryCollation(String literalVal,
                                                                             DataTypeEncodingsEnum dataType) {

    final NoOpTypeProvider tmp = new NoOpTypeProvider();
    final CompiledLiteralExpression literal = new CompiledLiteralExpression(tmp, dataType, literalVal);
    return AqlCollationUtils.wrapExpressionInCollationCast(literal, "binary");
  }

  /*
  *
   * @param inputNamespaceLogicalModel - json model of the input that we're building this entity for.
   * @param inputFieldMappings - it maps output fields to an expression, along w/ a compiled expression if one exists. If an output field is not present, it signifies that input does not contain the field.
   * @param outputFields - output fields that we'd like the entity to emit, whether or not the input contains them.
   * @return A union input entity, where all output fields are calc fields.
   */
  public static Entity buildInputEntity(LogicalModel inputNamespaceLogicalModel,
                                        String inputNamespaceName,
                                        Map<String, UnionInputColumn> inputFieldMappings,
                                        Map<String, FieldType> outputFields,
                                        final Map<String, LogicalField> fieldsForOrdering,
                                        Set<String> reservedTableNames,
                                        final String nodeId) throws ConflictingExpressionType,
                                                                            ConflictingParameterTypes {
    // Every output field becomes a calculated field. It comes from the table-name literal, from
    // the input's mapping, or from a typed null when the input lacks the field.
    final ImmutableMap<String, LogicalField> lookupFields = inputNamespaceLogicalModel.getEntity().getFields();
    final Map<String, LogicalField> logicalFieldMap = new HashMap<>();

    for (Map.Entry<String, FieldType> outputFieldEntry : outputFields.entrySet()) {
      final String fieldName = outputFieldEntry.getKey();
      final FieldType expectedFieldType = outputFieldEntry.getValue();
      LogicalField fieldEntry;
      if (expectedFieldType instanceof TableNameUtils.TableNameFieldType) {
        String fieldExpr = "( \"\" )" ;
        CompiledExpression fieldCompiledExpr = buildInputNamesLiteralExpression(inputNamespaceLogicalModel, reservedTableNames);
        // The table-name column always uses the binary collation, matching the collation cast on
        // its literal.
        fieldEntry = buildCalculatedField(fieldName, fieldExpr, fieldCompiledExpr, "binary", expectedFieldType.semanticRole, lookupFields, fieldsForOrdering);
      }
      else if (inputFieldMappings.containsKey(fieldName)) {
        UnionInputColumn uic = inputFieldMappings.get(fieldName);
        fieldEntry = buildCalculatedField(fieldName, uic.expr, uic.compiledExpr, outputFieldEntry.getValue().collation, expectedFieldType.semanticRole, lookupFields, fieldsForOrdering);
      } else {
        // The input lacks this field, so emit a null literal of the expected type
        String castExpr = expectedFieldType.typeRestrictions.coerceToBasicType().toExpressionType();
        String fieldExpr = castExpr + "( \"\" )" ;
        CompiledExpression fieldCompiledExpr = buildNullLiteralExpression(expectedFieldType);
        fieldEntry = buildCalculatedField(fieldName, fieldExpr, fieldCompiledExpr, outputFieldEntry.getValue().collation, expectedFieldType.semanticRole, lookupFields, fieldsForOrdering);
      }
      logicalFieldMap.put(fieldName, fieldEntry);
    }

    // The copied map follows HashMap iteration order, not the order of outputFields. A null nodeId
    // gives a null list rather than an empty one.
    final Entity inputEntity = new CalculatedEntity(inputNamespaceName,
      ImmutableMap.copyOf(logicalFieldMap),
      inputNamespaceLogicalModel.getEntity(),
      null,
      null,
      null,
      null,
      null,
      nodeId != null ? ImmutableList.of(nodeId) : null,
      null,
      null
    );

    return inputEntity;
  }

  /*
  * @param outputFields - list of output fields for input transform.
  */
  public static void insertInputNameColumn(Map<String, FieldType> outputFields, OutputEndpoint endpoint) {
    // Insert an extra column into the output
    Set<String> reservedFieldNames = new HashSet<>();
    for (Map.Entry<String, FieldType> entry : outputFields.entrySet()) {
      reservedFieldNames.add(entry.getKey());
    }
    String tableNameFieldName = TableNameUtils.generateTableNameFieldName(reservedFieldNames);
    FieldType inputNameFieldType = new TableNameUtils.TableNameFieldType(tableNameFieldName, endpoint);
    outputFields.put(tableNameFieldName, inputNameFieldType);
  }

  /*
  * String fields with a missing or UNKNOWN collation get the binary collation. Table name fields and
  * non-string fields are kept as they are.
  */
  public static Map<String, FieldType> updateUnknownCollationsToBinary(Map<String, FieldType> outputFields, OutputEndpoint endpoint) {
    // This returns a new map and leaves outputFields unmodified.
    Map <String, FieldType> retVal = new HashMap<>();
    for (Map.Entry<String, FieldType> entry : outputFields.entrySet()) {
      FieldType outputField = entry.getValue();
      // if the field is a tablename we don't want to change it
      // if field is not a string either, we don't want to change it
      if (outputField instanceof TableNameUtils.TableNameFieldType) {
        retVal.put(entry.getKey(), outputField);
        continue;
      } else if (!entry.getValue().typeRestrictions.isSuperSetOf(TypeUnion.STRING_UNION)) {
        retVal.put(entry.getKey(), outputField);
        continue;
      } else {
        final String collation = outputField.collation;
        // The comparison with "UNKNOWN" is case-sensitive.
        if (collation != null && !collation.equals("UNKNOWN")) {
          retVal.put(entry.getKey(), entry.getValue());
          continue;
        }
        // if the collation is missing or unknown, change it to binary, keeping the rest of the field
        FieldType binaryCollationFieldType = outputField.toBuilder()
          .setCollation("binary")
          .build();
        retVal.put(entry.getKey(), binaryCollationFieldType);
      }
    }
    return retVal;
  }

  /**
   * This mutates reservedTableNames. Names are uniquified against it only when it is non-empty,
   * and every resulting name is added to it.
   */
  public static String getInputTableNames(LogicalModel inputNamespaceLogicalModel, Set<String> reservedTableNames) {
    PhysicalEntityTableNameFinder tableNameFinder = new PhysicalEntityTableNameFinder();
    EntityWalker walker = new EntityWalker();
    Entity unionEntity = inputNamespaceLogicalModel.getEntity();
    walker.walkEntity(unionEntity, tableNameFinder);
    Set<String> tableNames =  tableNameFinder.getPhysicalEntityTableNames();

    Set<String> disambiguatedTableNames = new HashSet<String>();

    if (!reservedTableNames.isEmpty()) {
      for (String tableName: tableNames) {
        String updatedTableName = ColumnNameUtils.uniquifyColumnName(tableName, reservedTableNames);
        disambiguatedTableNames.add(updatedTableName);
      }
    }
    else {
      disambiguatedTableNames = tableNames;
    }

    reservedTableNames.addAll(disambiguatedTableNames);

    // Names are joined in HashSet order and wrapped in double quotes. For example {Orders, Items}
    // gives "Orders,Items" in some order.
    return "\"" + String.join(",", disambiguatedTableNames) + "\"";
  }

  /**
   * Collects one display name per physical entity that has a query relation or a non-materialized
   * table relation.
   */
  private static class PhysicalEntityTableNameFinder extends EntityListenerBase {
    private Set<String> tableNames;

    public PhysicalEntityTableNameFinder() {
      this.tableNames = new HashSet<String>();
    }

    @Override
    public Entity onPhysicalEntity(PhysicalEntity physicalEntity) {
      String tableName;
      Relation relation = physicalEntity.getPhysicalModel().getRelation();
      Connection connection = physicalEntity.getPhysicalModel().getConnection();
      if (relation instanceof QueryRelation) {
        tableName ="Custom SQL";
        tableName = extractNameFromConnection(tableName, connection);
        tableNames.add(tableName);
      }
      if (relation instanceof TableRelation && !(physicalEntity instanceof MaterializedPhysicalEntity)) { // Materialized entities are skipped
        tableName = ((TableRelation) relation).getTable();
        if (relation instanceof UnionTableRelation) {
          tableName = ((UnionTableRelation) relation).getNodeName();
        }
        // This takes the last bracketed segment and strips quotes before a trailing '$'. For
        // example, "[dbo].[Orders]" gives "Orders", and "['Sheet1$']" gives "Sheet1$" and then
        // "Sheet1".
        if (tableName.indexOf("[") != -1 && tableName.indexOf("]") != -1) {
          tableName = tableName.substring(tableName.lastIndexOf("[") + 1, tableName.lastIndexOf("]"));
          if (tableName.startsWith("'") && tableName.endsWith("'")) {
            tableName = tableName.substring(1, tableName.length() - 1);
          }
          if (tableName.endsWith("$")) {
            tableName = tableName.substring(0, tableName.length() - 1);
          }
        }
        tableName = extractNameFromConnection(tableName, connection);
        tableNames.add(tableName);
      }
      return physicalEntity;
    }

    /**
     * Without connection attributes or a "class" attribute, the name is returned unchanged.
     */
    private String extractNameFromConnection(String tableName, Connection connection) {
      // get class
      if (connection.getConnectionAttributes() != null && connection.getConnectionAttributes().containsKey("class")) {
        String newTableName = tableName;
        // For textscan connections, '#' in the table name is replaced by '.'
        if (connection.getConnectionAttributes().get("class").equals("textscan")){
          // For example, "data#csv" becomes "data.csv".
          newTableName = newTableName.replace("#", ".");
          return newTableName;
        } else if (connection.getConnectionAttributes().get("class").equals("excel-direct")) {
          // For excel direct input, prefix the table name with the file name only.
          String filePath = connection.getConnectionAttributes().get("filename");
          try {
            final Path fileAbsolutePath = Paths.get(filePath);
            // For example, filename "/tmp/book.xlsx" with table "Sheet1" gives "book.xlsx/Sheet1".
            newTableName = fileAbsolutePath.getFileName() + "/" + newTableName;
          } catch (InvalidPathException e) {
            // If the file path is invalid, prefix with the raw file path instead.
            newTableName = filePath + "/" + newTableName;
          }
          return newTableName;
        } else { // get dbname, server fields from connection attributes, if available
          // A present "server" key always adds a "/" after its value. An empty or absent dbname
          // adds nothing. Server "db1", dbname "sales" and table "Orders" give "db1/sales/Orders".
          String serverName = connection.getConnectionAttributes().containsKey("server") ?
            connection.getConnectionAttributes().get("server") + "/" : "";
          String databaseName = connection.getConnectionAttributes().containsKey("dbname") ?
            connection.getConnectionAttributes().get("dbname") : "";
          // For hyper connections, the dbname is treated as a file path and only the file name is kept.
          if (connection.getConnectionAttributes().get("class").equals("hyper")) {
            try {
              final Path fileAbsolutePath = Paths.get(databaseName);
              // For example, "/data/extract.hyper" becomes "extract.hyper".
              databaseName = fileAbsolutePath.getFileName().toString();
            } catch (InvalidPathException e) {
              // Invalid path: leave the database name out
              databaseName = "";
            }
          }
          databaseName = databaseName.isEmpty() ? databaseName : databaseName + "/";
          newTableName = serverName + databaseName + newTableName;
          return newTableName;
        }
      }
      return tableName;
    }

    protected Set<String> getPhysicalEntityTableNames() {
      return tableNames;
    }
  }

  /**
   * This is a linear scan over all values. Objects.equals lets a null fieldId match only another
   * null.
   */
  private static boolean seenFieldId(@Nonnull Map<String, FieldType> outputFieldsSeenSoFar, @Nonnull String fieldId) {
    return outputFieldsSeenSoFar.values().stream().anyMatch(fieldType -> Objects.equals(fieldType.fieldId, fieldId));
  }

  /**
   * The checks run in order, so a field whose output name is already taken never reaches the
   * id-collision check. Only a field whose name and id are both new keeps its input id.
   */
  public static String generateUnionFieldId(@Nonnull String inputNamespaceName,
                                            @Nullable FieldType inputFieldType,
                                            @Nonnull Map<String, FieldType> outputFieldsSeenSoFar,
                                            @Nonnull String nodeId,
                                            @Nonnull String inputFieldName,
                                            @Nonnull String outputFieldName) {
    if (inputFieldType == null) { // if the field has null FieldType, generate a new field and field id
      return FieldIdUtils.generateFieldIdForSuperNodeWithName(inputFieldName, nodeId, inputFieldName);
    } else if (outputFieldsSeenSoFar.containsKey(outputFieldName)) { // output field name already exists in the final list, derive from the input field id
      return FieldIdUtils.generateFieldIdForSuperNodeWithName(inputFieldType.fieldId, nodeId, inputFieldType.name);
    } else if (seenFieldId(outputFieldsSeenSoFar, inputFieldType.fieldId)) { // field id already used by other fields in
      // output list that has different name, create new field id based on input namespace name with field name and node id
      return FieldIdUtils.generateFieldIdForSuperNodeWithName(inputNamespaceName, nodeId, inputFieldType.name);
    } else { // inputFieldType is non-null and cannot find it in the final list, by original input field id
      return inputFieldType.fieldId;
    }
  }

  /**
   * A role survives only while every input with this output name has agreed. For example, A then A
   * gives A, and A then B gives null. Once the stored role is null, every later input gives null.
   */
  @Nullable
  public static SemanticRole generateUnionSemanticRole(@Nullable FieldType inputFieldType,
                                                       @Nonnull Map<String, SemanticRole> outputFieldsSemanticRoleSeenSoFar,
                                                       @Nonnull String outputFieldName) {
    if (inputFieldType == null) { // if the field has null FieldType, return null
      return null;
    } else if (outputFieldsSemanticRoleSeenSoFar.containsKey(outputFieldName)) { // output field name already exists in the final list
      SemanticRole previousSemanticRole = outputFieldsSemanticRoleSeenSoFar.get(outputFieldName);
      SemanticRole currentSemanticRole = inputFieldType.semanticRole;
      if (previousSemanticRole == null || !previousSemanticRole.equals(currentSemanticRole)) {
        // If any previous semantic role is null, then null the new one as well
        // If two fields do not agree on semantic role, return null
        return null;
      }
    }
    return inputFieldType.semanticRole;
  }

  /**
   * The current input goes first, followed by the existing output field's lineage. With lineage
   * [a, b], the result is [input, a, b]. A null input type gives null, not an empty list.
   */
  public static List<FieldType> generateUnionPreviousFields(@Nullable FieldType inputFieldType,
                                                            @Nonnull Map<String, FieldType> outputFieldsSeenSoFar,
                                                            @Nonnull String outputFieldName) {
    if (inputFieldType == null) { // if the field has null FieldType, return null
      return null;
    }

    ImmutableList.Builder<FieldType> builder = ImmutableList.builder();
    builder.add(inputFieldType);

    if (outputFieldsSeenSoFar.containsKey(outputFieldName)) { // output field name already exists in the final list
      FieldType fieldType = outputFieldsSeenSoFar.get(outputFieldName);
      if (fieldType.fieldLineage != null) {
        builder.addAll(fieldType.fieldLineage);
      }
    }

    return builder.build();
  }

  /**
   * Only exactly int, exactly real, or exactly the int-or-real union count as numeric. Wider
   * unions do not.
   */
  static boolean isFieldTypeNumeric(FieldType type) {
    return type.typeRestrictions.isSameType(TypeUnion.INT_REAL_UNION) ||
      type.typeRestrictions.isSameType(TypeRestrictions.INT) ||
      type.typeRestrictions.isSameType(TypeRestrictions.REAL);
  }

  /**
   * Numeric pairs get a cast even when identical, for example INT to INT. Otherwise a cast is
   * needed when the restrictions differ or when the output union includes datetime.
   */
  public static boolean needsTypeCast(FieldType unionOutputType, FieldType unionInputType) {
    // Numeric inputs to a numeric output are always cast
    if (isFieldTypeNumeric(unionInputType) && isFieldTypeNumeric(unionOutputType)) {
      return true;
    }
    return !(unionOutputType.typeRestrictions.isSameType(unionInputType.typeRestrictions)) ||
      unionOutputType.typeUnion().contains(BasicType.Datetime); // Datetime outputs are always cast
  }
}
