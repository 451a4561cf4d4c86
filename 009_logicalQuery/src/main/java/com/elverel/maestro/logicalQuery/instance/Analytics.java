/*
 * Models an analytics step in a logical query tree, pairing a list of bindings with the input
 * operator they apply to. children() exposes both, and the start and end methods write the
 * analyticOp tags that enclose output produced between them.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

public class Analytics extends LogicalOperator {
    private final ListOfBindings m_bindings;
    private final LogicalOperator m_logicalOp;
    
    
    public Analytics(int complexity, ListOfBindings bindings, LogicalOperator logicalOp) {
        super(complexity);
        m_bindings = bindings;
        m_logicalOp = logicalOp;
    }
    
    @Override
    public Deque<Element> children()
    {
        // Bindings come before the input operator. Null fields are skipped because ArrayDeque
        // refuses nulls, so an Analytics with neither field returns an empty deque.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_bindings != null) {
            result.add(m_bindings);
        }
        if (m_logicalOp != null) {
            result.add(m_logicalOp);
        }
        return result;
    }

    @Override
    public void startXmlSerialization(XmlFormatter formatter) {
        formatter.append("<analyticOp class=\"logical-operator\">");
    }

    @Override
    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</analyticOp>");
    }
}
