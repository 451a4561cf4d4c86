/*
 * Holds the partition-by expressions of a window expression and writes the partitionbys wrapper,
 * which is self-closing when the list is null or empty. The start and end methods test the same
 * condition, which keeps the open and close tags in step.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * List of partition-by expressions, serialized as a partitionbys element (self-closing when empty).
 */
public class PartitionBys extends Element
{
    private final List<LogicalExpression> m_logicalExp;

    public PartitionBys( int hashCode, List<LogicalExpression> logicalExp )
    {
        super( hashCode );
        m_logicalExp = logicalExp;
    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        // A null list gives an empty deque, and null entries are skipped.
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
        if ( m_logicalExp != null && !m_logicalExp.isEmpty() )
        {
            formatter.append("<partitionbys>");
        }
        else
        {
            // This self-closing form has a space before the slash, unlike the orderbys form, and
            // end writes nothing after it.
            formatter.append("<partitionbys />");
        }
    }

    @Override
    public void endXmlSerialization(XmlFormatter formatter)
    {
        if ( m_logicalExp != null && !m_logicalExp.isEmpty() )
        {
            formatter.append("</partitionbys>");
        }
    }
}
