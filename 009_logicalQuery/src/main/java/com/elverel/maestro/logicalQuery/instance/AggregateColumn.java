/*
 * Writes one aggregated column as an aggregateColumn element wrapping a field element, with the
 * escaped field text as its content.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

public class AggregateColumn extends Element {
    private final String m_field;
    
    public AggregateColumn(int complexity, String field) {
        super(complexity);
        m_field = field;
    }

    /**
     * Leaves both elements open and the indent raised twice. endXmlSerialization must follow,
     * lowering the indent twice and closing field before aggregateColumn so the nesting stays
     * balanced.
     */
    public void startXmlSerialization(XmlFormatter formatter) {
        formatter.append("<aggregateColumn>");
        formatter.increaseIndent();
        formatter.append("<field>");
        formatter.increaseIndent();
        // Escaped because the field text becomes element content.
        String parameter = formatter.escapeString(m_field);
        formatter.append(parameter);
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.decreaseIndent();
        formatter.append("</field>");
        formatter.decreaseIndent();
        formatter.append("</aggregateColumn>");
    }
}
