/*
 * Holds one literal of a logical expression: its text value, a datatype, and optional precision,
 * scale and charset, filled from XML attributes or by Jackson from JSON. String literals pass
 * through LogicalModelAqlCompiler.encodeString at several points, so what the field holds depends
 * on which path filled it. When turned into an external element it adds no children and hands its
 * datatype and getValue() result to a LiteralExpressionBuilder.
 */
package com.vallalor.loom.aqlFormat;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.LiteralExpressionBuilder;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.backend.LogicalModelAqlCompiler;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Set;
import java.util.Stack;

/**
 * A literal
 * 
 * 
 *             <pre>
 *             value: The string representation of a literal value (will be quoted if necessary).
 *             datatype: The literal's datatype
 *             </pre>
 *          
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LiteralExpType")
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "literalExpTypeType")
public class LiteralExpType extends CompiledExpression
{

    /**
     * For STRING literals set through setValue or setDatatype this holds the encoded form; JAXB
     * field access and the Jackson constructor store the text as given.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;
    @XmlAttribute(name = "datatype", required = true)
    protected DataTypeEncodingsEnum datatype;
    @XmlAttribute(name = "precision")
    protected Integer precision;
    @XmlAttribute(name = "scale")
    protected Integer scale;
    @XmlAttribute(name = "charset")
    protected Integer charset;
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-expression";

    /**
     * JAXB needs this no-argument constructor to create the object before it fills the fields.
     */
    public LiteralExpType()
    {
    }

    /**
     * The first four properties go to the CompiledExpression base and the rest are assigned
     * directly, so no string encoding happens here, unlike in setValue and setDatatype.
     */
    @JsonCreator
    public LiteralExpType(@JsonProperty("fieldDependencies") Set<String> fieldDependencies,
                          @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
                          @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
                          @JsonProperty("collation") String collation,
                          @JsonProperty("value") String value,
                          @JsonProperty("datatype") DataTypeEncodingsEnum datatype,
                          @JsonProperty("precision") Integer precision,
                          @JsonProperty("scale") Integer scale,
                          @JsonProperty("charset") Integer charset)
    {
        super(fieldDependencies, fieldOutputs, typeProvider, collation);

        this.value = value;
        this.datatype = datatype;
        this.precision = precision;
        this.scale = scale;
        this.charset = charset;
    }

    /**
     * Gets the value of the value property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue()
    {
        // For STRING literals the stored field goes through encodeString on each call; getRawValue
        // returns the field unchanged.
        if (this.datatype == DataTypeEncodingsEnum.STRING)
        {
            return LogicalModelAqlCompiler.encodeString(this.value);
        }
        else
        {
            return this.value;
        }
    }

    public String getRawValue()
    {
        return this.value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value)
    {
        // The value is encoded here only if the datatype is already STRING; if the datatype is set
        // afterwards, setDatatype encodes it then, so either call order stores one encoding.
        this.value = value;
        if (this.datatype == DataTypeEncodingsEnum.STRING)
        {
            this.value = LogicalModelAqlCompiler.encodeString(value);
        }
    }

    /**
     * Gets the value of the datatype property.
     * 
     * @return
     *     possible object is
     *     {@link DataTypeEncodingsEnum }
     *     
     */
    public DataTypeEncodingsEnum getDatatype()
    {
        return datatype;
    }

    /**
     * Sets the value of the datatype property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataTypeEncodingsEnum }
     *     
     */
    public void setDatatype(DataTypeEncodingsEnum value)
    {
        this.datatype = value;
        // Null and empty values are left alone; only a non-empty stored value is encoded when the
        // datatype becomes STRING.
        if (this.datatype == DataTypeEncodingsEnum.STRING && this.value != null && !this.value.isEmpty())
        {
            this.value = LogicalModelAqlCompiler.encodeString(this.value);
        }
    }

    /**
     * An absent precision comes back as -1, so callers get an int and must read negative as unset.
     */
    public int getPrecision()
    {
        if (precision == null)
        {
            return -1;
        }

        return precision;
    }

    public void setPrecision(Integer precision)
    {
        this.precision = precision;
    }

    /**
     * An absent scale uses the same -1 convention.
     */
    public int getScale()
    {
        if (scale == null)
        {
            return -1;
        }

        return scale;
    }

    public void setScale(Integer scale)
    {
        this.scale = scale;
    }

    /**
     * Unlike precision and scale, an absent charset comes back as null.
     */
    public Integer getCharset()
    {
        return charset;
    }

    public void setCharset(Integer value)
    {
        this.charset = value;
    }


    // A leaf: strings are written encoded, as getValue gives them.
    @Override
    public Element createExternalRepresentation(Stack<Element> children)
    {
        // The children stack is never read, so a literal pops nothing that its parent's builder
        // expects.
        return new LiteralExpressionBuilder(datatype, getValue()).build();
    }
}
