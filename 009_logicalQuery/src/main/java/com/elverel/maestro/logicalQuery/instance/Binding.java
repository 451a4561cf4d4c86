/*
 * Names one expression: it holds a single child expression and writes it inside a binding element
 * whose name attribute carries the escaped name. getName exposes the raw, unescaped name.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

public class Binding extends Element {
    private final Element m_logicalExp;
    private final String m_name;
    
    public Binding(int complexity, Element logicalExp, String name) {
        super(complexity);
        m_logicalExp = logicalExp;
        m_name = name;
    }
    
    public String getName() {
        return m_name;
    }
    
    public Deque<Element> children()
    {
        // Returns a single-element deque, or an empty one when no expression was given.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_logicalExp != null) {
            result.add(m_logicalExp);
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        // Escaped because the name is placed inside a double-quoted attribute.
        String name = formatter.escapeString(m_name);
        formatter.append("<binding name=\"" + name + "\">");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</binding>");
    }
}
