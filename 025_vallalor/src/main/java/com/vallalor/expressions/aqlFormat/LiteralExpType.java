/*
 * Models a literal as two attributes: the value as text and its data type. The nested adapter
 * converts the data type enum to and from its attribute text when the node is read or written.
 */
package com.vallalor.expressions.aqlFormat;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import com.vallalor.expressions.lang.expressions.api.ExpressionTypeProvider;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A literal value with its data type ("integer", "real", "string", ...).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LiteralExpType")
public class LiteralExpType extends CompiledExpression {

    /**
     * Always kept as text, whatever the data type; an integer literal 42 holds "42" with datatype
     * integer.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;
    /**
     * The adapter maps the attribute text to the enum when reading and back to text when writing.
     */
    @XmlAttribute(name = "datatype", required = true)
    @XmlJavaTypeAdapter(DataTypeAdapter.class)
    protected DataTypeEncodingsEnum datatype;

    /**
     * JAXB needs a no-argument constructor to create the node while unmarshalling.
     */
    public LiteralExpType() {
        super();
    }

    /**
     * For building a literal in code; the type provider goes to CompiledExpression, and the value
     * and data type are set directly.
     */
    public LiteralExpType(ExpressionTypeProvider typeProvider, DataTypeEncodingsEnum datatype, String value) {
        super(typeProvider);
        this.datatype = datatype;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public DataTypeEncodingsEnum getDatatype() {
        return datatype;
    }

    public void setDatatype(DataTypeEncodingsEnum value) {
        this.datatype = value;
    }

    /**
     * Writes the data type as its value ("integer", ...).
     */
    public static class DataTypeAdapter extends XmlAdapter<String, DataTypeEncodingsEnum> {
        @Override
        public DataTypeEncodingsEnum unmarshal(String v) {
            // A missing attribute stays null; any other text is handed to fromValue.
            return v == null ? null : DataTypeEncodingsEnum.fromValue(v);
        }

        @Override
        public String marshal(DataTypeEncodingsEnum v) {
            // A null datatype gives null, so no datatype attribute text is produced for it.
            return v == null ? null : v.value();
        }
    }
}
