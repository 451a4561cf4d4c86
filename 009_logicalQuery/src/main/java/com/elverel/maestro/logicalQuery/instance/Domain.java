/*
 * Models a domain operator that wraps one input operator and records a domain kind. children()
 * exposes the input, and the start and end methods write domainOp tags with the kind in a type
 * attribute.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

public class Domain extends LogicalOperator {
    private final LogicalOperator m_logicalOp;
    private final DomainInstanceEnum m_type;
        
    public Domain(int complexity, LogicalOperator logicalOp, DomainInstanceEnum type) {
        super(complexity);
        m_logicalOp = logicalOp;
        m_type = type;
    }

    public Deque<Element> children()
    {
        // At most one child is returned; a null input operator leaves the deque empty.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_logicalOp != null) {
            result.add(m_logicalOp);
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        // m_type must be non-null because value() is called on it. For example, SNOWFLAKE writes
        // type="snowflake".
        formatter.append("<domainOp class=\"logical-operator\" type=\"" + m_type.value() + "\">");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</domainOp>");
    }
}
