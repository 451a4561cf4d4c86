package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.PartitionBysBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>Java class for PartitionBysType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PartitionBysType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence maxOccurs="unbounded">
 *         &lt;choice>
 *           &lt;element name="funcallExp" type="{com.elverel.loom.aqlFormat}FuncallType"/>
 *           &lt;element name="identifierExp" type="{com.elverel.loom.aqlFormat}IdentifierType"/>
 *           &lt;element name="lookupExp" type="{com.elverel.loom.aqlFormat}LookupExpType"/>
 *           &lt;element name="literalExp" type="{com.elverel.loom.aqlFormat}LiteralExpType"/>
 *           &lt;element name="overExp" type="{com.elverel.loom.aqlFormat}OverExpType"/>
 *           &lt;element name="caseExp" type="{com.elverel.loom.aqlFormat}CaseExpType"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartitionBysType", propOrder = {
    "logicalExp"
})
public class PartitionBysType
    implements Visitable, ExternallyRepresentable
{

    // Holds one or more expressions in schema order. Each element name maps to one expression
    // subclass.
    @XmlElements({
        @XmlElement(name = "funcallExp", type = FuncallType.class),
        @XmlElement(name = "identifierExp", type = IdentifierType.class),
        @XmlElement(name = "lookupExp", type = LookupExpType.class),
        @XmlElement(name = "literalExp", type = LiteralExpType.class),
        @XmlElement(name = "overExp", type = OverExpType.class),
        @XmlElement(name = "caseExp", type = CaseExpType.class)
    })
    protected List<CompiledExpression> logicalExp;

    /**
     * Gets the value of the logicalExp property.
     * 
     * &lt;p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a &lt;CODE>set&lt;/CODE> method for the logicalExp property.
     * 
     * &lt;p>
     * For example, to add a new item, do as follows:
     * &lt;pre>
     *    getLogicalExp().add(newItem);
     * &lt;/pre>
     * 
     * 
     * &lt;p>
     * Objects of the following type(s) are allowed in the list
     * {@link FuncallType }
     * {@link IdentifierType }
     * {@link LookupExpType }
     * {@link LiteralExpType }
     * {@link OverExpType }
     * {@link CaseExpType }
     * 
     * 
     */
    public List<CompiledExpression> getLogicalExp() {
        // Lazily creates the list, so this getter never returns null. The returned list is live,
        // not a copy.
        if (logicalExp == null) {
            logicalExp = new ArrayList<CompiledExpression>();
        }
        return this.logicalExp;
    }
    
    // Caching is off until cacheHashCode() is called. While it is off, every hash is computed
    // fresh from the list contents.
    @XmlTransient
    private boolean cacheHashCode=false;
    // A computed hash of zero cannot be told apart from "not computed", so that case is recomputed
    // on each call.
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    @Override
    public int hashCode() {
        if(cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override 
    public boolean equals (final Object obj) {
        if(cacheHashCode) {
            updateHashCode();
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    // Null entries are skipped. createExternalRepresentation skips the same entries so its pop
    // count matches.
    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if(logicalExp!=null) {
            for (Visitable v : logicalExp) {
                if (v!=null)
                    children.add(v);
            }
        }
        return children;
    }

    // Pops once per non-null expression, so a list of [a, null, b] takes two elements. Pops return
    // the most recently pushed element first, so the builder's lists are reversed afterwards. The
    // getter call creates an empty list if none exists.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        PartitionBysBuilder bldr = new PartitionBysBuilder();
        for (Visitable v: getLogicalExp()) {
            if (v!=null) {
                bldr.addChild(children.pop());
            }
        }
        bldr.reverseLists();
        return bldr.build();
    }

}
