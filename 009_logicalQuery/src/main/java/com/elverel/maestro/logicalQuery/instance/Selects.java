/*
 * Writes a list of field names, each as an escaped field element, entirely from the start call.
 * The end call only closes the selects wrapper.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.List;

/**
 * List of selected field names, each serialized as a field element.
 */
public class Selects extends Element
{
    private final List<String> m_field;

    public Selects( int hashCode, List<String> field )
    {
        super( hashCode );
        this.m_field = field;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("<selects>");

        // The list must be non-null. Example: fields a and b produce a selects open tag, then two
        // field elements with their text indented one step, and the wrapper is left open for the
        // end call.
        for ( String f : m_field )
        {
            // Escape characters in field name
            String escapedField = formatter.escapeString(f);
            formatter.append("<field>");

            formatter.increaseIndent();
            formatter.append(escapedField);

            formatter.decreaseIndent();
            formatter.append("</field>");
        }
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("</selects>");
    }
}
