package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * a variable attribute
 * 
 * <p>Java class for Attr-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Attr-CT">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="datatype" use="required" type="{}DataType-ST" />
 *       &lt;attribute name="key" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attr-CT", propOrder = {
    "value"
})
public class AttrCT {

    // Element text content. It is separate from the XML attribute literally named "value", which
    // is stored in variableAttrValue because this field already uses the name. The two must not be
    // merged or renamed so that they collide.
    @XmlValue
    protected String value;
    // Required only in the schema sense. Unmarshalling without schema validation leaves this null
    // when the attribute is missing.
    @XmlAttribute(name = "datatype", required = true)
    protected DataTypeST datatype;
    @XmlAttribute(name = "key", required = true)
    protected String key;
    // Holds the attribute named "value" in XML. getValue() returns the element text, not this
    // field.
    @XmlAttribute(name = "value", required = true)
    protected String variableAttrValue;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the datatype property.
     * 
     * @return
     *     possible object is
     *     {@link DataTypeST }
     *     
     */
    public DataTypeST getDatatype() {
        return datatype;
    }

    /**
     * Sets the value of the datatype property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataTypeST }
     *     
     */
    public void setDatatype(DataTypeST value) {
        this.datatype = value;
    }

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Gets the value of the variableAttrValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVariableAttrValue() {
        return variableAttrValue;
    }

    /**
     * Sets the value of the variableAttrValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVariableAttrValue(String value) {
        this.variableAttrValue = value;
    }

}
