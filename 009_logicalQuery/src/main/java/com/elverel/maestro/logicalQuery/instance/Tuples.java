package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Represents the Tuples logical operation.
 * It contains 4 components.
 *     tuples: A list of string tuples.
 *     columns: A list of columns identify the fields of a tuple.
 *     logicalOp: An optional child logical operation.
 *     alias: An optional alias written as an attribute of the tag.
 */
public class Tuples extends LogicalOperator {
    private final Columns m_columns;
    private final TupleList m_tuples;
    private final LogicalOperator m_logicalOp;
    private final String m_alias;
	
	public Tuples(final int hashCode, final Columns columns, final TupleList tuples, final LogicalOperator logicalOp, final String alias) {
		super(hashCode);
		
		m_columns = columns;
		m_tuples = tuples;
		m_logicalOp = logicalOp;
		m_alias = alias;
	}
	
	@Override
	public Deque<Element> children() {
        Deque<Element> result = new ArrayDeque<Element>();
        
        if(m_columns != null) {
            result.add(m_columns);
        }

        if(m_tuples != null) {
            result.add(m_tuples);
        }

        if(m_logicalOp != null) {
            result.add(m_logicalOp);
        }

        return result;
    }

	@Override
	public void startXmlSerialization(XmlFormatter formatter) {
        StringBuilder tag = new StringBuilder();
        tag.append("<tuplesOp ");
        // The alias attribute is omitted when null or empty. When present it is escaped, and the
        // trailing space keeps it apart from class, e.g. alias a gives <tuplesOp alias="a"
        // class="logical-operator">.
        if ((m_alias != null) && (!m_alias.isEmpty())) {
            final String escapedAlias = formatter.escapeString(m_alias);
            tag.append("alias=\"");
            tag.append(escapedAlias);
            tag.append("\" ");
        }        
        tag.append("class=\"logical-operator\">");
        
        formatter.append(tag.toString());
	}

	@Override
	public void endXmlSerialization(XmlFormatter formatter) {
	    formatter.append("</tuplesOp>");
	}

}
