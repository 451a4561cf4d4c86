package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for Statistic-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Statistic-CT">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="aggregation" use="required" type="AggType-ST" />
 *       &lt;attribute name="datatype" use="required" type="DataType-ST" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Statistic-CT", propOrder = {
    "value"
})
public class StatisticCT {

    // @XmlValue binds the element's text content, which is why propOrder lists only value; the
    // attributes take no part in element order. The text is kept as a raw string and is not
    // checked against datatype.
    @XmlValue
    protected String value;
    // The schema requires both attributes, but nothing here enforces that. A new instance holds
    // null in each until it is set or unmarshalled.
    @XmlAttribute(name = "aggregation", required = true)
    protected AggTypeST aggregation;
    @XmlAttribute(name = "datatype", required = true)
    protected DataTypeST datatype;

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
        // No trimming or validation is done; the string is stored and written back exactly as
        // given.
        this.value = value;
    }

    /**
     * Gets the value of the aggregation property.
     * 
     * @return
     *     possible object is
     *     {@link AggTypeST }
     *     
     */
    public AggTypeST getAggregation() {
        return aggregation;
    }

    /**
     * Sets the value of the aggregation property.
     * 
     * @param value
     *     allowed object is
     *     {@link AggTypeST }
     *     
     */
    public void setAggregation(AggTypeST value) {
        this.aggregation = value;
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

}
