/*
 * Models an aggregation step in a logical query tree. It holds measure bindings, group-by bindings
 * and the input operator it aggregates. children() hands these back as a deque, and the
 * serialization pair writes the aggregateOp tags around whatever is output between the two calls.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

public class Aggregate extends LogicalOperator {
    private final ListOfBindings m_measures;
    private final ListOfBindings m_groupBys;
    private final LogicalOperator m_logicalOp;
    
    
    public Aggregate(int complexity, ListOfBindings measures, ListOfBindings groupbys, LogicalOperator logicalOp) {
        super(complexity);
        m_measures = measures;
        m_groupBys = groupbys;
        m_logicalOp = logicalOp;
    }
    
    /**
     * return children in the following order:
     *  m_measures
     *  m_groupBys
     *  m_logicalOp
     */
    public Deque<Element> children()
    {
        // ArrayDeque keeps insertion order, so callers always see measures, then group-bys, then
        // the input operator. A null field is left out rather than added, because ArrayDeque
        // rejects null elements.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_measures != null) {
            result.add(m_measures);
        }
        if (m_groupBys != null) {
            result.add(m_groupBys);
        }
        if (m_logicalOp != null) {
            result.add(m_logicalOp);
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        // No field value appears in the tag itself, so everything this node holds is carried only
        // through children().
        formatter.append("<aggregateOp class=\"logical-operator\">");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</aggregateOp>");
    }
}
