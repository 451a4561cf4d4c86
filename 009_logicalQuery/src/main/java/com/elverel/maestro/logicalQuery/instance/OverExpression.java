/*
 * Represents a windowed function call: one function-call expression plus optional partition-bys,
 * order-bys and frame, all exposed as children inside an overExp element. Any part may be null and
 * is then dropped from the children.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Window expression: a function call with optional partition-bys, order-bys and frame.
 */
public class OverExpression extends LogicalExpression
{
    private final FunCallExpression m_funCallExp;

    private final OrderBys m_orderBys;

    private final PartitionBys m_partitionBys;

    private final Frame m_frame;
    public OverExpression( int hashCode, FunCallExpression funCallExp, OrderBys orderBys,
                            PartitionBys partitionBys, Frame frame )
    {
        super( hashCode );

        this.m_funCallExp = funCallExp;
        this.m_orderBys = orderBys;
        this.m_partitionBys = partitionBys;
        this.m_frame = frame;
    }

    @Override
    public Deque<Element> children()
    {
        // Child order differs from constructor argument order: function call, partition-bys,
        // order-bys, then frame. Example: with only a function call and a frame set, the deque
        // holds those two in that order.
        Deque<Element> result = new ArrayDeque<Element>();

        if ( m_funCallExp != null )
        {
            result.add( m_funCallExp );
        }

        if ( m_partitionBys != null )
        {
            result.add( m_partitionBys );
        }

        if ( m_orderBys != null )
        {
            result.add( m_orderBys );
        }

        if ( m_frame != null )
        {
            result.add( m_frame );
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("<overExp>");
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("</overExp>");
    }
}
