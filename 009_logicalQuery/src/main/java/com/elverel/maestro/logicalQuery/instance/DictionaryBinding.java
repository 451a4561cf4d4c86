/*
 * Attaches one element to a reference string. The element becomes the only child, and the start
 * and end methods write a binding element whose ref attribute is the escaped reference.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

public class DictionaryBinding extends Element {
    private final Element m_element;
    private final String m_ref;
    
    public DictionaryBinding(int complexity, Element element, String ref) {
        super(complexity);
        m_element = element;
        m_ref = ref;
    }

    public Deque<Element> children() {
        // An absent element gives an empty deque rather than a null entry, which ArrayDeque would
        // reject.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_element != null) {
            result.add(m_element);
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        // Escaped because the ref is placed inside a double-quoted attribute.
        formatter.append("<binding ref=\"" + formatter.escapeString(m_ref) + "\">");
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        formatter.append("</binding>");
    }
}
