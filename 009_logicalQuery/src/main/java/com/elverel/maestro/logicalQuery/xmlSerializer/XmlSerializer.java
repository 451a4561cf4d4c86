package com.elverel.maestro.logicalQuery.xmlSerializer;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.visitor.DepthFirstVisitor;

import java.util.Deque;

/**
 *
 * This class is a depth first XML visitor that serializes every Element it visits.
 * If an Element is not XML serializable a RuntimeException is thrown.
 * 
 * A typical example looks like :
 * <constant>
 *  <type> integer </type>
 *  <value> 10 </value>
 * </constant>
 *
 * 
 */
public class XmlSerializer extends DepthFirstVisitor {
    private final XmlFormatter m_formatter;
    /**
     * The whole subtree is written in full; duplicates are not replaced.
     */
    private final Element m_root;
    
    /**
     * Constructor.
     * 
     * Creates the serializer with the given Element as the root of the subtree visited.
     * 
     * @param root
     *      the Element at the root of the subtree rooted.
     */
    public XmlSerializer(Element root) {
        m_formatter = new XmlFormatter();
        m_root = root;
    }
    
    /**
     * Serializes the given tree to XML.
     *
     * @return 
     *    based on the given tree traversed return the XML string.
     */
    public String serialize() {
        // Each call appends to the same formatter.
        traverseInOrder(m_root);
        return m_formatter.toString();
    }
    
    /**
     *  If the Element being visited is XmlSerializable then 
     *  serialize the preamble and return all its children.
     *  
     * @param v 
     *   the Element being visited.
     * @return
     *   a Deque list of Elements of the children of the Element being visited
     */
    @Override
    protected Deque<Element> startVisit(Element v) {
        // A rejected element ends the traversal; traverseInOrder logs the exception and rethrows
        // it wrapped again.
        if (v instanceof IXmlSerializable) {
            v.startXmlSerialization(m_formatter);
            // Raised after the start tag so children sit one level deeper; endVisit lowers it
            // before the end tag.
            m_formatter.increaseIndent();
            // The traversal drains the deque returned here.
            return v.children();
        } else {
            throw new RuntimeException("Serializing class " + v.getClass().getCanonicalName() + " that is not serializable.");
        }
    }
    
    /**
     * Upon completion of visiting an Element, its postamble will be printed. 
     * If the Element is not XmlSerializable a RuntimeException will be thrown.
     *
     * @param v
     *   the Element being visited.     
     */
    @Override
    protected void endVisit(Element v) {
        if (v instanceof IXmlSerializable) {
            m_formatter.decreaseIndent();
            v.endXmlSerialization(m_formatter);            
        } else {
            throw new RuntimeException("End serialization on class " 
                + v.getClass().getCanonicalName() + " that is not serializable.");
        }
    }
}
