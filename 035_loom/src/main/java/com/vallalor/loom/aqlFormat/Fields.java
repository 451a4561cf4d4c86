package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.FieldsBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fields", propOrder = {
    "field"
})
public class Fields implements Visitable, ExternallyRepresentable {

    protected List<String> field;

    /**
     * Gets the value of the field property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getField().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getField() {
        // A null list, including one passed to setField, is replaced here with an empty list, so
        // this never returns null.
        if (field == null) {
            field = new ArrayList<String>();
        }
        return this.field;
    }

    public void setField(List<String> newList) {
        this.field = newList;
    }
    
    @XmlTransient
    private boolean cacheHashCode = false;
    
    @XmlTransient
    private int hash = 0;

    private void updateHashCode() {
        if (hash == 0) {
            hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }
    
    @Override
    public int hashCode() {
        // With caching on, the hash is computed once after cacheHashCode; list changes made later
        // are not seen until cacheHashCode is called again.
        if (cacheHashCode) {
            updateHashCode();
            return hash;
        }
        return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    @Override
    public boolean equals(Object obj) {
        if (cacheHashCode && obj != null) {
            updateHashCode();
            if (this.hash != obj.hashCode()) {
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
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
    
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        FieldsBuilder builder = new FieldsBuilder();
        // Names are added in list order; duplicates and empty strings are passed on as they are.
        for(String field : getField()) {
            builder.addField(field);
        }
        return builder.build();
    }

}
