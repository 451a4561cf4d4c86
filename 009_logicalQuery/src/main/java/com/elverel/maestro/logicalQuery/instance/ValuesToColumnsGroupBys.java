/*
 * Writes a list of field names as escaped field tags inside a groupbys tag. startXmlSerialization
 * writes the opening tag and every field and leaves the indent raised, and endXmlSerialization
 * lowers it and closes the tag, so the two must be called as a pair.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.List;

public class ValuesToColumnsGroupBys extends Element {
	 private final List<String> m_field;

	    public ValuesToColumnsGroupBys(final int hashCode, final List<String> field) {
	    	
	    	super(hashCode);

		       m_field = field;
	    }
	    
	    @Override
	    public void startXmlSerialization(XmlFormatter formatter) {
	        formatter.append("<groupbys>");
	        formatter.increaseIndent();
	        // A null list throws NullPointerException here, and an empty list writes no field
	        // tags.
	        for(String theField: m_field) {
	            formatter.append("<field>");
	            formatter.increaseIndent();
	            final String escapedField = formatter.escapeString(theField);
	            formatter.append(escapedField);
	            formatter.decreaseIndent();
	            formatter.append("</field>");
	        }
	    }

	    @Override
	    public void endXmlSerialization(XmlFormatter formatter){
	        // Undoes the indent raised after the opening tag in startXmlSerialization.
	        formatter.decreaseIndent();
	        formatter.append("</groupbys>");
	    }
}
