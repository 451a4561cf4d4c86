/*
 * Represents a condition made of an operator string and its operand expressions. children()
 * supplies the operands, and the start and end methods wrap them in a condition element whose op
 * attribute is the escaped operator.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class Condition extends Element {
    private final String m_op;
    private final List<LogicalExpression> m_logicalExp;
    
    public Condition(int complexity, 
                     String op, 
                     List<LogicalExpression> logicalExp) 
        {
        super(complexity);
        m_op = op;
        m_logicalExp = logicalExp;
    }
    
    public Deque<Element> children()
    {
        // Operands keep their list order with nulls removed. For example, [x, null, y] yields [x,
        // y], and a null list yields an empty deque.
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
        // Escaped because the operator may contain characters such as < or > and is placed inside
        // a double-quoted attribute.
        String op = formatter.escapeString(m_op);
        formatter.append("<condition op=\"" + op + "\">");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</condition>");
    }
}
