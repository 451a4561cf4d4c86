package com.vallalor.loom.lang.backend;

import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.aqlFormat.AggregateType;
import com.vallalor.loom.aqlFormat.BindingType;
import com.vallalor.loom.aqlFormat.ConditionType;
import com.vallalor.loom.aqlFormat.ConditionsType;
import com.vallalor.loom.aqlFormat.Fields;
import com.vallalor.loom.aqlFormat.ListOfBindingsType;
import com.vallalor.loom.aqlFormat.LogicalOpBase;
import com.vallalor.loom.aqlFormat.LogicalQueryType;
import com.vallalor.loom.aqlFormat.Predicate;
import com.vallalor.loom.aqlFormat.ProjectType;
import com.vallalor.loom.aqlFormat.QueryConverter;
import com.vallalor.loom.aqlFormat.RelateType;
import com.vallalor.loom.aqlFormat.SelectType;
import com.vallalor.loom.aqlFormat.SelectsType;
import com.vallalor.loom.aqlFormat.UnionType;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;
import com.vallalor.loom.lang.api.logicalmodel.Aggregation;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.Join;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MappedField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.Relationship;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.QueryRelation;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.elverel.maestro.logicalQuery.instance.JoinConstraintEnum;
import com.elverel.maestro.logicalQuery.instance.JoinEnum;
import com.elverel.maestro.logicalQuery.xmlSerializer.LogicalQueryXmlSerializer;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import javax.xml.namespace.QName;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;


/**
 * Writes a logical model as AQL, the logical query the data engine runs: an entity's fields are selected from the
 * operators its entities compile to (a physical entity reads its relation, a calculated entity filters and computes
 * its fields over its input, a joined entity joins its inputs, a union entity unions its inputs).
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
            JoinEnum joinEnum = JOIN_TYPES.get(join.getJoinType());
            if (joinEnum == null)
            {
                throw new UnsupportedOperationException("No AQL for a " + join.getJoinType() + " join");
            }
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
            com.vallalor.loom.aqlFormat.JoinType aqlJoin = new com.vallalor.loom.aqlFormat.JoinType();
            aqlJoin.getLogicalOp().add(current);
            aqlJoin.getLogicalOp().add(right);
            aqlJoin.setConditions(conditions);
            aqlJoin.setJoin(joinEnum);
            aqlJoin.setJoinConstraints(JoinConstraintEnum.NONE);
            current = aqlJoin;
        }
        ProjectType project = new ProjectType();
        project.setExpressions(bindings("expressions", entity.getFields().values(), true));
        project.setLogicalOp(current);
        return project;
    }

    private static final Map<JoinType, JoinEnum> JOIN_TYPES = Map.of(JoinType.InnerJoin, JoinEnum.INNER,
        JoinType.LeftJoin, JoinEnum.LEFT, JoinType.RightJoin, JoinEnum.RIGHT, JoinType.FullJoin, JoinEnum.FULL);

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
            aggregate.setGroupbys(bindings("groupbys", aggregation.getDimensions(), false));
            aggregate.setMeasures(bindings("measures", aggregation.getMeasures(), false));
            aggregate.setLogicalOp(input);
            input = aggregate;
        }
        ListOfBindingsType bindings = bindings("expressions", entity.getFields().values(), aggregation != null);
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
     * One binding a field: a calculated field's expression, or the input column it passes through (by its own name
     * when passThrough, else by the mapped field's input name).
     */
    private static ListOfBindingsType bindings(String kind, Iterable<LogicalField> fields, boolean passThrough)
    {
        ListOfBindingsType bindings = new ListOfBindingsType().setKind(kind);
        for (LogicalField logicalField : fields)
        {
            BindingType binding = new BindingType();
            binding.setName(logicalField.getName());
            if (!passThrough && logicalField instanceof CalculatedField)
            {
                binding.setLogicalExp(((CalculatedField) logicalField).getCompiledExpression());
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
