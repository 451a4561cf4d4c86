package com.elverel.maestro.logicalQuery;

/**
 * The root type for all logical operators.
 *
 */
public abstract class LogicalOperator extends Element implements IReferenceable
{
    /**
     * The hash code goes straight to Element, where it alone defines equality and ordering.
     */
    public LogicalOperator(int hashCode) {
        super(hashCode);
    }
}
