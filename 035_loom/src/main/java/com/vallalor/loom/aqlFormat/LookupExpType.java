/*
 * Describes a lookup expression: a logical operator supplying rows, index expressions, an optional
 * schema, an output value, an optional default value and a domain. It is a compiled expression
 * that can be read from XML by JAXB or from JSON by Jackson, which records the concrete class in a
 * lookupExpTypeType property. JAXB uses the no-argument constructor and fills the fields directly.
 * Jackson calls the annotated constructor, which sends the four shared expression properties to
 * the base class and stores the rest here.
 */
package com.vallalor.loom.aqlFormat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A lookup of a value in the rows of a logical operator, by index expressions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupExpType", propOrder = {
    "logicalOp",
    "indices",
    "schema",
    "outputValue",
    "defaultValue"
})
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "lookupExpTypeType")
public class LookupExpType extends CompiledExpression
{
    // At most one operator is held, written under whichever of these thirteen element names
    // matches its class.
    @XmlElements({
        @XmlElement(name = "tuplesOp", type = TuplesType.class),
        @XmlElement(name = "relationOp", type = RelateType.class),
        @XmlElement(name = "selectOp", type = SelectType.class),
        @XmlElement(name = "projectOp", type = ProjectType.class),
        @XmlElement(name = "unpivotOp", type = UnpivotType.class),
        @XmlElement(name = "aggregateOp", type = AggregateType.class),
        @XmlElement(name = "analyticOp", type = AnalyticsType.class),
        @XmlElement(name = "orderOp", type = OrderType.class),
        @XmlElement(name = "topnOp", type = TopNType.class),
        @XmlElement(name = "joinOp", type = JoinType.class),
        @XmlElement(name = "unionOp", type = UnionType.class),
        @XmlElement(name = "domainOp", type = DomainType.class),
        @XmlElement(name = "valuesToColumnsOp", type = ValuesToColumnsType.class)
    })
    protected LogicalOpBase logicalOp;
    // Indices and outputValue are required in XML, while schema and defaultValue may be absent and
    // then stay null. propOrder fixes the element order as operator, indices, schema, output
    // value, default value.
    @XmlElement(required = true)
    protected Indices indices;
    protected Schema schema;
    @XmlElement(required = true)
    protected OutputValue outputValue;
    protected DefaultValue defaultValue;
    // This attribute is required in XML, but nothing here checks it, so a value built through the
    // setters or the JSON constructor can still be null.
    @XmlAttribute(name = "domain", required = true)
    protected ExpDomainTypeEnum domain;
    // This is a constant with the same text as the other expression classes here, and it is not
    // set per instance.
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-expression";

    // All fields stay null until set, and these getters then return null rather than empty
    // objects, unlike the list getters of the other types.
    public LookupExpType()
    {
    }

    @JsonCreator
    public LookupExpType(@JsonProperty("fieldDependencies") Set<String> fieldDependencies,
                         @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
                         @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
                         @JsonProperty("collation") String collation,
                         @JsonProperty("logicalOp") LogicalOpBase logicalOp,
                         @JsonProperty("indices") Indices indices,
                         @JsonProperty("schema") Schema schema,
                         @JsonProperty("outputValue") OutputValue outputValue,
                         @JsonProperty("defaultValue") DefaultValue defaultValue,
                         @JsonProperty("domain") ExpDomainTypeEnum domain)
    {
        super(fieldDependencies, fieldOutputs, typeProvider, collation);
        // The parts are stored by reference, not copied, so the caller's objects and this
        // expression share any later changes.
        this.logicalOp = logicalOp;
        this.indices = indices;
        this.schema = schema;
        this.outputValue = outputValue;
        this.defaultValue = defaultValue;
        this.domain = domain;
    }

    public LogicalOpBase getLogicalOp()
    {
        return logicalOp;
    }

    public void setLogicalOp(LogicalOpBase value)
    {
        this.logicalOp = value;
    }

    public Indices getIndices()
    {
        return indices;
    }

    public void setIndices(Indices value)
    {
        this.indices = value;
    }

    public Schema getSchema()
    {
        return schema;
    }

    public void setSchema(Schema value)
    {
        this.schema = value;
    }

    public OutputValue getOutputValue()
    {
        return outputValue;
    }

    public void setOutputValue(OutputValue value)
    {
        this.outputValue = value;
    }

    public DefaultValue getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(DefaultValue value)
    {
        this.defaultValue = value;
    }

    public ExpDomainTypeEnum getDomain()
    {
        return domain;
    }

    public void setDomain(ExpDomainTypeEnum value)
    {
        this.domain = value;
    }
}
