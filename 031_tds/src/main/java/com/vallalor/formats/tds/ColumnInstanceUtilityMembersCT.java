package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw values of utility levels from underlying table.
 *         
 * 
 * <p>Java class for ColumnInstance-UtilityMembers-CT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ColumnInstance-UtilityMembers-CT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="utility-member">
 *           &lt;complexType>
 *             &lt;simpleContent>
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *                 &lt;attribute name="level" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                 &lt;attribute name="member" type="{http://www.w3.org/2001/XMLSchema}string" />
 *               &lt;/extension>
 *             &lt;/simpleContent>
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
@XmlType(name = "ColumnInstance-UtilityMembers-CT", propOrder = {
    "utilityMember"
})
public class ColumnInstanceUtilityMembersCT {

    // A single element, not a list: the schema sequence uses the default occurrence of one.
    // Required only in the schema; without validation a missing element leaves this null.
    @XmlElement(name = "utility-member", required = true)
    protected ColumnInstanceUtilityMembersCT.UtilityMember utilityMember;

    /**
     * Gets the value of the utilityMember property.
     * 
     * @return
     *     possible object is
     *     {@link ColumnInstanceUtilityMembersCT.UtilityMember }
     *     
     */
    public ColumnInstanceUtilityMembersCT.UtilityMember getUtilityMember() {
        return utilityMember;
    }

    /**
     * Sets the value of the utilityMember property.
     * 
     * @param value
     *     allowed object is
     *     {@link ColumnInstanceUtilityMembersCT.UtilityMember }
     *     
     */
    public void setUtilityMember(ColumnInstanceUtilityMembersCT.UtilityMember value) {
        this.utilityMember = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="level" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="member" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class UtilityMember {

        /**
         * Optional attribute; null when absent in the XML.
         */
        @XmlAttribute(name = "level")
        protected String level;
        /**
         * List-typed attribute. JAXB writes all entries into one attribute separated by spaces and
         * splits on whitespace when reading. An entry containing a space therefore comes back as
         * several entries, and order is kept as written.
         */
        @XmlAttribute(name = "member")
        protected List<String> member;

        /**
         * Gets the value of the level property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLevel() {
            return level;
        }

        /**
         * Sets the value of the level property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLevel(String value) {
            this.level = value;
        }

        /**
         * Gets the value of the member property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the member property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMember().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getMember() {
            // Created on first access so callers never see null. Changes to the returned list are
            // marshalled with this object.
            if (member == null) {
                member = new ArrayList<>();
            }
            return this.member;
        }

    }

}
