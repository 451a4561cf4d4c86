/*
 * Gathers the column names an entity tree needs, as the first pass of column reduction. Each
 * handler adds to one shared set and returns its entity unchanged, so a single instance
 * accumulates names across the whole walk. getColumnsUsed is then read once the walk ends.
 * Calculated entities contribute the dependencies of their projected fields, aggregations, filters
 * and sort orders. Joined entities contribute their introduced fields, both sides of each join
 * condition and all their field names.
 */
package com.vallalor.loom.lang.backend.entityTransforms;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.logicalmodel.Aggregation;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.Join;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.Relationship;
import com.vallalor.loom.lang.api.logicalmodel.SortOrder;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.api.utils.EntityListenerBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Collects all the columns used by the walked entities
 * */
public class EntityColumnsCollector extends EntityListenerBase {

    /**
     * Only grows: nothing in this class removes a name.
     */
    private Set<String> columnsUsed = new HashSet<>();

    /**
     * Returns the collector's own set rather than a copy.
     */
    public Set<String> getColumnsUsed() {
        return columnsUsed;
    }

    /**
     * Maps each field to the names it needs. A non-error calculated field contributes its
     * expression's dependencies but not its own name, and any other field contributes its name. A
     * calculated field with a null expression or null dependency set contributes nothing.
     */
    private Set<String> getFieldsFromFieldList(List<LogicalField> fields) {
        Set<String> ret = new HashSet<>();
        if (fields == null) {
            return ret;
        }

        for (LogicalField field : fields) {
            if (field instanceof CalculatedField && !field.isErrorField()) {
                CalculatedField calculatedField = (CalculatedField) field;
                CompiledExpression compiledExpression = calculatedField.getCompiledExpression();
                if (compiledExpression != null && compiledExpression.getFieldDependencies() != null) {
                    ret.addAll(compiledExpression.getFieldDependencies());
                }
            } else {
                ret.add(field.getName());
            }
        }

        return ret;
    }

    @Override
    public Entity onCalculatedEntity(CalculatedEntity calculatedEntity) {
        List<LogicalField> selectedColumns =  calculatedEntity.getFields().values().asList();

        // While the set is still empty, every field of this entity counts as projected. Once
        // anything has been collected, only fields whose names are already in the set count.
        // Example: with set {a}, fields a (calculated over b and c) and d add b and c, while d is
        // ignored.
        if (!columnsUsed.isEmpty()) {
            selectedColumns = selectedColumns
                    .stream()
                    .filter(f -> columnsUsed.contains(f.getName()))
                    .collect(Collectors.toList());
        }

        // Add Projected Fields
        columnsUsed.addAll(getFieldsFromFieldList(selectedColumns));

        Aggregation aggregation = calculatedEntity.getAggregation();
        if (aggregation != null) {
            columnsUsed.addAll(getFieldsFromFieldList(aggregation.getMeasures()));
            columnsUsed.addAll(getFieldsFromFieldList(aggregation.getDimensions()));
        }

        // Collects field dependencies from filters
        ImmutableList<UserFilter> filters = calculatedEntity.getFilters();
        if (filters != null) {
            for (UserFilter filter : filters) {
                // Every filter's dependencies are added regardless of which fields were selected
                // above; sort orders below are handled the same way.
                columnsUsed.addAll(filter.getCompiledExpression().getFieldDependencies());
            }
        }

        // Collects field dependencies from sort order constraints
        List<SortOrder> orders = calculatedEntity.getSortOrder();
        if (orders != null) {
            for (SortOrder order : orders) {
                columnsUsed.addAll(order.getCompiledExpression().getFieldDependencies());
            }
        }

        return calculatedEntity;
    }

    @Override
    public Entity onJoinedEntity(JoinedEntity joinedEntity) {
        // Picking up fields introduced by fieldsIntroduced
        ImmutableList<ImmutableList<String>> fieldsIntroducedList = joinedEntity.getFieldsIntroduced();
        for (ImmutableList<String> fieldsIntroduced: fieldsIntroducedList) {
            columnsUsed.addAll(fieldsIntroduced);
        }

        // Picking up conditions
        ImmutableList<Join> joins = joinedEntity.getJoins();
        for (Join join: joins) {
            ImmutableList<Relationship.Condition> conditions = join.getRelationship().getConditions();

            for (Relationship.Condition condition: conditions) {
                // Both sides are added because evaluating the condition reads the column on each
                // side of the join.
                columnsUsed.add(condition.getLeftHandField());
                columnsUsed.add(condition.getRightHandField());
            }
        }

        // Picking up fields
        columnsUsed.addAll(joinedEntity.getFields().keySet());

        return joinedEntity;
    }

}
