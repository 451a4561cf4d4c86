/*
 * Holds a compiled expression made of one function-call expression and a holder of fixed group-by
 * expressions. It is bound to XML with funcallExp written before fixedGroupBys, and read from JSON
 * through a creator constructor. children() gives visitors the function call first, then each
 * group-by expression in list order. Equality and hashing reflect over the fields, inherited ones
 * included, except the two caching fields.
 */
package com.vallalor.loom.aqlFormat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.Visitable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * JSON output carries a minimal-class type id in the "fixedTypeType" property, which lets Jackson
 * pick this class when reading the value back.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FixedType", propOrder = {
    "funcallExp",
    "fixedGroupBys"
})
@JsonTypeInfo(use=JsonTypeInfo.Id.MINIMAL_CLASS, include=JsonTypeInfo.As.PROPERTY, property="fixedTypeType")
public class FixedType extends CompiledExpression {

    @XmlElement(required = true)
    protected FuncallType funcallExp;
    @XmlElement(required = true)
    protected FixedGroupBysType fixedGroupBys;

    // JAXB builds instances with this constructor and then fills the fields.
    public FixedType() {
        super();
    }

    // Jackson matches each JSON property by name. The first four values go to CompiledExpression,
    // and the two expressions are stored as given.
    @JsonCreator
    public FixedType(@JsonProperty("fieldDependencies")Set<String> fieldDependencies, @JsonProperty("fieldOutputs")Set<String> fieldOutputs, @JsonProperty("typeProvider")ExpressionTypeProvider typeProvider, @JsonProperty("collation")String collation, 
            @JsonProperty("funcallExp")FuncallType funcallExp, @JsonProperty("fixedGroupBys")FixedGroupBysType fixedGroupBys) {
        super(fieldDependencies, fieldOutputs, typeProvider, collation);
        this.funcallExp = funcallExp;
        this.fixedGroupBys = fixedGroupBys;
    }

    /**
     * Gets the value of the funcallExp property.
     * 
     * @return
     *     possible object is
     *     {@link FuncallType }
     *     
     */
    public FuncallType getFuncallExp() {
        return funcallExp;
    }

    /**
     * Sets the value of the funcallExp property.
     * 
     * @param value
     *     allowed object is
     *     {@link FuncallType }
     *     
     */
    public void setFuncallExp(FuncallType value) {
        this.funcallExp = value;
    }

    /**
     * Gets the value of the fixedGroupBys property.
     * 
     * @return
     *     possible object is
     *     {@link FixedGroupBysType }
     *     
     */
    public FixedGroupBysType getFixedGroupBys() {
        return fixedGroupBys;
    }

    /**
     * Sets the value of the fixedGroupBys property.
     * 
     * @param value
     *     allowed object is
     *     {@link FixedGroupBysType }
     *     
     */
    public void setFixedGroupBys(FixedGroupBysType value) {
        this.fixedGroupBys = value;
    }
    
    @XmlTransient
    private boolean cacheHashCode = false;
    
    @XmlTransient
    private int hash = 0;

    private void updateHashCode() {
        // Zero means not yet computed, so the reflective hash is taken at most once per
        // cacheHashCode call unless it is itself 0.
        if (hash == 0) {
            hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }
    
    @Override
    public int hashCode() {
        if (cacheHashCode) {
            updateHashCode();
            return hash;
        }
        return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    @Override
    public boolean equals(Object obj) {
        // With caching on, differing hashes return false before the field comparison runs.
        if (cacheHashCode) {
            updateHashCode();
            if (obj == null || this.hash != obj.hashCode()) {
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        // Resetting to 0 forces a recompute from the current fields on next use.
        this.hash = 0;
        this.cacheHashCode = true;
    }

    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> deque = new ArrayDeque<>();
        if (funcallExp != null) {
            deque.add(funcallExp);
        }
        // getLogicalExp creates an empty list when none exists, and null entries are skipped. For
        // example, funcall f with group-bys [g1, null, g2] yields the deque [f, g1, g2].
        for(CompiledExpression cExp : fixedGroupBys.getLogicalExp()) {
            if (cExp != null) {
                deque.add(cExp);
            }
        }
        return deque;
    }
    

}
