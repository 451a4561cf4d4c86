/*
 * Describes a function call as a compiled expression: a function name, an optional shape and an
 * ordered list of argument expressions. It can be read from XML by JAXB and from JSON by Jackson,
 * which records the concrete class in a funcallTypeType property. JAXB works through the
 * no-argument constructor and the fields. Jackson calls the annotated constructor, which passes
 * the shared expression properties to the base class and fills the three fields declared here. An
 * argument may itself be a function call, so calls can nest.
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
 * A function call over its argument expressions, with its function name and shape.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FuncallType", propOrder = {
    "logicalExp"
})
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "funcallTypeType")
public class FuncallType extends CompiledExpression
{
    // Each argument is tagged with one of these six element names according to its class.
    @XmlElements({
        @XmlElement(name = "funcallExp", type = FuncallType.class),
        @XmlElement(name = "identifierExp", type = IdentifierType.class),
        @XmlElement(name = "lookupExp", type = LookupExpType.class),
        @XmlElement(name = "literalExp", type = LiteralExpType.class),
        @XmlElement(name = "overExp", type = OverExpType.class),
        @XmlElement(name = "caseExp", type = CaseExpType.class)
    })
    protected List<CompiledExpression> logicalExp;
    @XmlAttribute(name = "function", required = true)
    protected String function;
    // This attribute is optional; when it is absent the field stays null and getShape() returns
    // null.
    @XmlAttribute(name = "shape")
    protected ShapeTypeEnum shape;
    // This is a constant with the same text as in the other expression classes here, and it is not
    // set per instance.
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-expression";

    // Leaves all fields declared here null until they are set through the setters or by reading.
    public FuncallType()
    {
    }

    @JsonCreator
    public FuncallType(@JsonProperty("fieldDependencies") Set<String> fieldDependencies,
                       @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
                       @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
                       @JsonProperty("collation") String collation,
                       @JsonProperty("logicalExp") List<CompiledExpression> logicalExp,
                       @JsonProperty("function") String function,
                       @JsonProperty("shape") ShapeTypeEnum shape)
    {
        // The first four arguments go to the base-class constructor; only the last three are
        // stored in this class.
        super(fieldDependencies, fieldOutputs, typeProvider, collation);
        // The list is copied, so later changes to the caller's list (or an immutable one) do not
        // matter.
        this.logicalExp = logicalExp == null ? null : new ArrayList<>(logicalExp);
        // Function name and shape are kept as given. A JSON document without them therefore leaves
        // them null, even though the XML form requires a function.
        this.function = function;
        this.shape = shape;
    }

    public List<CompiledExpression> getLogicalExp()
    {
        // Never null: the list is created on first read, and the returned list is live.
        if (logicalExp == null)
        {
            logicalExp = new ArrayList<CompiledExpression>();
        }
        return this.logicalExp;
    }

    public String getFunction()
    {
        return function;
    }

    public void setFunction(String value)
    {
        this.function = value;
    }

    public ShapeTypeEnum getShape()
    {
        return shape;
    }

    public void setShape(ShapeTypeEnum value)
    {
        this.shape = value;
    }
}
