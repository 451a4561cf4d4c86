package com.vallalor.loom.lang.backend;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.aqlFormat.AggregateColumnType;
import com.vallalor.loom.aqlFormat.AggregateType;
import com.vallalor.loom.aqlFormat.BindingType;
import com.vallalor.loom.aqlFormat.ConditionType;
import com.vallalor.loom.aqlFormat.ConditionsType;
import com.vallalor.loom.aqlFormat.Fields;
import com.vallalor.loom.aqlFormat.FieldValuePairType;
import com.vallalor.loom.aqlFormat.ListOfFieldValuePair;
import com.vallalor.loom.aqlFormat.ListOfBindingsType;
import com.vallalor.loom.aqlFormat.LogicalOpBase;
import com.vallalor.loom.aqlFormat.LogicalQueryType;
import com.vallalor.loom.aqlFormat.PivotColumnType;
import com.vallalor.loom.aqlFormat.Predicate;
import com.vallalor.loom.aqlFormat.ProjectType;
import com.vallalor.loom.aqlFormat.QueryConverter;
import com.vallalor.loom.aqlFormat.RelateType;
import com.vallalor.loom.aqlFormat.SelectType;
import com.vallalor.loom.aqlFormat.SelectsType;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.aqlFormat.TuplesType;
import com.vallalor.loom.aqlFormat.UnionType;
import com.vallalor.loom.aqlFormat.UnpivotType;
import com.vallalor.loom.aqlFormat.ValuesToColumnsType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;
import com.vallalor.loom.lang.api.logicalmodel.Aggregation;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowBinding;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowBindingType;
import com.vallalor.loom.lang.api.logicalmodel.ColumnToRowExpression;
import com.vallalor.loom.lang.api.logicalmodel.DataEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.Join;
import com.vallalor.loom.lang.api.logicalmodel.JoinColumnEntry;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.vallalor.loom.lang.api.logicalmodel.JoinedDataEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MappedField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.Relationship;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.QueryRelation;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;
import com.vallalor.loom.lang.api.logicalmodel.ValuesToColumnsExpression;
import com.vallalor.loom.lang.api.logicalmodel.ValuesToColumnsFieldValuePair;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledCaseExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.elverel.maestro.logicalQuery.instance.JoinConstraintEnum;
import com.elverel.maestro.logicalQuery.instance.JoinEnum;
import com.elverel.maestro.logicalQuery.xmlSerializer.LogicalQueryXmlSerializer;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import javax.xml.namespace.QName;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;


/**
 * Writes a logical model as AQL, the logical query the data engine runs: an entity's fields are selected from the
 * operators its entities compile to (a physical entity reads its relation, a calculated entity filters and computes
 * its fields over its input, a joined entity joins its inputs, a union entity unions its inputs, a pivot turns values
 * into columns, an unpivot columns into rows, a remap replaces values of a field, a data entity is a table of
 * literal tuples, joined to its input entity when it is a joined data entity).
 */
public final class LogicalModelAqlCompiler
{
    private LogicalModelAqlCompiler()
    {
    }

    /**
     * The AQL text of the query returning entity's rows and fields.
     *
     * @throws UnsupportedOperationException for an entity (or one under it) that has no AQL operator here
     */
    public static String compileQuery(Entity entity)
    {
        return compileQuery(entity, false, false, false);
    }

    /**
     * The AQL text of the query returning entity's rows and fields: marshalled from the AQL tree by JAXB (useJaxb),
     * or serialized from its external representation, with dictionary compression and serialization metrics as
     * asked.
     *
     * @throws UnsupportedOperationException for an entity (or one under it) that has no AQL operator here
     */
    public static String compileQuery(Entity entity, boolean useJaxb, boolean useDictionaryCompression,
                                      boolean collectSerializationMetrics)
    {
        LogicalQueryType query = new LogicalQueryType();
        SelectsType selects = new SelectsType();
        selects.getField().addAll(entity.getFields().keySet());
        query.setSelects(selects);
        query.setLogicalOp(compileEntity(entity));
        if (useJaxb)
        {
            try
            {
                StringWriter writer = new StringWriter();
                JaxbContextHolder.CONTEXT.createMarshaller().marshal(
                    new JAXBElement<>(new QName("logical-query"), LogicalQueryType.class, query), writer);
                return writer.toString();
            }
            catch (JAXBException e)
            {
                throw new IllegalStateException("Cannot write the AQL of " + entity.getName(), e);
            }
        }
        return new LogicalQueryXmlSerializer(
            QueryConverter.convertToExternalRepresentation(query, collectSerializationMetrics), useDictionaryCompression)
            .serialize();
    }

    /** Made on first use: building the context reads every AQL type. */
    private static final class JaxbContextHolder
    {
        static final JAXBContext CONTEXT;

        static
        {
            try
            {
                CONTEXT = JAXBContext.newInstance(LogicalQueryType.class);
            }
            catch (JAXBException e)
            {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    static LogicalOpBase compileEntity(Entity entity)
    {
        if (entity instanceof PhysicalEntity)
        {
            return relate(entity, ((PhysicalEntity) entity).getPhysicalModel());
        }
        if (entity instanceof MaterializedEntity)
        {
            MaterializedEntity materialized = (MaterializedEntity) entity;
            // A materialized entity is read back from where it was written, when it was; at level
            // none it is not written, so its query is compiled in place.
            return materialized.getPhysicalModel() != null && materialized.getMaterializationLevel() != MaterializationLevel.none
                ? relate(entity, materialized.getPhysicalModel())
                : compileEntity(materialized.getPrevious());
        }
        if (entity instanceof CalculatedEntity)
        {
            return compileCalculatedEntity((CalculatedEntity) entity);
        }
        if (entity instanceof JoinedEntity)
        {
            return compileJoinedEntity((JoinedEntity) entity);
        }
        if (entity instanceof UnionEntity)
        {
            UnionType union = new UnionType();
            Fields columns = new Fields();
            columns.getField().addAll(entity.getFields().keySet());
            union.setColumns(columns);
            for (Entity input : ((UnionEntity) entity).getInputEntities())
            {
                union.getLogicalOp().add(compileEntity(input));
            }
            return union;
        }
        if (entity instanceof PivotEntity)
        {
            return compilePivotEntity((PivotEntity) entity);
        }
        if (entity instanceof UnpivotEntity)
        {
            return compileUnpivotEntity((UnpivotEntity) entity);
        }
        if (entity instanceof RemapEntity)
        {
            return compileRemapEntity((RemapEntity) entity);
        }
        if (entity instanceof DataEntity)
        {
            return compileDataEntity((DataEntity) entity);
        }
        throw new UnsupportedOperationException("No AQL for a " + entity.getClass().getSimpleName());
    }

    private static RelateType relate(Entity entity, PhysicalModel physicalModel)
    {
        RelateType relate = new RelateType();
        relate.setName(entity.getName());
        for (LogicalField field : entity.getFields().values())
        {
            relate.getField().add(new RelateType.Field(field.getName(), field.getDatatype()));
        }
        if (physicalModel.getConnection() != null)
        {
            relate.setConnection(physicalModel.getConnection().getName());
        }
        Relation relation = physicalModel.getRelation();
        if (relation != null)
        {
            relate.setRelationName(relation.getName());
            if (relation instanceof QueryRelation)
            {
                relate.setType("text");
                relate.setText(((QueryRelation) relation).getQueryText());
            }
            else if (relation instanceof TableRelation)
            {
                relate.setType("table");
                relate.setTable(((TableRelation) relation).getTable());
            }
        }
        return relate;
    }

    /**
     * Each join joins what the earlier joins built with its right entity, whose fields are first renamed to the names
     * they have in the joined entity (a right field whose name the left has gets a new one); the conditions compare
     * the left fields with the renamed right ones.
     */
    private static LogicalOpBase compileJoinedEntity(JoinedEntity entity)
    {
        LogicalOpBase current = compileEntity(entity.getBaseEntity());
        for (int i = 0; i < entity.getJoins().size(); i++)
        {
            Join join = entity.getJoins().get(i);
            JoinEnum joinEnum = joinEnum(join.getJoinType(), join.getJoinType());
            Map<String, String> rightNames = new HashMap<>();
            ListOfBindingsType rightBindings = new ListOfBindingsType().setKind("expressions");
            for (String outputName : entity.getFieldsIntroduced().get(i))
            {
                LogicalField field = entity.getFields().get(outputName);
                String rightName = field instanceof MappedField
                    ? ((MappedField) field).getActualField().getName() : outputName;
                rightNames.put(rightName, outputName);
                rightBindings.getBinding().add(binding(outputName, rightName, field.getCollation()));
            }
            // a right field the conditions compare that is not an output field is bound under a name of its own
            for (Relationship.Condition condition : join.getRelationship().getConditions())
            {
                if (!rightNames.containsKey(condition.getRightHandField()))
                {
                    String keyName = "$join" + i + "$" + condition.getRightHandField();
                    rightNames.put(condition.getRightHandField(), keyName);
                    rightBindings.getBinding().add(binding(keyName, condition.getRightHandField(), null));
                }
            }
            ProjectType right = new ProjectType();
            right.setExpressions(rightBindings);
            right.setLogicalOp(compileEntity(join.getRelationship().getRhs()));

            ConditionsType conditions = new ConditionsType();
            for (Relationship.Condition condition : join.getRelationship().getConditions())
            {
                ConditionType aqlCondition = new ConditionType();
                aqlCondition.setOp(condition.getType().str);
                aqlCondition.getLogicalExp().add(identifier(condition.getLeftHandField(), null));
                aqlCondition.getLogicalExp().add(identifier(
                    rightNames.getOrDefault(condition.getRightHandField(), condition.getRightHandField()), null));
                conditions.getCondition().add(aqlCondition);
            }
            current = join(current, right, conditions, joinEnum);
        }
        ProjectType project = new ProjectType();
        project.setExpressions(bindings("expressions", entity.getFields().values(), true, null));
        project.setLogicalOp(current);
        return project;
    }

    private static final Map<JoinType, JoinEnum> JOIN_TYPES = Map.of(JoinType.InnerJoin, JoinEnum.INNER,
        JoinType.LeftJoin, JoinEnum.LEFT, JoinType.RightJoin, JoinEnum.RIGHT, JoinType.FullJoin, JoinEnum.FULL);

    /** The AQL join of a join type; a type AQL has no join for (named as the step names it) is refused. */
    private static JoinEnum joinEnum(JoinType joinType, Object named)
    {
        JoinEnum joinEnum = JOIN_TYPES.get(joinType);
        if (joinEnum == null)
        {
            throw new UnsupportedOperationException("No AQL for a " + named + " join");
        }
        return joinEnum;
    }

    private static com.vallalor.loom.aqlFormat.JoinType join(LogicalOpBase left, LogicalOpBase right,
                                                             ConditionsType conditions, JoinEnum joinEnum)
    {
        com.vallalor.loom.aqlFormat.JoinType join = new com.vallalor.loom.aqlFormat.JoinType();
        join.getLogicalOp().add(left);
        join.getLogicalOp().add(right);
        join.setConditions(conditions);
        join.setJoin(joinEnum);
        join.setJoinConstraints(JoinConstraintEnum.NONE);
        return join;
    }

    private static CompiledIdentifierExpression identifier(String name, String collation)
    {
        return new CompiledIdentifierExpression(ImmutableSet.of(name), ImmutableSet.of(),
            ResolvedTypeProvider.create(null), collation, LogicalField.nameToExpression(name));
    }

    private static BindingType binding(String name, String inputName, String collation)
    {
        BindingType binding = new BindingType();
        binding.setName(name);
        binding.setLogicalExp(identifier(inputName, collation));
        return binding;
    }

    private static LogicalOpBase compileCalculatedEntity(CalculatedEntity entity)
    {
        LogicalOpBase input = compileEntity(entity.getUnderlyingEntity());
        if (entity.getFilters() != null)
        {
            for (UserFilter filter : entity.getFilters())
            {
                Predicate predicate = new Predicate();
                predicate.setLogicalExp(filter.getCompiledExpression());
                SelectType select = new SelectType();
                select.setPredicate(predicate);
                select.setLogicalOp(input);
                input = select;
            }
        }
        Aggregation aggregation = entity.getAggregation();
        if (aggregation != null)
        {
            // The rows are grouped by the dimensions and the measures computed per group; the entity's fields are then
            // the aggregate's columns.
            AggregateType aggregate = new AggregateType();
            aggregate.setGroupbys(bindings("groupbys", aggregation.getDimensions(), false, null));
            aggregate.setMeasures(bindings("measures", aggregation.getMeasures(), false, null));
            aggregate.setLogicalOp(input);
            input = aggregate;
        }
        Map<String, LogicalField> inputFields = entity.getUnderlyingEntity().getFields();
        if (aggregation == null)
        {
            input = withTemporaryFields(entity, inputFields, input);
        }
        ListOfBindingsType bindings = bindings("expressions", entity.getFields().values(), aggregation != null,
            inputFields);
        ProjectType project = new ProjectType();
        project.setExpressions(bindings);
        project.setLogicalOp(input);
        return project;
    }

    /**
     * A values-to-columns operator: the rows are grouped by the group-by fields, and each new column aggregates (with
     * the pivot's function) the aggregate column over the rows whose pivot column holds the column's value.
     */
    private static LogicalOpBase compilePivotEntity(PivotEntity entity)
    {
        ValuesToColumnsExpression expression = entity.getExpression();
        ValuesToColumnsType pivot = new ValuesToColumnsType();
        AggregateColumnType aggregateColumn = new AggregateColumnType();
        aggregateColumn.setField(expression.getAggregateColumn());
        pivot.setAggregateColumn(aggregateColumn);
        PivotColumnType pivotColumn = new PivotColumnType();
        pivotColumn.setField(expression.getPivotColumn());
        pivot.setPivotColumn(pivotColumn);
        ListOfFieldValuePair newColumns = new ListOfFieldValuePair();
        for (ValuesToColumnsFieldValuePair column : expression.getNewColumns())
        {
            FieldValuePairType pair = new FieldValuePairType();
            pair.setField(column.getField());
            pair.setDatatype(DataTypeEncodingsEnum.fromValue(column.getDataType()));
            pair.setValue(column.getValue());
            newColumns.getFieldValuePair().add(pair);
        }
        pivot.setNewColumns(newColumns);
        ValuesToColumnsType.Groupbys groupbys = new ValuesToColumnsType.Groupbys();
        groupbys.getField().addAll(expression.getGroupbys());
        pivot.setGroupbys(groupbys);
        pivot.setFunction(expression.getAggFunc());
        pivot.setLogicalOp(compileEntity(entity.getUnderlyingEntity()));
        return pivot;
    }

    /**
     * An unpivot operator: one list of bindings an expression, each binding the new column to the input column it
     * reads (identifier) or to its literal text.
     */
    private static LogicalOpBase compileUnpivotEntity(UnpivotEntity entity)
    {
        UnpivotType unpivot = new UnpivotType();
        for (ColumnToRowExpression expression : entity.getExpressions())
        {
            ListOfBindingsType bindings = new ListOfBindingsType().setKind("expressions");
            for (ColumnToRowBinding columnToRow : expression.getBindings())
            {
                BindingType binding = new BindingType();
                binding.setName(columnToRow.getBoundField());
                binding.setLogicalExp(columnToRow.getBindingType() == ColumnToRowBindingType.IdentifierExpression
                    ? identifier(columnToRow.getBoundValue(), null)
                    : literal(DataTypeEncodingsEnum.STRING, columnToRow.getBoundValue()));
                bindings.getBinding().add(binding);
            }
            unpivot.getExpressions().add(bindings);
        }
        unpivot.setLogicalOp(compileEntity(entity.getUnderlyingEntity()));
        return unpivot;
    }

    /**
     * The input's fields with the remapped field replaced by CASE true WHEN [field] == old THEN new ... ELSE [field]
     * END (ISNULL([field]) for a null old value; each test also requires the remap's conditions, when it has any).
     */
    private static LogicalOpBase compileRemapEntity(RemapEntity entity)
    {
        String fieldName = entity.getFieldName();
        LogicalField field = entity.getFields().get(fieldName);
        DataTypeEncodingsEnum datatype = DataTypeEncodingsEnum.fromValue(field.getDatatype());
        CompiledIdentifierExpression column = identifier(fieldName, field.getCollation());
        List<CompiledExpression> cases = new ArrayList<>();
        cases.add(literal(DataTypeEncodingsEnum.BOOLEAN, "true"));
        for (Map.Entry<String, List<String>> value : entity.getValues().entrySet())
        {
            for (String oldValue : value.getValue())
            {
                CompiledExpression test = oldValue == null ? funcall("ISNULL", column)
                    : funcall("==", column, literal(datatype, oldValue));
                cases.add(entity.getConditions() == null ? test : funcall("&&", entity.getConditions(), test));
                cases.add(literal(datatype, value.getKey()));
            }
        }
        cases.add(column);
        ListOfBindingsType bindings = new ListOfBindingsType().setKind("expressions");
        for (LogicalField output : entity.getFields().values())
        {
            BindingType binding = new BindingType();
            binding.setName(output.getName());
            binding.setLogicalExp(!output.getName().equals(fieldName) ? identifier(output.getName(), output.getCollation())
                : cases.size() == 2 ? column
                : new CompiledCaseExpression(ImmutableSet.of(fieldName), ImmutableSet.of(),
                    ResolvedTypeProvider.create(null), field.getCollation(), cases));
            bindings.getBinding().add(binding);
        }
        ProjectType project = new ProjectType();
        project.setExpressions(bindings);
        project.setLogicalOp(compileEntity(entity.getInputEntity()));
        return project;
    }

    /**
     * The entity's rows as tuples (in schema order, each value as the rows hold it: an AQL literal such as a value
     * filter's "East", or a number; %null% for null); a joined data entity joins its input entity to them on its
     * join columns, with its join type.
     */
    private static LogicalOpBase compileDataEntity(DataEntity entity)
    {
        TuplesType tuples = new TuplesType();
        tuples.setAlias(entity.getName());
        for (LogicalField field : entity.getSchema() != null ? entity.getSchema() : entity.getFields().values())
        {
            tuples.getColumn().add(new TuplesType.Column(field.getName(), field.getDatatype()));
        }
        if (entity.getRows() != null)
        {
            for (List<Object> row : entity.getRows())
            {
                StringJoiner tuple = new StringJoiner(", ");
                for (Object value : row)
                {
                    tuple.add(value == null ? "%null%" : String.valueOf(value));
                }
                tuples.getTuple().add(tuple.toString());
            }
        }
        LogicalOpBase current = tuples;
        if (entity instanceof JoinedDataEntity)
        {
            JoinedDataEntity joined = (JoinedDataEntity) entity;
            JoinEnum joinEnum = joinEnum(JoinType.fromString(joined.getJoinType()), joined.getJoinType());
            ConditionsType conditions = new ConditionsType();
            for (JoinColumnEntry joinColumn : joined.getJoinColumns())
            {
                ConditionType condition = new ConditionType();
                condition.setOp("==");
                condition.getLogicalExp().add(identifier(joinColumn.getLeftHandField(), null));
                condition.getLogicalExp().add(identifier(joinColumn.getRightHandField(), null));
                conditions.getCondition().add(condition);
            }
            current = join(compileEntity(joined.getConnectionEntity()), tuples, conditions, joinEnum);
        }
        ProjectType project = new ProjectType();
        project.setExpressions(bindings("expressions", entity.getFields().values(), true, null));
        project.setLogicalOp(current);
        return project;
    }

    private static CompiledLiteralExpression literal(DataTypeEncodingsEnum datatype, String value)
    {
        return value == null
            ? new CompiledLiteralExpression(ResolvedTypeProvider.create(null), DataTypeEncodingsEnum.UNKNOWN, "%null%")
            : new CompiledLiteralExpression(ResolvedTypeProvider.create(null), datatype, value);
    }

    private static CompiledFuncallExpression funcall(String function, CompiledExpression... arguments)
    {
        return new CompiledFuncallExpression(ImmutableSet.of(), ImmutableSet.of(), ResolvedTypeProvider.create(null),
            null, ImmutableList.copyOf(arguments), function, ShapeTypeEnum.SCALAR);
    }

    /**
     * The input with the temporary fields the entity's calculations read computed beside its fields: calculated
     * fields of a calculation's lookup fields that it depends on and that neither the input nor the entity holds
     * (e.g. the new rows step's null filling reads a temporary value per column).
     */
    private static LogicalOpBase withTemporaryFields(CalculatedEntity entity, Map<String, LogicalField> inputFields,
                                                     LogicalOpBase input)
    {
        Map<String, LogicalField> temporary = new LinkedHashMap<>();
        for (LogicalField field : entity.getFields().values())
        {
            if (field instanceof CalculatedField && ((CalculatedField) field).getLookupFields() != null)
            {
                Set<String> dependencies = ((CalculatedField) field).getCompiledExpression().getFieldDependencies();
                for (LogicalField lookup : ((CalculatedField) field).getLookupFields().values())
                {
                    if (lookup instanceof CalculatedField && dependencies.contains(lookup.getName())
                        && !inputFields.containsKey(lookup.getName()) && !entity.getFields().containsKey(lookup.getName()))
                    {
                        temporary.put(lookup.getName(), lookup);
                    }
                }
            }
        }
        if (temporary.isEmpty())
        {
            return input;
        }
        ListOfBindingsType bindings = bindings("expressions", inputFields.values(), true, null);
        bindings.getBinding().addAll(bindings("expressions", temporary.values(), false, inputFields).getBinding());
        ProjectType project = new ProjectType();
        project.setExpressions(bindings);
        project.setLogicalOp(input);
        return project;
    }

    /**
     * Encodes a string literal for AQL: the text is wrapped in double quotes and inner quotes are
     * doubled, so he"y becomes "he""y". A value that is already an encoded literal (wrapped in
     * quotes, every inner quote doubled) is returned unchanged, so encoding twice is harmless. The null literal
     * %null% (e.g. a string field a union input lacks) stays as it is.
     */
    public static String encodeString(String value)
    {
        if (value == null || value.equals("%null%") || isEncoded(value))
        {
            return value;
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }

    /**
     * One binding a field: a calculated field's expression (a system field's, that of the field it wraps), or the
     * input column it passes through (by its own name when passThrough or when the input already has the field, e.g.
     * a cached table that computed it, else by the mapped field's input name).
     */
    private static ListOfBindingsType bindings(String kind, Iterable<LogicalField> fields, boolean passThrough,
                                               Map<String, LogicalField> inputFields)
    {
        ListOfBindingsType bindings = new ListOfBindingsType().setKind(kind);
        for (LogicalField logicalField : fields)
        {
            BindingType binding = new BindingType();
            binding.setName(logicalField.getName());
            LogicalField computed = logicalField instanceof SystemField
                ? ((SystemField) logicalField).getActualField() : logicalField;
            LogicalField inputField = inputFields == null ? null : inputFields.get(logicalField.getName());
            if (!passThrough && computed instanceof CalculatedField
                && !(inputField == logicalField || logicalField.equals(inputField)))
            {
                binding.setLogicalExp(((CalculatedField) computed).getCompiledExpression());
            }
            else
            {
                String inputName = !passThrough && logicalField instanceof MappedField
                    ? ((MappedField) logicalField).getActualField().getName() : logicalField.getName();
                binding.setLogicalExp(identifier(inputName, logicalField.getCollation()));
            }
            bindings.getBinding().add(binding);
        }
        return bindings;
    }

    private static boolean isEncoded(String value)
    {
        if (value.length() < 2 || value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"')
        {
            return false;
        }
        String inner = value.substring(1, value.length() - 1);
        return inner.replace("\"\"", "").indexOf('"') < 0;
    }
}
