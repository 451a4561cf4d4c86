/*
 * Represents a case expression as an ordered list of sub-expressions. children() yields those
 * sub-expressions, and the serialization pair wraps them in caseExp tags marked as a logical
 * expression.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class CaseExpression extends LogicalExpression {
    private final List<LogicalExpression> m_logicalExp;

    public CaseExpression(int complexity, List<LogicalExpression> logicalExp) {
        super(complexity);
        m_logicalExp = logicalExp;
    }
    
    public Deque<Element> children()
    {
        // A null list gives an empty deque, and null entries are dropped while order is kept. For
        // example, [a, null, b] yields [a, b]. Dropping nulls is also required because ArrayDeque
        // rejects them.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_logicalExp != null) {
            for (Element exp : m_logicalExp) {
                if (exp != null) {
                    result.add(exp);
                }
            }
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        formatter.append("<caseExp class=\"logical-expression\">");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</caseExp>");
    }
}
