package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Represents the Unpivot logical operation.
 * It contains 2 components:
 *     expressions: A list of bindings that tells what field name and
 *                  corresponding val to create after unpivot and the 
 *                  list of fields value pairs to unpivot.
 *     logicalOp: The logical operation the Unpivot is performed on top of.
 */
public class Unpivot extends LogicalOperator{
    private final List<ListOfBindings> m_expressions;
    private final LogicalOperator m_logicalOp;
	
	public Unpivot(final int hashCode, final List<ListOfBindings> expressions, final LogicalOperator logicalOp) {
		super(hashCode);
		m_expressions = expressions;
		m_logicalOp = logicalOp;
	}
	
	@Override
	public Deque<Element> children() {
		// Binding lists are added in list order with null entries dropped, and the input operator
		// always comes last. A null list adds no bindings.
		Deque<Element> result = new ArrayDeque<Element>();
		
		if (m_expressions != null) {
		    for (ListOfBindings exp: m_expressions) {
		        if (exp != null) {
		            result.add(exp);
		        }
		    }
		}
		
		if (m_logicalOp != null) {
            result.add(m_logicalOp);
        }
		
        return result;
    }

	@Override
	public void startXmlSerialization(XmlFormatter formatter) {
		formatter.append("<unpivotOp class=\"logical-operator\">");
	}

	@Override
	public void endXmlSerialization(XmlFormatter formatter) {
		formatter.append("</unpivotOp>");
	}

}
