/*
 * Wraps a single logical expression as an output value: the expression is the only child, and the
 * start and end calls write the output-value tags around it.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Output value wrapping a single logical expression.
 */
public class OutputValue extends Element
{
    private final LogicalExpression m_logicalExp;

    public OutputValue( int hashCode, LogicalExpression logicalExp )
    {
        super( hashCode );

        this.m_logicalExp = logicalExp;
    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        // Returns an empty deque when there is no expression, while the tags are still written.
        if ( m_logicalExp != null )
        {
            result.add( m_logicalExp );
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("<output-value>");
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("</output-value>");
    }
}
