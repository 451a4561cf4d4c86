package com.elverel.maestro.logicalQuery.xmlSerializer;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.builder.ReferenceExpressionBuilder;
import com.elverel.maestro.logicalQuery.builder.ReferenceOperatorBuilder;
import com.elverel.maestro.logicalQuery.visitor.DepthFirstVisitor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class serializes a subtree rooted at m_root similar to XmlSerializer except 
 * when a reference duplicate is found in startVisit() and endVisit().
 *
 * At those points, instead of the duplicate's subtree, a reference node holding the
 * ref# of the duplicate is serialized. A duplicate LogicalOperator is replaced by a
 * reference operator and a duplicate LogicalExpression by a reference expression.
 * The ref#s used are collected as dependencies.
 * 
 */
public class ReferenceBasedXmlSerializer extends DepthFirstVisitor {
    private XmlFormatter m_xmlFormatter;
    private Element m_root;
    private Map<Element, Integer> m_duplicates;
    /**
     * Holds only refs this serializer writes. A referenced subtree is not entered, so its own refs
     * come from that binding's dependencies.
     */
    private Set<Integer> m_dependencies;
    
    public ReferenceBasedXmlSerializer(Element root, Map<Element, Integer> duplicates) {
        m_duplicates = duplicates;
        m_root = root;
        m_xmlFormatter = new XmlFormatter();
        m_dependencies = new HashSet<>();
    }
    
    public Set<Integer> getDependencies() {
        return m_dependencies;
    }

    public String serialize() {
        traverseInOrder(m_root);
        return m_xmlFormatter.toString();
    }
    
    private Deque<Element> startReference(Element v) {
        // Create the binding-ref
        int ref = m_duplicates.get(v);
        // Add the dependency on v
        m_dependencies.add(ref);
        IXmlSerializable node = null;
        if (v instanceof LogicalOperator) {
            // Create a separate ReferenceOperator object
            node = new ReferenceOperatorBuilder().setReference(ref).build();
        } else if (v instanceof LogicalExpression) {
            node = new ReferenceExpressionBuilder().setReference(ref).build();
        } else {
            // DuplicateMapBuilder numbers only these two types, so any other type means the map
            // came from elsewhere.
            throw new RuntimeException("Duplicate of unexpected type: " + v.getClass().getCanonicalName());
        }
        // Only the start is written and no indent is raised; endReference writes nothing, which
        // keeps the indent balanced.
        node.startXmlSerialization(m_xmlFormatter);

        // Do nothing with the children.
        return new ArrayDeque<>();
    }
    
    private Deque<Element> startNonReference(Element v) {
        v.startXmlSerialization(m_xmlFormatter);
        m_xmlFormatter.increaseIndent();
        return v.children();
    }
    
    @Override
    protected Deque<Element>  startVisit (Element v) {
        // Lookup uses Element equals and hashCode, so any element equal to a duplicate also
        // becomes a reference.
        if (m_duplicates.containsKey(v)) {
            return startReference(v);
        } else {
            return startNonReference(v);
        }
    }
    
    private void endReference(Element v) {
    }
    
    private void endNonReference(Element v) {
        m_xmlFormatter.decreaseIndent();
        v.endXmlSerialization(m_xmlFormatter);
    }
    
    @Override
    protected void endVisit(Element v) {
        // Must make the same choice as startVisit, so only non-reference starts get closed.
        if (m_duplicates.containsKey(v)) {
            endReference(v);
        } else {
            endNonReference(v);
        }
    }
    
}
