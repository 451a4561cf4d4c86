package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SetFunction-BoundsTuple-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SetFunction-BoundsTuple-CT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="tuple"/>
 *       &lt;/sequence>
 *       &lt;attribute name="indep-dim" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SetFunction-BoundsTuple-CT", propOrder = {
    "tuple"
})
public class SetFunctionBoundsTupleCT {

    // With field access, JAXB binds these fields directly and bypasses the setters. The schema
    // marks both as required, yet a new instance holds null in each until it is set or
    // unmarshalled.
    @XmlElement(required = true)
    protected TupleListCT.Tuple tuple;
    // Binds the "indep-dim" attribute. The field name differs from it, so the explicit name must
    // stay when the field is renamed.
    @XmlAttribute(name = "indep-dim", required = true)
    protected String indepDim;

    /**
     * Gets the value of the tuple property.
     * 
     * @return
     *     possible object is
     *     {@link TupleListCT.Tuple }
     *     
     */
    public TupleListCT.Tuple getTuple() {
        return tuple;
    }

    /**
     * Sets the value of the tuple property.
     * 
     * @param value
     *     allowed object is
     *     {@link TupleListCT.Tuple }
     *     
     */
    public void setTuple(TupleListCT.Tuple value) {
        this.tuple = value;
    }

    /**
     * Gets the value of the indepDim property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndepDim() {
        return indepDim;
    }

    /**
     * Sets the value of the indepDim property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndepDim(String value) {
        // No check is made: null or any string is stored as given.
        this.indepDim = value;
    }

}
