/*
 * Builds the type-environment entries and logical entities for a new-rows step.
 * addNewColumnToTypeEnvironment registers a type for a named output column, copying collation and
 * restrictions from the source column. The entity builders copy the input entity's field map,
 * layer system, flag and new fields on top of it, and may drop a hidden column. They then wrap the
 * result either with a row generator or as a calculated entity. generateEntityWithEndColumn
 * derives an end column as LEAD of the start column, and addIsGeneratedColumn adds a boolean flag
 * that compares the original and new columns. All methods are static; the only state they touch is
 * the maps, lists and type environment their callers pass in.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.aqlFormat.FrameType;
import com.elverel.maestro.logicalQuery.instance.OrderByDirectionEnum;
import com.vallalor.loom.aqlFormat.OrderBysExpressionType;
import com.vallalor.loom.aqlFormat.OrderBysType;
import com.vallalor.loom.aqlFormat.PartitionBysType;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsDateStep;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsOneColumnGenerator;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsTwoColumnGenerator;
import com.vallalor.loom.exceptions.frontend.InvalidNewRowsWithNullFields;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.EntityGenerator;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueField;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.logicalmodel.SystemUse;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.FieldIdUtils;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledOverExpression;
import com.vallalor.loom.lang.operationHelpers.TwoDateColumnsRowsGenerator;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper for compiling NewRowsCompiler.
 */
public class NewRowsCompilerHelper {

    /**
     * Helper method that add newColumn information to newRows type info
     *
     * @param typeEnvironment
     * @param errors
     * @return bool indicating whether the newColumn was created
     */
    public static boolean addNewColumnToTypeEnvironment(final NewRows newRows,
                                                            final ParameterScope parameterScope,
                                                            final TypeEnvironment typeEnvironment,
                                                            final List<NodePropertyError> errors) {
        // The name is resolved through the parameter scope, so it may come from a parameter value.
        // A null name object short-circuits to null instead of calling getValue.
        final String newColumnName = newRows.getNewRowsGenerator().getNewColumnName() == null ? null :
                newRows.getNewRowsGenerator().getNewColumnName().getValue(parameterScope);
        //user doesn't name the new column, we will just use old column field name.
        if (StringUtils.isEmpty(newColumnName)) {
            // A missing or empty name counts as success but adds no type, so the generated values
            // keep the source column's existing type entry.
            return true;
        }

        String originalFieldName;
        // The source column depends on the generator kind. A one-column generator uses its column,
        // and any other generator is cast to the two-column kind and uses its start column; a
        // generator of a third kind would make that cast throw ClassCastException.
        if (newRows.getNewRowsGenerator() instanceof NewRowsOneColumnGenerator) {
            final NewRowsOneColumnGenerator newRowsOneColumnGenerator =
                    (NewRowsOneColumnGenerator)newRows.getNewRowsGenerator();
            originalFieldName = newRowsOneColumnGenerator.getColumnName().getNativeParameter();
        } else {
            final NewRowsTwoColumnGenerator newRowsTwoColumnGenerator =
                    (NewRowsTwoColumnGenerator)newRows.getNewRowsGenerator();
            originalFieldName = newRowsTwoColumnGenerator.getStartColumn().getNativeParameter();
        }
        // A blank or unknown source column adds an error and returns false, so no type is ever
        // derived from a missing entry.
        if (StringUtils.isEmpty(originalFieldName) ||
                typeEnvironment.getType(originalFieldName) == null) {
            errors.add(new InvalidNewRowsWithNullFields(new TableauErrorCode(-1831729933),
                    "/newRows/invalidColumnName"));
            return false;
        }
        final FieldType originalFieldType = typeEnvironment.getType(originalFieldName);

        // The new id is built by FieldIdUtils from this node's id and the new column name, not
        // taken from the source column.
        final String newFieldId = newRows.getNewRowsGenerator().getNewColumnName() == null ? originalFieldType.fieldId :
                FieldIdUtils.generateFieldId(newRows.getId(), newColumnName);

        // The new type passes along the source type's collation and type restrictions, and the
        // source type itself. Its endpoint is this node's "Default" output.
        typeEnvironment.addNewType(new FieldType(newColumnName, originalFieldType.collation,
                originalFieldType.typeRestrictions, originalFieldType,
                OutputEndpoint.of(newRows.getId(), "Default"), newFieldId));
        return true;
    }

    /**
     * Builds an entity whose rows come from a date-range generator that runs from the start column
     * to the end column by the given period type and step. Its fields are the input fields, plus a
     * new DATE opaque field unless an existing column is reused, the generated-by column wrapped
     * as a temporary system field and the optional is-generated field, minus columnToHide.
     */
    public static Entity generateEntityForTwoDateColumns(final Entity inputEntity,
                                                         final String newColumnName,
                                                         final boolean useExistingColumn,
                                                         final String startDateColumnName,
                                                         final String endDateColumnName,
                                                         final NewRowsDateStep.PeriodType periodType,
                                                         final int step,
                                                         final String nodeId,
                                                         final boolean isAnalysis,
                                                         final LogicalField isGeneratedField,
                                                         final String columnToHide,
                                                         final String isGeneratedColumnName,
                                                         final NewRows.DefaultValueType defaultValue,
                                                         final String generatedByColumnName) {

        final TwoDateColumnsRowsGenerator generator = new TwoDateColumnsRowsGenerator(
                startDateColumnName,
                endDateColumnName,
                periodType,
                step,
                newColumnName,
                useExistingColumn,
                nodeId,
                false,
                isAnalysis, isGeneratedColumnName,
                defaultValue,
                generatedByColumnName,
                null, null);

        // The input fields are copied into a mutable map, so later puts replace fields by name
        // without touching the input entity's own map.
        final Map<String, LogicalField> newEntityFields = new HashMap<>();
        newEntityFields.putAll(inputEntity.getFields());

        // When the output reuses an existing column, that field is already in the copied map.
        // Otherwise a DATE field named newColumnName is added, with an id made by
        // createNewOpaqueField.
        if (!useExistingColumn) {
            final OpaqueField newField = createNewOpaqueField(
                    newColumnName, DataTypeEncodingsEnum.DATE.value(), nodeId);
            newEntityFields.put(newField.getName(), newField);
        }

        // The wrapped field is whatever the map holds under that name at this point, including the
        // new DATE field if the names match. An absent name gives the wrapper a null field.
        if (StringUtils.isNotEmpty(generatedByColumnName)) {
            newEntityFields.put(generatedByColumnName,
                    new SystemField(SystemUse.tempOperation, newEntityFields.get(generatedByColumnName),
                            "generated by", null));
        }

        if (isGeneratedField != null) {
            newEntityFields.put(isGeneratedField.getName(), isGeneratedField);
        }

        // Removal runs after the other puts, so if columnToHide equals the new or the is-generated
        // column name, that field is dropped too.
        if (!StringUtils.isEmpty(columnToHide)) {
            newEntityFields.remove(columnToHide);
        }

        // Create returned entity
        final EntityGeneratingEntityBuilder entityGeneratingEntityBuilder = new EntityGeneratingEntityBuilder(
                inputEntity.getName(),
                newEntityFields,
                inputEntity,
                generator,
                inputEntity.getRowLimit(),
                inputEntity.getRandomSampling(),
                inputEntity.getAssociatedNodeIds(),
                inputEntity.getGroupByFields(),
                inputEntity.getSamplingType());

        return entityGeneratingEntityBuilder.build();
    }

    /**
     * Returns one past the highest original ordinal among the input fields. For example, ordinals
     * {0, 3, 1} give 4, and an entity with no fields gives 0 because the search starts at -1. An
     * ordinal of Integer.MAX_VALUE would wrap the result to Integer.MIN_VALUE.
     */
    static int findNextOrdinal(final Entity inputEntity) {
        int retOrdinal = -1;

        for (final LogicalField fld : inputEntity.getFields().values()) {
            if (fld.getOriginalOrdinal() > retOrdinal) {
                retOrdinal = fld.getOriginalOrdinal();
            }
        }

        // one past the highest ordinal in use
        return retOrdinal + 1;
    }

    /**
     * Adds a materialized calculated end column that holds, for each row, the next start value
     * when rows are sorted ascending by the start column. It uses LEAD inside an OVER window with
     * no partition and a default frame, and returns a CalculatedEntity over the input entity.
     */
    public static Entity generateEntityWithEndColumn(
            final Entity inputEntity,
            final String startColumnName,
            final String endColumnName,
            final String nodeId) {

        // ImmutableMap.Builder throws IllegalArgumentException at build() on a duplicate key. If
        // endColumnName already names an input field, the later put makes fields.build() fail
        // instead of replacing it.
        final ImmutableMap.Builder<String, LogicalField> fields =
                new ImmutableMap.Builder<String, LogicalField>();
        fields.putAll(inputEntity.getFields());

        // This single identifier expression serves both as LEAD's argument and as the ascending
        // sort key, so the window reads the start column in its own order.
        final CompiledIdentifierExpression originalFieldExpression = new CompiledIdentifierExpression(
                ImmutableSet.of(startColumnName),
                ImmutableSet.of(),
                ResolvedTypeProvider.create(null),
                null,
                String.format("[%s]", startColumnName));

        final CompiledFuncallExpression leadExpression = new CompiledFuncallExpression(
                ImmutableSet.of(startColumnName),
                ImmutableSet.of(),
                ResolvedTypeProvider.create(null),
                null,
                ImmutableList.of(originalFieldExpression),
                "LEAD",
                ShapeTypeEnum.SCALAR);

        final OrderBysExpressionType orderBysExpressionType = new OrderBysExpressionType();
        orderBysExpressionType.setDirection(OrderByDirectionEnum.ASC);
        orderBysExpressionType.setLogicalExp(originalFieldExpression);

        final OrderBysType orderBysType = new OrderBysType();
        orderBysType.setExpression(ImmutableList.of(orderBysExpressionType));

        // An empty PartitionBysType leaves the whole entity as one window, so LEAD looks past
        // group boundaries to the next start value overall.
        final CompiledOverExpression compiledOverExpression = new CompiledOverExpression(
                ImmutableSet.of(startColumnName),
                ImmutableSet.of(),
                ResolvedTypeProvider.create(null),
                null,
                leadExpression,
                orderBysType,
                new PartitionBysType(),
                new FrameType());

        // The start column must exist in the input entity. Otherwise originalField is null and the
        // getDatatype call below throws NullPointerException.
        final LogicalField originalField = inputEntity.getFields().get(startColumnName);

        // The end field takes its datatype, source node id, error flag and semantic role from the
        // start field, and its ordinal from findNextOrdinal. The formula text mirrors the compiled
        // OVER expression; for a start column "S" it reads {ORDERBY[S]asc:LEAD(S)}.
        final CalculatedField newField = new CalculatedField(
                endColumnName,
                originalField.getDatatype(),
                null,
                false,
                null,
                nodeId,
                nodeId + endColumnName,
                compiledOverExpression,
                String.format("{ORDERBY[%s]asc:LEAD(%s)}", startColumnName, startColumnName),
                ImmutableMap.of(startColumnName, originalField),
                CalculationType.materialize,
                originalField.getNodeId(),
                NewRowsCompilerHelper.findNextOrdinal(inputEntity),
                originalField.isErrorField(),
                originalField.getSemanticRole(),
                ImmutableMap.of(),
                false);
        fields.put(endColumnName, newField);

        // Create returned entity
        return new CalculatedEntity(
                inputEntity.getName(),
                fields.build(),
                inputEntity,
                null,
                ImmutableList.of(),
                ImmutableList.of(),
                inputEntity.getRowLimit(),
                null,
                ImmutableList.of(),
                null,
                InputNode.SamplingType.TOP_N_SAMPLING);
    }

    /**
     * Creates a field whose id is the node id joined directly to the name, so node "n1" and field
     * "Date" give "n1Date". The field gets ordinal 0 and an empty map, and the boolean argument is
     * set to true.
     */
    public static OpaqueField createNewOpaqueField(final String fieldName,
                                            final String dataType,
                                            final String nodeId) {
        return new OpaqueField(
                fieldName,
                dataType,
                null,
                true,
                nodeId,
                nodeId + fieldName,
                nodeId,
                0,
                ImmutableMap.of(),
                null);
    }

    /**
     * Wraps the input entity with a caller-supplied generator, applying the same field edits as
     * the two-date builder but in a different order. Here the generated-by wrapper takes the input
     * entity's field, and newField is put after columnToHide is removed, so the new field survives
     * even when it shares the hidden column's name.
     */
    public static Entity generateRowsGeneratingEntity(final EntityGenerator generator,
                                               final Entity inputEntity,
                                               final LogicalField newField,
                                               final String columnToHide,
                                               final String generatedByColumnName,
                                               final LogicalField isGeneratedField) {

        final Map<String, LogicalField> newEntityFields = new HashMap<>();
        newEntityFields.putAll(inputEntity.getFields());

        if (StringUtils.isNotEmpty(generatedByColumnName)) {
            final SystemField generatedBySystemField = new SystemField(SystemUse.tempOperation,
                    inputEntity.getFields().get(generatedByColumnName), "generated by", null);
            newEntityFields.put(generatedByColumnName, generatedBySystemField);
        }

        if (isGeneratedField != null) {
            newEntityFields.put(isGeneratedField.getName(), isGeneratedField);
        }

        if (!StringUtils.isEmpty(columnToHide)) {
            newEntityFields.remove(columnToHide);
        }

        if (newField != null) {
            newEntityFields.put(newField.getName(), newField);
        }

        // Create returned entity
        final EntityGeneratingEntityBuilder entityGeneratingEntityBuilder = new EntityGeneratingEntityBuilder(
                inputEntity.getName(),
                newEntityFields,
                inputEntity,
                generator,
                inputEntity.getRowLimit(),
                inputEntity.getRandomSampling(),
                inputEntity.getAssociatedNodeIds(),
                inputEntity.getGroupByFields(),
                inputEntity.getSamplingType());

        return entityGeneratingEntityBuilder.build();
    }

    /**
     * Adds a materialized BOOLEAN field whose value is the "!=" comparison of the original and new
     * columns, and returns a TOP_N-sampled CalculatedEntity over the input. The fields builder
     * must hold no duplicate keys, or its build() call throws.
     */
    public static Entity addIsGeneratedColumn(final Entity inputEntity, final String isGeneratedColumnName,
                                              final String nodeId,
                                              final ImmutableMap.Builder<String, LogicalField> fields,
                                              final LogicalField originalField,
                                              final LogicalField newField,
                                              final String originalColumnName,
                                              final String newColumnName,
                                              final CompiledIdentifierExpression originalFieldExpression,
                                              final CompiledIdentifierExpression newFieldExpression) {
        final CompiledFuncallExpression isGenExpression = new CompiledFuncallExpression(
                ImmutableSet.of(originalColumnName, newColumnName),
                ImmutableSet.of(),
                ResolvedTypeProvider.create(null),
                "UNKNOWN",
                ImmutableList.of(originalFieldExpression, newFieldExpression),
                "!=",
                ShapeTypeEnum.SCALAR);

        // The flag takes its source node id, ordinal, error flag and semantic role from the
        // original field, so it keeps the original field's ordinal rather than taking a new one.
        final CalculatedField isGeneratedField = new CalculatedField(
                isGeneratedColumnName,
                DataTypeEncodingsEnum.BOOLEAN.value(),
                "UNKNOWN",
                false,
                null,
                nodeId,
                nodeId + isGeneratedColumnName,
                isGenExpression,
                String.format("[%s]!=[%s]", originalColumnName, newColumnName),
                ImmutableMap.of(originalColumnName, originalField, newColumnName, newField),
                CalculationType.materialize,
                originalField.getNodeId(),
                originalField.getOriginalOrdinal(),
                originalField.isErrorField(),
                originalField.getSemanticRole(),
                ImmutableMap.of(),
                false);

        // The built map is copied into a HashMap before the flag is added, so an existing field
        // with the flag's name is replaced. Putting that key into the Guava builder a second time
        // would make build() throw instead.
        final Map<String, LogicalField> newFields = new HashMap<>(fields.build());
        newFields.put(isGeneratedColumnName, isGeneratedField);
        return new CalculatedEntity(
                inputEntity.getName(),
                ImmutableMap.copyOf(newFields),
                inputEntity,
                null,
                ImmutableList.of(),
                ImmutableList.of(),
                inputEntity.getRowLimit(),
                null,
                ImmutableList.of(),
                null,
                InputNode.SamplingType.TOP_N_SAMPLING);
    }
}
