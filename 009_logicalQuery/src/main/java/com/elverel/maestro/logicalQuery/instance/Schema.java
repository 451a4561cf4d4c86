/*
 * Holds a list of logical expressions as children inside schema tags. This is the same tag name
 * used for relation type schemas.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Schema holding a list of logical expressions.
 */
public class Schema extends Element
{
    private final List<LogicalExpression> m_logicalExp;

    public Schema( int hashCode, List<LogicalExpression> logicalExp )
    {
        super( hashCode );

        this.m_logicalExp = logicalExp;
    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        // A null list gives an empty deque, and null entries are skipped. List order is kept,
        // since each expression is appended in turn.
        if ( m_logicalExp != null )
        {
            for ( Element exp : m_logicalExp )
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
        formatter.append("<schema>");
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("</schema>");
    }
}
