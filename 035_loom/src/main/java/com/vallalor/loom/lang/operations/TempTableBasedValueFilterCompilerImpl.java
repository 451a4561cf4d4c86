/*
 * Compiles a value filter into a logical model by left-joining the base entity with a temporary
 * table of the filter's values. Rows are kept or dropped according to whether the joined column is
 * null. createInternalStructure first gathers per-field filter information from the filter's
 * values and hands it to the base class. beCompile later takes that structure, builds one
 * condition per filtered field, ANDs the conditions, applies them to the joined entity and strips
 * the temporary columns from the result.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.JoinedDataEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.interactionOps.EntityTransformer;
import com.vallalor.loom.lang.interactionOps.InteractionAndFilter;
import com.vallalor.loom.lang.interactionOps.InteractionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionIsNullFilter;
import com.vallalor.loom.lang.interactionOps.InteractionNotFilter;
import com.vallalor.loom.lang.interactionOps.InteractionOrFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class TempTableBasedValueFilterCompilerImpl extends TempTableBasedValueFilterCompilerImplBase {

    public TempTableBasedValueFilterCompilerImpl(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }
    /**
     * Converts the filter's values into a map of per-field info, resolved in the given scope, then
     * leaves the rest of the structure building to the base class.
     */
    @Override
    public ValueFilterCompiler.InternalStructure createInternalStructure(
        ValueFilter filter,
        ParameterScope parameterScope,
        EnvironmentTypeProvider typeProvider,
        TypeEnvironment inputTypeEnv,
        TypeEnvironment outputTypeEnv,
        List<NodePropertyError> errors,
        Node node) throws LoomException {
        Map<String, ValueFilterCompilerUtils.FilterFieldInfo> filterFieldsInfo = ValueFilterCompilerUtils.getFilterFieldsInfoMap(
            filter.getValues(), parameterScope);
        return super.createInternalStructure(filterFieldsInfo, filter, parameterScope, typeProvider, inputTypeEnv, outputTypeEnv, errors, node);
    }
    
    @Override
    public LogicalModel beCompile(Entity baseEntity, FilterCompiler.InternalStructure fcInternalResults) throws LoomException {
        // Only the value-filter structure is accepted; any other InternalStructure fails with an
        // IllegalArgumentException from Guava.
        Preconditions.checkArgument(fcInternalResults instanceof ValueFilterCompiler.InternalStructure);
        ValueFilterCompiler.InternalStructure internalResults = (ValueFilterCompiler.InternalStructure) fcInternalResults;
        // First we have to join the map table with the baseEntity.
        //create mapping from valuefilter fieldname to tmp table fieldname
        Map<String, String> fieldNameMapping = internalResults.filterFieldsInfo.keySet().stream()
                .collect(Collectors.toMap(f -> f, f -> UUID.randomUUID().toString()));
        //Joined DataEntity - tmpTable data entity joined with baseEntity
        JoinedDataEntity joinedDataEntity = ValueFilterCompilerUtils.createJoinDataEntity(baseEntity, fieldNameMapping,
                        internalResults.filterFieldsInfo, "left");
        // createJoinDataEntity may return null. In that case no temp columns exist, and only the
        // null-value conditions below can filter the base entity.
        Entity filteredEntity = joinedDataEntity == null ? baseEntity : joinedDataEntity;

        //Build Filter Expression to inject into filter
        List<InteractionFilter> columnFilters = new ArrayList<>();
        for (String columnName : internalResults.filterFieldsInfo.keySet()) {
            InteractionFilter columnFilter = null;
            if (joinedDataEntity != null) {
                // Each filter field was mapped to a fresh random temp-column name, so the temp
                // column is found by that name in the joined schema. If there is no match,
                // columnFilter stays null.
                String mappedColumnName = fieldNameMapping.get(columnName);
                // Presence of a value in the tmp column indicates a matching value in the base entity.
                Optional<InteractionFilter> tmpTableFilter = joinedDataEntity.getSchema().stream().filter(f -> mappedColumnName.equals(f.getName()))
                        .map(field ->  internalResults.exclude ? new InteractionIsNullFilter(field.getName()) : new InteractionNotFilter(
                                    new InteractionIsNullFilter(field.getName())))
                        .findAny();
                if (tmpTableFilter.isPresent()) {
                    columnFilter = tmpTableFilter.get();
                }
            }
            // When the field's value list included null, a separate condition on the base column
            // itself is built: IS NULL when including, NOT IS NULL when excluding.
            Optional<InteractionFilter> nullValueFilter = internalResults.filterFieldsInfo.entrySet().stream()
                    .filter(field -> field.getKey() == columnName && field.getValue().hasNull)
                    .map(field -> internalResults.exclude ? new InteractionNotFilter(new InteractionIsNullFilter(field.getKey())):
                            new InteractionIsNullFilter(field.getKey()))
                    .findAny();

            if (nullValueFilter.isPresent()) {
                if (columnFilter == null) {
                    columnFilter = nullValueFilter.get();
                } else {
                    // Excluding combines the two conditions with AND, and including combines them
                    // with OR. For example, in an include filter on column c with values "x" and
                    // null, a row passes if its temp column is not null or c is null.
                    if (internalResults.exclude)
                        columnFilter = new InteractionAndFilter(ImmutableList.of(columnFilter, nullValueFilter.get()));
                    else
                        columnFilter = new InteractionOrFilter(ImmutableList.of(columnFilter, nullValueFilter.get()));
                }
            }
            if (columnFilter != null) {
                columnFilters.add(columnFilter);
            }
        }

        // Conditions for different fields are ANDed together. When no field produced a condition,
        // the filter stays null and nothing is added.
        InteractionFilter filter = null;
        if (columnFilters.size() ==1) {
            filter = columnFilters.get(0);
        } else if (columnFilters.size() > 1) {
            filter = new InteractionAndFilter(ImmutableList.copyOf(columnFilters));
        }

        if (filter != null) {
            // Apply the filter to the filtered entity.
            // This is the filter that maps to selected items.
            OutputEndpoint endpoint = OutputEndpoint.of("value filter");
            filteredEntity = EntityTransformer.addFilter(endpoint, filteredEntity, filter, fedExprCompiler);
            // An entity that is named "TempHackEntity" after filtering is rebuilt under a random
            // UUID name.
            if (filteredEntity.getName().equals("TempHackEntity")) {
                EntityBuilder entityBuilder = filteredEntity.toBuilder();
                filteredEntity = entityBuilder.setName(UUID.randomUUID().toString()).build();
            }
        }
        
        CalculatedEntityBuilder builder = CalculatedEntity.builder(filteredEntity);
        builder.addAssociatedNodeId(internalResults.nodeId);
        // The removal runs on the builder for the already filtered entity, after the filter has
        // used the joined columns.
        if (joinedDataEntity != null) {
            // Remove the temp table fields from the result.
            joinedDataEntity.getSchema().forEach(field -> builder.removeField(field.getName()));
        }
        return new LogicalModel(builder.build());
    }
}
