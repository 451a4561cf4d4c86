/*
 * Models a dictionary operator that pairs a list of dictionary bindings with an input element.
 * children() returns them in a fixed order, and the serialization pair writes dictionaryOp tags
 * around the output produced between the calls.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

public class Dictionary extends LogicalOperator {
    private final ListOfDictionaryBindings m_dictionaryBindings;
    /**
     * Typed as Element rather than LogicalOperator, so the input may be any element kind.
     */
    private final Element m_logicalOp;
    
    public Dictionary(int complexity, ListOfDictionaryBindings dictionaryBindings, Element logicalOp) {
        super(complexity);
        m_dictionaryBindings = dictionaryBindings;
        m_logicalOp = logicalOp;
    }
    
    /**
     * Children are returned in the following order:
     *  m_dictionaryBindings
     *  m_logicalOp
     */
    public Deque<Element> children()
    {
        // Null fields are skipped to keep ArrayDeque from throwing, so a dictionary with no
        // bindings still reports its input as the only child.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_dictionaryBindings != null) {
            result.add(m_dictionaryBindings);
        }
        if (m_logicalOp != null) {
            result.add(m_logicalOp);
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        // Unlike the other operator tags in this package, this one carries no class attribute.
        formatter.append("<dictionaryOp>");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</dictionaryOp>");
    }
}
