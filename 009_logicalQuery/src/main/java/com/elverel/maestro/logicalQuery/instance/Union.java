/*
 * Holds a fields element and a list of child operators for a union and writes only the opening and
 * closing unionOp tags itself. children() returns the fields first, then each non-null operator in
 * list order, which is how the child elements reach whatever walks the tree.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Represents the Union logical operation, which contains the list of columns
 * and a list of logical children.
 */
public class Union extends LogicalOperator{

    private final Fields m_columns;
    private final List<LogicalOperator> m_logicalOp;

    public Union(final int hashCode, 
                 final Fields columns, 
                 final List<LogicalOperator> logicalOp) {
        
        super(hashCode);

        m_columns = columns;
        m_logicalOp = logicalOp;
    }

    @Override
    public Deque<Element> children() {

        final Deque<Element> result = new ArrayDeque<Element>();

        // Added without a null check, and ArrayDeque rejects nulls, so a null fields element makes
        // children() throw NullPointerException.
        result.add(m_columns);

        // A null or empty list yields just the fields, and null entries are skipped so they never
        // reach the deque.
        if (m_logicalOp != null && !m_logicalOp.isEmpty())
            for (Element op: m_logicalOp) 
                if (op != null)
                    result.add(op);

        return result;
    }

    @Override
    public void startXmlSerialization(XmlFormatter formatter) {

        formatter.append("<unionOp class=\"logical-operator\">");
    }

    @Override
    public void endXmlSerialization(XmlFormatter formatter) {

        formatter.append("</unionOp>");
    }
}
