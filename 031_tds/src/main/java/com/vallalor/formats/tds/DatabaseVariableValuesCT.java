package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * values of a database variable
 * 
 * <p>Java class for DatabaseVariable-Values-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DatabaseVariable-Values-CT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="expression" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="op" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="is-range" type="{}Boolean-ST" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatabaseVariable-Values-CT", propOrder = {
    "expression"
})
public class DatabaseVariableValuesCT {

    // The schema asks for at least one expression, but nothing here enforces it; an empty or
    // missing list still yields an empty list from the getter. The element name comes from the
    // field name.
    @XmlElement(required = true)
    protected List<AliasedDataValueCT> expression;
    // The operator is kept as raw text; no set of allowed values is checked here.
    @XmlAttribute(name = "op", required = true)
    protected String op;
    // Boxed so that a missing attribute stays null, distinct from false. Callers that unbox
    // isIsRange() must handle null.
    @XmlAttribute(name = "is-range")
    protected Boolean isRange;

    /**
     * Gets the value of the expression property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the expression property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExpression().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AliasedDataValueCT }
     * 
     * 
     */
    public List<AliasedDataValueCT> getExpression() {
        // Created on first access, so callers never get null; the returned list is live.
        if (expression == null) {
            expression = new ArrayList<>();
        }
        return this.expression;
    }

    /**
     * Gets the value of the op property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOp() {
        return op;
    }

    /**
     * Sets the value of the op property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOp(String value) {
        this.op = value;
    }

    /**
     * Gets the value of the isRange property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsRange() {
        return isRange;
    }

    /**
     * Sets the value of the isRange property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsRange(Boolean value) {
        this.isRange = value;
    }

}
