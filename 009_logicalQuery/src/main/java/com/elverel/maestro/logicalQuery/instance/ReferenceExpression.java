/*
 * Points at another expression by its ref string, written as one self-closing referenceExp element
 * with the escaped ref as an attribute.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * Reference to another logical expression, serialized as a self-closing referenceExp element.
 */
public class ReferenceExpression extends LogicalExpression
{
    private final String m_ref;

    public ReferenceExpression( int hashCode, String ref )
    {
        super( hashCode );
        this.m_ref = ref;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        // Because the element closes itself, this one call writes the whole element.
        formatter.append( "<referenceExp class=\"logical-expression\" ref=\"" + formatter.escapeString( m_ref ) + "\" />" );
    }
}
