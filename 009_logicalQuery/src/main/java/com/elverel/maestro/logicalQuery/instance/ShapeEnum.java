/*
 * Lists the expression shapes with the lowercase strings used for them in serialized form, and
 * maps a string back to its constant.
 */
package com.elverel.maestro.logicalQuery.instance;

/**
 * Shape of an expression, with its serialized string value.
 */
public enum ShapeEnum
{

    CONSTANT( "constant" ),
    SCALAR( "scalar" ),
    AGGREGATE( "aggregate" ),
    TABLECALC( "tablecalc" );
    private final String m_value;

    private ShapeEnum( String v )
    {
        m_value = v;
    }

    public String value()
    {
        return this.m_value;
    }

    public static ShapeEnum fromValue( String v )
    {
        // The search is linear and case-sensitive. A null or unknown string throws
        // IllegalArgumentException with that string as its message.
        for ( ShapeEnum c : ShapeEnum.values() )
        {
            if ( c.m_value.equals( v ) )
            {
                return c;
            }
        }
        throw new IllegalArgumentException( v );
    }
}
