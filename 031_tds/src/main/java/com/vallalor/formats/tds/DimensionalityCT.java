package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * List of hierarchical dimensions.
 *             
 * 
 * <p>Java class for Dimensionality-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Dimensionality-CT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="hierarchy" maxOccurs="unbounded" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                 &lt;attribute name="level-flags" type="{http://www.w3.org/2001/XMLSchema}string" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Dimensionality-CT", propOrder = {
    "hierarchy"
})
public class DimensionalityCT {

    // No annotation: with FIELD access JAXB maps this field as repeated child elements named after
    // it. Renaming the field therefore changes the XML element name. The list may be empty, and
    // entries keep document order.
    protected List<DimensionalityCT.Hierarchy> hierarchy;

    /**
     * Gets the value of the hierarchy property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hierarchy property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHierarchy().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DimensionalityCT.Hierarchy }
     * 
     * 
     */
    public List<DimensionalityCT.Hierarchy> getHierarchy() {
        // Created on first access, so callers never get null. An empty list marshals to no
        // hierarchy elements, and changes to the returned list are marshalled.
        if (hierarchy == null) {
            hierarchy = new ArrayList<>();
        }
        return this.hierarchy;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="level-flags" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Hierarchy {

        /**
         * Required only in the schema sense. Unmarshalling without validation leaves this null
         * when the attribute is missing.
         */
        @XmlAttribute(name = "name", required = true)
        protected String name;
        /**
         * Optional; null when absent. The flags are kept as one uninterpreted string and are
         * neither split nor parsed here.
         */
        @XmlAttribute(name = "level-flags")
        protected String levelFlags;

        /**
         * Gets the value of the name property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the levelFlags property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLevelFlags() {
            return levelFlags;
        }

        /**
         * Sets the value of the levelFlags property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLevelFlags(String value) {
            this.levelFlags = value;
        }

    }

}
