package com.elverel.maestro.logicalQuery;

/**
 * The root type for any logical expression.
 * 
 */
public abstract class LogicalExpression extends Element implements IReferenceable
{
    /**
     * The hash code goes straight to Element, where it alone defines equality and ordering.
     */
    public LogicalExpression(int hashCode) {
        super(hashCode);
    }
}
