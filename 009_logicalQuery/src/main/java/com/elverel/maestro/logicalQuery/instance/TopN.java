package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Represents the Top N logical operation.
 * It contains 3 components.
 *     top: The implicit top clause that the operation is performing.
 *     orderbys: The implicit orderbys clause that the operation is performing.
 *     logicalOp: The logical operation the TopN is performed on top of.
 */
public class TopN extends LogicalOperator {
	
    private final Top m_top;
    private final OrderBys m_orderbys;
    private final LogicalOperator m_logicalOp;
	
	public TopN(final int hashCode, final Top top, final OrderBys orderbys, final LogicalOperator logicalOp) {
		super(hashCode);
		
		m_top = top;
		m_orderbys = orderbys;
		m_logicalOp = logicalOp;
	}
	
	@Override
	public Deque<Element> children() {
        Deque<Element> result = new ArrayDeque<Element>();
        
        if(m_top != null) {
            result.add(m_top);
        }

        if(m_orderbys != null) {
            result.add(m_orderbys);
        }

        if(m_logicalOp != null) {
            result.add(m_logicalOp);
        }

        return result;
    }

	@Override
	public void startXmlSerialization(XmlFormatter formatter) {
	    // Left unclosed on purpose. endXmlSerialization writes the matching close tag, so the two
	    // must stay paired.
	    formatter.append("<topnOp class=\"logical-operator\">");
	}

	@Override
	public void endXmlSerialization(XmlFormatter formatter) {
	    formatter.append("</topnOp>");
	}

}
