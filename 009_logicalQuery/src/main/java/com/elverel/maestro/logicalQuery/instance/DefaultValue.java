/*
 * Wraps one expression as a default value. children() returns that expression, and the start and
 * end methods write the surrounding default-value tags.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

public class DefaultValue extends Element {
    private final Element m_logicalExp;
    
    public DefaultValue(int complexity, Element logicalExp) {
        super(complexity);
        m_logicalExp = logicalExp;
    }
    
    public Deque<Element> children()
    {
        // Holds at most one child; a null expression leaves the deque empty.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_logicalExp != null) {
            result.add(m_logicalExp);
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        formatter.append("<default-value>");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</default-value>");
    }
}
