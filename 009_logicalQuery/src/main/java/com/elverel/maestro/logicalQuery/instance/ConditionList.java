/*
 * Wraps a list of Condition objects in a conditions element, exposing the non-null ones as
 * children in their original order.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class ConditionList extends Element {

    private final List<Condition> m_condition;
    
    public ConditionList(int complexity, List<Condition> condition) {
        super(complexity);
        m_condition = condition;
    }

    public Deque<Element> children()
    {
        // A null list produces an empty deque. Null conditions are filtered out, since ArrayDeque
        // would throw on them.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_condition != null) {
            for (Condition c : m_condition) {
                if(c != null) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        formatter.append("<conditions>");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</conditions>");
    }
}
