package com.vallalor.loom.aqlFormat;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.FieldValuePairBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldValuePairType", propOrder = {
    "field"
})
public class FieldValuePairType implements Visitable, ExternallyRepresentable {

    @XmlElement(required = true)
    protected String field;
    @XmlAttribute(name = "datatype", required = true)
    protected DataTypeEncodingsEnum datatype;
    @XmlAttribute(name = "value", required = true)
    protected String value;

    /**
     * Gets the value of the field property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the value of the field property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setField(String value) {
        this.field = value;
    }

    /**
     * Gets the value of the datatype property.
     * 
     * @return
     *     possible object is
     *     {@link DataTypeEncodingsEnum }
     *     
     */
    public DataTypeEncodingsEnum getDatatype() {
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
    public void setDatatype(DataTypeEncodingsEnum value) {
        this.datatype = value;
    }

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
    
    @XmlTransient
    private boolean cacheHashCode = false;
    
    @XmlTransient
    private int hash = 0;

    // A hash of 0 also means "not yet computed", so an object whose reflective hash really is 0
    // recomputes it on every call.
    private void updateHashCode() {
        if (hash == 0) {
            hash = HashCodeBuilder.reflectionHashCode(this, "cacheHashCode", "hash");
        }
    }
    
    @Override
    public int hashCode() {
        // With caching on, the hash is computed once after cacheHashCode; setter calls made later
        // are not seen until cacheHashCode is called again.
        if (cacheHashCode) {
            updateHashCode();
            return hash;
        }
        return HashCodeBuilder.reflectionHashCode(this, "cacheHashCode", "hash");
    }

    @Override
    public boolean equals(Object obj) {
        // When caching, a differing hashCode from obj rules out equality without the reflective
        // comparison.
        if (cacheHashCode) {
            updateHashCode();
            if (obj == null || this.hash != obj.hashCode()) {
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "cacheHashCode", "hash");
    }

    @Override
    public void cacheHashCode() {
        this.hash = 0;
        this.cacheHashCode = true;
    }

    @Override
    public Deque<Visitable> children() {
        return new ArrayDeque<>();
    }
    
    // The children stack is left untouched because children() reports none.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        FieldValuePairBuilder builder = new FieldValuePairBuilder();
        builder.setField(this.getField());
        builder.setValue(this.getValue());
        // datatype must be set, since value() is called on it directly.
        builder.setDatatype(this.getDatatype().value());
        return builder.build();
    }

}
