/*
 * Builds the logical-model entities and data sets for a new-rows step that fills the range between
 * a start column and an end column. generateDataSetWithStep narrows the input to its start and end
 * fields and runs the result through getEntityValueResult, which builds a fresh runner and thread
 * pools for each call and blocks until the data arrives. generateFinalExecutionEntityWithStep
 * left-joins a calendar entity to the input on the start and end columns to bring in the new
 * column. It then builds each further layer on the previous entity. For any default other than
 * LAST it rewrites the other columns so generated rows hold null or zero. It then drops the end
 * column for single-column steps, adds an is-generated column for analysis, and replaces the start
 * and end columns with copies of the new column. removeColumn, replaceColumns and
 * generateCalculatedReplacementColumn are the building blocks for those layers.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows;
import com.vallalor.loom.lang.AqlCollationUtils;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.ConditionType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.Join;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Relationship;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledCaseExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.operations.NewRowsCompilerHelper;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.loom.runtime.AqlRunnerImpl;
import com.vallalor.loom.runtime.ThreadPoolExecutorAsync;
import com.vallalor.loom.runtime.internalRunner.InternalDataExtractor;
import com.vallalor.loom.runtime.internalRunner.InternalDataSet;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Holds no state; every member is static, so the helpers can be called from any thread without
 * setup.
 */
public class RowsGeneratorHelper {

    // Remove one column from entity
    public static Entity removeColumn(Entity inputEntity, String endColumnName) {
        // Keys the copy by each field's own name, and ImmutableMap.Builder rejects duplicate keys
        // at build time, so the input must not hold two fields with the same name.
        ImmutableMap.Builder<String, LogicalField> fields = new ImmutableMap.Builder<>();
        for (LogicalField fld : inputEntity.getFields().values()) {
            // If no field has this name, every field is kept and the result differs from the input
            // only by the wrapping entity.
            if (fld.getName().equals(endColumnName)) {
                continue;
            }
            fields.put(fld.getName(), fld);
        }

        // The new entity names the input as its parent and keeps the input's name and row limit,
        // so later layers still see the same entity name.
        return new CalculatedEntity(inputEntity.getName(),
                fields.build(),
                inputEntity,
                null,
                ImmutableList.of(),
                ImmutableList.of(),
                inputEntity.getRowLimit(),
                null,
                ImmutableList.of(), null,
                InputNode.SamplingType.TOP_N_SAMPLING);
    }

    /**
     * Each call creates its own runner and pools and tears the pools down before returning, so
     * nothing is shared between calls; the calling thread blocks until the fetch completes.
     */
    public static InternalDataSet getEntityValueResult(Entity entityToRun, FlowEditSession flowEditSession)
            throws ExecutionException, InterruptedException {
        AqlRunner aqlRunner = new AqlRunnerImpl();
        // Handed to the async runner so that the finally block can shut down whatever executors
        // the map holds once fetching ends.
        ConcurrentMap<Class<?>, ThreadPoolExecutor> threadPoolMap = new ConcurrentHashMap<>();

        int numProcessors = Runtime.getRuntime().availableProcessors();
        // Core and maximum pool sizes both equal the processor count, so on an 8-core machine the
        // pool runs up to 8 threads.
        ThreadPoolExecutorAsync asyncRunner = new ThreadPoolExecutorAsync(threadPoolMap, numProcessors, numProcessors, 1000L, 1024);

        try {
            // get() waits for the fetch; a failure inside it surfaces as ExecutionException, and
            // an interrupt of the waiting thread as InterruptedException.
            return InternalDataExtractor.fetchData(aqlRunner, asyncRunner, entityToRun, flowEditSession).get();
        } finally {
            // Runs on success and failure alike; shutdown stops new work without interrupting
            // tasks already queued.
            threadPoolMap.values().forEach(ThreadPoolExecutor::shutdown);
        }
    }

    // Generate result internal data set
    public static InternalDataSet generateDataSetWithStep(String startValueColumnName,
                                                          String endValueColumnName,
                                                          Entity inputEntity,
                                                          FlowEditSession flowEditSession) {
        // Both checks run before any query is built, so a missing column fails fast with
        // IllegalArgumentException.
        Preconditions.checkArgument(inputEntity.getFields().containsKey(startValueColumnName));
        Preconditions.checkArgument(inputEntity.getFields().containsKey(endValueColumnName));

        // Create column of start values and end values
        CalculatedEntityBuilder calculatedEntityBuilder = new CalculatedEntityBuilder(inputEntity);
        // The builder starts from the input entity, and these two calls add the start and end
        // fields under their own names.
        calculatedEntityBuilder.addField(startValueColumnName, inputEntity.getFields().get(startValueColumnName));
        calculatedEntityBuilder.addField(endValueColumnName, inputEntity.getFields().get(endValueColumnName));
        Entity entityToRun = calculatedEntityBuilder.build();

        InternalDataSet dataSet;
        try {
            // Checked failures from fetching are rethrown unchecked, so callers of this method
            // need no throws clause.
            dataSet = getEntityValueResult(entityToRun, flowEditSession);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return dataSet;
    }

    /**
     * Builds the entity in fixed layers, each wrapping the last: join, null or zero fill,
     * end-column removal, is-generated column, column replacement. dataType is used only for the
     * opaque field given to the analysis layer.
     */
    public static Entity generateFinalExecutionEntityWithStep(Entity inputEntity,
                                                              Entity calendarEntity,
                                                              String startColumnName,
                                                              String endColumnName,
                                                              String newColumnName,
                                                              String nodeId,
                                                              boolean isSingleColumn,
                                                              boolean isAnalysis,
                                                              String isGeneratedColumnName,
                                                              String dataType,
                                                              NewRows.DefaultValueType defaultValue,
                                                              String generatedByColumnName,
                                                              boolean useExistingColumn) {
        // The same builder is used again later and passed to addIsGeneratedColumn when isAnalysis
        // is set.
        ImmutableMap.Builder<String, LogicalField> fields = new ImmutableMap.Builder<>();

        // Left join the calendar entity on the start and end columns
        Entity inputEntityWithHyperNoOp = AqlCollationUtils.wrapEntityFieldInHyperNoOp(inputEntity, startColumnName);
        // The calendar side is wrapped on the start column the same way as the input side, so both
        // sides of the first join condition go through the same wrapping.
        Entity calendarEntityWithHyperNoOp = AqlCollationUtils.wrapEntityFieldInHyperNoOp(calendarEntity, startColumnName);
        // Both conditions are equalities between same-named columns, so a calendar row joins only
        // when start and end both match, and the calendar entity must carry columns named
        // startColumnName and endColumnName.
        Relationship.Condition conditionLess = new Relationship.Condition(startColumnName,
                startColumnName,
                ConditionType.cEq);
        Relationship.Condition conditionMore = new Relationship.Condition(endColumnName,
                endColumnName,
                ConditionType.cEq);
        Relationship relationship = new Relationship(calendarEntityWithHyperNoOp, ImmutableList.of(conditionLess, conditionMore));
        Join join = new Join(relationship, JoinType.LeftJoin);
        // The output schema is every input field plus newColumnName from the calendar side; an
        // input that already holds newColumnName would make the builder fail on the duplicate key.
        fields.putAll(inputEntityWithHyperNoOp.getFields());
        fields.put(newColumnName, calendarEntityWithHyperNoOp.getFields().get(newColumnName));
        // Keeps the wrapped input's name, row limit and associated node ids on the joined entity.
        JoinedEntityBuilder joinedEntityBuilder = new JoinedEntityBuilder(inputEntityWithHyperNoOp.getName(),
                fields.build(),
                inputEntityWithHyperNoOp,
                ImmutableList.of(join),
                true,
                ImmutableList.of(ImmutableList.of(newColumnName)),
                inputEntityWithHyperNoOp.getRowLimit(), inputEntityWithHyperNoOp.getAssociatedNodeIds());
        Entity returnEntity = joinedEntityBuilder.build();

        // All other values of new rows get null (or zero) unless the default value is LAST
        if (defaultValue != NewRows.DefaultValueType.LAST) {
            ImmutableMap.Builder<String, LogicalField> nullFields = new ImmutableMap.Builder<>();
            // Read from the joined entity, so the dependency points at the wrapped start field
            // rather than the raw input one.
            final LogicalField startField = returnEntity.getFields().get(startColumnName);
            returnEntity.getFields().forEach((columnName, field) -> {
                // These five columns pass through unchanged; every other column is rewritten.
                if (columnName.equals(startColumnName) || columnName.equals(endColumnName) ||
                        columnName.equals(generatedByColumnName) || columnName.equals(isGeneratedColumnName) ||
                        columnName.equals(newColumnName)) {
                    nullFields.put(columnName, field);
                } else {
                    // a temporary column holds the calculated value, which the original column then references
                    final String tempColumnName = "System" + UUID.randomUUID().toString();
                    CompiledIdentifierExpression startColumnExpr = new CompiledIdentifierExpression(ImmutableSet.of(startColumnName), ImmutableSet.of(),
                            ResolvedTypeProvider.create(null), field.getCollation(), String.format("[%s]", startColumnName));
                    CompiledIdentifierExpression newColumnExpr = new CompiledIdentifierExpression(ImmutableSet.of(newColumnName), ImmutableSet.of(),
                            ResolvedTypeProvider.create(null), field.getCollation(), String.format("[%s]", newColumnName));
                    // True when the row's start value equals the joined new value, which marks the
                    // original row rather than a generated one.
                    CompiledFuncallExpression equalExpr = new CompiledFuncallExpression(
                            ImmutableSet.of(startColumnName, newColumnName),
                            ImmutableSet.of(),
                            ResolvedTypeProvider.create(null), field.getCollation(),
                            ImmutableList.of(startColumnExpr, newColumnExpr),
                            "==", ShapeTypeEnum.SCALAR);
                    // Covers rows whose start and new values are both null, so such rows still
                    // count as original and keep their values.
                    CompiledFuncallExpression bothNullExpr = new CompiledFuncallExpression(
                            ImmutableSet.of(startColumnName, newColumnName),
                            ImmutableSet.of(),
                            ResolvedTypeProvider.create(null), field.getCollation(),
                            ImmutableList.of(new CompiledFuncallExpression(
                                            ImmutableSet.of(startColumnName),
                                            ImmutableSet.of(),
                                            ResolvedTypeProvider.create(null), field.getCollation(),
                                            ImmutableList.of(startColumnExpr), "ISNULL", ShapeTypeEnum.SCALAR),
                                    new CompiledFuncallExpression(
                                            ImmutableSet.of(newColumnName),
                                            ImmutableSet.of(),
                                            ResolvedTypeProvider.create(null), field.getCollation(),
                                            ImmutableList.of(newColumnExpr), "ISNULL", ShapeTypeEnum.SCALAR)),
                            "&&", ShapeTypeEnum.SCALAR);
                    // The case expression returns the column's own value when the row is original
                    // and a literal otherwise. The literal is 0 only for a real or integer column
                    // with default ZERO; an integer column under ZERO gets 0, and a string column
                    // under ZERO or an integer column under another default gets null. The text
                    // formula repeats the same logic.
                    CalculatedField tempCalculatedField = new CalculatedField(
                            tempColumnName /* name */,
                            field.getDatatype(),
                            field.getCollation(),
                            true /* bContainsNulls */,
                            null /* constraints */,
                            nodeId,
                            nodeId + tempColumnName /* fieldId */,
                            new CompiledCaseExpression(ImmutableSet.of(startColumnName,
                                    newColumnName),
                                    ImmutableSet.of((columnName)),
                                    ResolvedTypeProvider.create(null), field.getCollation(),
                                    ImmutableList.of(new CompiledLiteralExpression(ImmutableSet.of(), ImmutableSet.of(),
                                            ResolvedTypeProvider.create(null), null, "true", DataTypeEncodingsEnum.BOOLEAN, null,
                                            null, null),
                                            new CompiledFuncallExpression(ImmutableSet.of(startColumnName,
                                                    newColumnName),
                                                    ImmutableSet.of(),
                                                    ResolvedTypeProvider.create(null), field.getCollation(),
                                                    ImmutableList.of(equalExpr, bothNullExpr),
                                                    "||", ShapeTypeEnum.SCALAR),
                                            new CompiledIdentifierExpression(ImmutableSet.of((columnName)), ImmutableSet.of(),
                                                    ResolvedTypeProvider.create(null), field.getCollation(), String.format("[%s]", columnName)),
                                            new CompiledLiteralExpression(ImmutableSet.of(), ImmutableSet.of(),
                                                    ResolvedTypeProvider.create(null), field.getCollation(),
                                                    (!field.getDatatype().equalsIgnoreCase(DataTypeEncodingsEnum.REAL.value()) &&
                                                            !field.getDatatype().equalsIgnoreCase(DataTypeEncodingsEnum.INTEGER.value())) ||
                                                            defaultValue != NewRows.DefaultValueType.ZERO ? "%null%" : "0", DataTypeEncodingsEnum.UNKNOWN, null,
                                                    null, null))),
                            String.format("IF ([%s] == [%s] OR (ISNULL([%s]) AND ISNULL([%s]))) THEN [%s] ELSE %s END",
                                    startColumnName,
                                    newColumnName,
                                    startColumnName,
                                    newColumnName,
                                    (columnName),
                                    (!field.getDatatype().equalsIgnoreCase("real") &&
                                            !field.getDatatype().equalsIgnoreCase("integer")) ||
                                            defaultValue != NewRows.DefaultValueType.ZERO ? "NULL" : "0"),
                            ImmutableMap.of(
                                    columnName, field,
                                    newColumnName, calendarEntity.getFields().get(newColumnName),
                                    startColumnName, startField
                            ) /* dependencies */,
                            CalculationType.materialize,
                            field.getNodeId(),
                            field.getOriginalOrdinal(),
                            field.isErrorField(),
                            field.getSemanticRole(),
                            ImmutableMap.of(),
                            false /* canAutoMaterialize */);
                    // The original column name is redefined as a plain reference to the temp
                    // field, so downstream steps keep the same column name while reading the
                    // filled value.
                    nullFields.put(columnName, new CalculatedField(
                            columnName,
                            field.getDatatype(),
                            field.getCollation(),
                            true /* bContainsNulls */,
                            null /* constraints */,
                            nodeId,
                            nodeId + columnName /* fieldId */,
                            new CompiledIdentifierExpression(ImmutableSet.of((tempColumnName)), ImmutableSet.of(),
                                    ResolvedTypeProvider.create(null), field.getCollation(), String.format("[%s]", tempColumnName)),
                            String.format("[%s]", tempColumnName),
                            ImmutableMap.of(
                                    tempColumnName, tempCalculatedField
                            ) /* dependencies */,
                            CalculationType.materialize,
                            field.getNodeId(),
                            field.getOriginalOrdinal(),
                            field.isErrorField(),
                            field.getSemanticRole(),
                            ImmutableMap.of(),
                            false /* canAutoMaterialize */));
                }
            });
            // Wraps the joined entity with the rewritten field set, keeping its name and row
            // limit.
            returnEntity = new CalculatedEntity(returnEntity.getName(),
                    nullFields.build(),
                    returnEntity,
                    null,
                    ImmutableList.of(),
                    ImmutableList.of(),
                    returnEntity.getRowLimit(), null, ImmutableList.of(), null,
                    InputNode.SamplingType.TOP_N_SAMPLING);

        }

        // Remove one column in case of single column
        if (isSingleColumn) {
            // In single-column mode the end column is dropped after the fill, so it never appears
            // in the result.
            returnEntity = removeColumn(returnEntity, endColumnName);
        }

        // Adds a column marking generated rows, built from the input's start field and a new
        // opaque field for newColumnName typed with dataType.
        if (isAnalysis) {
            returnEntity = NewRowsCompilerHelper.addIsGeneratedColumn(returnEntity,
                    isGeneratedColumnName,
                    nodeId,
                    fields,
                    inputEntity.getFields().get(startColumnName),
                    NewRowsCompilerHelper.createNewOpaqueField(newColumnName, dataType, nodeId),
                    startColumnName,
                    newColumnName,
                    new CompiledIdentifierExpression(ImmutableSet.of(startColumnName), ImmutableSet.of(),
                            ResolvedTypeProvider.create(null), null, String.format("[%s]", startColumnName)),
                    new CompiledIdentifierExpression(ImmutableSet.of(newColumnName), ImmutableSet.of(),
                            ResolvedTypeProvider.create(null), "UNKNOWN", String.format("[%s]", newColumnName)));
        }

        // Rename columns case
        if (useExistingColumn) {
            // With a single column the end name is passed as null, so only the start column is
            // replaced.
            returnEntity = RowsGeneratorHelper.replaceColumns(returnEntity, startColumnName,
                    isSingleColumn ? null : endColumnName, newColumnName);
        }
        return returnEntity;
    }

    // This method generates a replacement column field for an original column given a name for it.
    private static LogicalField generateCalculatedReplacementColumn(Entity inputEntity, String originalColumnName,
                                                                    String replacementColumnName) {
        // For a replacement column named Date this is "[Date]", used both as the formula text and
        // as the identifier's text.
        String replacementFieldStringExpression = String.format("[%s]", replacementColumnName);
        // The original column must exist in the entity; a missing name leaves this null and the
        // next calls throw NullPointerException.
        LogicalField originalColumn = inputEntity.getFields().get(originalColumnName);
        CompiledIdentifierExpression replacementExpression =
                new CompiledIdentifierExpression(ImmutableSet.of(replacementColumnName),
                        ImmutableSet.of(),
                        new ResolvedTypeProvider(null),
                        originalColumn.getCollation(),
                        replacementFieldStringExpression);

        // Keeps the original's name, type, ids, ordinal and props, so downstream code sees the
        // same column while its value is copied from the replacement; every field of the entity is
        // listed as a dependency.
        CalculatedField replacementColumn = new CalculatedField(originalColumn.getName(),
                originalColumn.getDatatype(),
                originalColumn.getCollation(),
                originalColumn.isContainsNulls(),
                originalColumn.getConstraints(),
                originalColumn.getNodeId(),
                originalColumn.getFieldId(),
                replacementExpression,
                replacementFieldStringExpression,
                inputEntity.getFields() /* dependencies */,
                CalculationType.materialize,
                originalColumn.getOriginalNodeId(),
                originalColumn.getOriginalOrdinal(),
                originalColumn.isErrorField(),
                originalColumn.semanticRole,
                originalColumn.getProps(),
                false /* canAutoMaterialize */);
        return replacementColumn;
    }

    // This function replaces start (end) columns (which are being used/overwritten in a new rows step)
    // with calculated columns that copy the newly generated column in the new rows step
    private static Entity replaceColumns(Entity inputEntity, String startColumnName, String endColumnName, String newColumnName) {
        // Starts from the current entity so the replacement fields are layered over it.
        CalculatedEntityBuilder ceb = new CalculatedEntityBuilder(inputEntity);
        // Clear calculated fields
        ceb.setFields(inputEntity.getFields());
        // Add replacement field for the start column
        LogicalField startColumn = generateCalculatedReplacementColumn(inputEntity, startColumnName, newColumnName);
        // Added under the start column's name, this field takes that slot with a calculation that
        // reads newColumnName.
        ceb.addField(startColumnName, startColumn);
        // Add replacement field for the end column if it exists
        if (endColumnName != null) {
            // Replaced the same way as the start column, so both columns end up copying the
            // generated value.
            LogicalField endColumn = generateCalculatedReplacementColumn(inputEntity, endColumnName, newColumnName);
            ceb.addField(endColumnName, endColumn);
        }
        // Remove the newColumn from the entity to be replaced, as the fields on this column will be used
        // to define the replacement columns generated above
        ceb.removeField(newColumnName);
        return ceb.build();
    }

    /**
     * Builds an opaque field whose field id is nodeId followed by the name, so node "n1" and field
     * "Date" give "n1Date".
     */
    public static OpaqueField generateDataEntityField(String fieldName, String type, String nodeId) {
        OpaqueField field = new OpaqueFieldBuilder(
                fieldName,
                type,
                null,
                true,
                nodeId,
                nodeId + fieldName,
                nodeId,
                1,
                null)
                .build();

        return field;
    }

}
