/*
 * Groups column key/value mappings under a cols element. children() returns the mappings, and the
 * start and end methods pick the tag form from whether the mapping list has any entries.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class Cols extends Element {
    private final List<ColsMapping> m_map;
    
    public Cols(int complexity, List<ColsMapping> map) {
        super(complexity);
        m_map = map;
    }

    public Deque<Element> children()
    {
        // Entries are added without a null check, so every mapping in the list must be non-null;
        // ArrayDeque throws NullPointerException on a null element.
        Deque<Element> result = new ArrayDeque<Element>();
        if (m_map != null) {
            for (Element e : m_map) {
                result.add(e);
            }
        }
        return result;
    }

    public void startXmlSerialization(XmlFormatter formatter) {
        // A null or empty list produces the self-closing form "<cols/>". endXmlSerialization tests
        // the same condition and then writes nothing, so the output stays well formed in both
        // cases.
        if (m_map == null || m_map.isEmpty()) {
            formatter.append("<cols/>");
        } else {
            formatter.append("<cols>");
        }
    }

    public void endXmlSerialization(XmlFormatter formatter) {
        if (m_map == null || m_map.isEmpty()) {
            // nothing
        } else {
            formatter.append("</cols>");
        }
    }

}
