/*
 * Points at another operator by its ref string, written as a single self-closing referenceOp
 * element that carries the escaped ref attribute.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * Reference to another logical operator, serialized as a self-closing referenceOp element.
 */
public class ReferenceOperator extends LogicalOperator
{
    private final String m_ref;

    public ReferenceOperator( int hashCode, String ref )
    {
        super( hashCode );
        this.m_ref = ref;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        // Since the element closes itself, this one call produces the complete output for it.
        formatter.append( "<referenceOp class=\"logical-operator\" ref=\"" + formatter.escapeString( m_ref ) + "\" />" );
    }
}
