/*
 * Pairs one logical expression with a sort direction and writes it as an expression element whose
 * direction attribute is the enum's value string. The expression is the only child.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Single order-by expression with its sort direction.
 */
public class OrderBysExpression extends  Element
{
    private final LogicalExpression m_logicalExp;

    private final OrderByDirectionEnum m_direction;

    public OrderBysExpression( int hashCode, LogicalExpression logicalExp, OrderByDirectionEnum direction)
    {
        super( hashCode );

        this.m_logicalExp = logicalExp;
        this.m_direction = direction;
    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        // A null expression leaves the element with no children, yet start and end still write the
        // wrapper.
        if ( m_logicalExp != null )
        {
            result.add( m_logicalExp );
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        // m_direction must be set, since value() is called on it directly.
        formatter.append("<expression direction=\"" + m_direction.value() + "\">");
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("</expression>");
    }
}
