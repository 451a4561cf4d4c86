/*
 * Holds the order-by expressions of an ordering step and writes their orderbys wrapper. Whether
 * the list is present and non-empty decides the tag form, and the start and end methods test the
 * same condition so their output stays balanced.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * List of order-by expressions, serialized as an orderbys element (self-closing when empty).
 */
public class OrderBys extends Element
{
    private final List<OrderBysExpression> m_expression;

    public OrderBys( int hashCode, List<OrderBysExpression> expression )
    {
        super( hashCode );
        this.m_expression = expression;
    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        // A null list yields an empty deque, and null entries inside the list are skipped rather
        // than added.
        if ( m_expression != null )
        {
            for ( OrderBysExpression exp : m_expression )
            {
                if ( exp != null )
                {
                    result.add( exp );
                }
            }
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        // Example: a list of two entries writes an open tag here and a close tag at end, while a
        // null or empty list writes only the self-closing form.
        if ( m_expression != null && m_expression.size() > 0 )
        {
            formatter.append( "<orderbys>" );
        }
        else
        {
            formatter.append( "<orderbys/>" );
        }
    }


    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        // This must mirror the test in start, since the self-closing form has nothing to close.
        if ( m_expression != null && m_expression.size() > 0 )
        {
            formatter.append( "</orderbys>" );
        }
    }
}
