/*
 * Writes one key/value pair as a self-closing map element. Both strings are escaped because each
 * sits inside a double-quoted attribute.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

public class ColsMapping extends Element {

    private String m_key;
    private String m_value;
    
    public ColsMapping(int complexity, String key, String value) {
        super(complexity);
        m_key = key;
        m_value = value;
    }
    
    public void startXmlSerialization(XmlFormatter formatter) {
        String key = formatter.escapeString(m_key);
        String value = formatter.escapeString(m_value);
        formatter.append("<map key=\"" + key + "\" value=\"" + value + "\" />");
    }

    /**
     * Nothing is written here because the start tag already closed itself.
     */
    public void endXmlSerialization(XmlFormatter formatter) {
        // nothing
    }

}
