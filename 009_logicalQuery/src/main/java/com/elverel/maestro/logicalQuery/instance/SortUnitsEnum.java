/*
 * Lists sort-limit units with their serialized strings, including hyphenated forms, and maps a
 * string back to its constant.
 */
package com.elverel.maestro.logicalQuery.instance;

/**
 * Units of a sort limit, with their serialized string values.
 */
public enum SortUnitsEnum
{
    PERCENT( "percent" ),
    RECORDS( "records" ),
    SAMPLE_PERCENT( "sample-percent" ),
    SAMPLE_RECORDS( "sample-records" );

    private final String m_value;

    private SortUnitsEnum( String v )
    {
        this.m_value = v;
    }

    public String value()
    {
        return this.m_value;
    }

    public static SortUnitsEnum fromValue( String v )
    {
        // The match is exact and case-sensitive. For example, sample-records returns
        // SAMPLE_RECORDS, while the string SAMPLE_RECORDS or a null throws
        // IllegalArgumentException.
        for ( SortUnitsEnum c : SortUnitsEnum.values() )
        {
            if ( c.m_value.equals( v ) )
            {
                return c;
            }
        }
        throw new IllegalArgumentException( v );
    }
}
