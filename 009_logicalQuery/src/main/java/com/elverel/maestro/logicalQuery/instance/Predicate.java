/*
 * Wraps one logical expression as the condition of a select step, written inside predicate tags.
 * The expression is the only child.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Predicate wrapping a single logical expression.
 */
public class Predicate extends Element
{
    private final LogicalExpression m_logicalExp;

    public Predicate( int hashCode, LogicalExpression logicalExp )
    {
        super(hashCode);
        this.m_logicalExp = logicalExp;
    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        // A null expression gives an empty deque, leaving an empty predicate element from start
        // and end.
        if ( m_logicalExp != null )
        {
            result.add( m_logicalExp );
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("<predicate>");
    }


    @Override
    public void endXmlSerialization(XmlFormatter formatter)
    {
        formatter.append("</predicate>");
    }
}
