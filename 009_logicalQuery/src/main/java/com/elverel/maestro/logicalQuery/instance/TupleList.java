/*
 * Holds a list of strings and writes each as an escaped tuple tag inside one tuples tag, all
 * within startXmlSerialization, with the inner tags indented one level.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.List;

public class TupleList extends Element {
	  private final List<String> m_content;

	    public TupleList(final int hashCode, final List<String> content) {
	    	
	    	super(hashCode);

		       m_content = content;
	    }
	    
	    @Override
	    public void startXmlSerialization(XmlFormatter formatter) {
	        formatter.append("<tuples>");
	        formatter.increaseIndent();
	        // A null or empty list still writes the opening and closing tuples tags, with nothing
	        // between them.
	        if (m_content != null && !m_content.isEmpty()) {
	            for(String c: m_content) {
	                // Escaping keeps markup characters in a tuple from breaking the surrounding
	                // tag.
	                final String escapedContent = formatter.escapeString(c);
	                formatter.append("<tuple>" + escapedContent + "</tuple>");
	            }
	        }
	        formatter.decreaseIndent();
	        formatter.append("</tuples>");

	    }
}
