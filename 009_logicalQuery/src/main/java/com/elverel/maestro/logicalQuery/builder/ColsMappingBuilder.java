/*
 * Builds a ColsMapping from a key and a value, given either together in the constructor or one at
 * a time through the setters, which overwrite.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.ColsMapping;

import java.util.Objects;

public class ColsMappingBuilder extends Builder
{
    private String m_key;
    private String m_value;

    public ColsMappingBuilder(String key, String value)
    {
        this.m_key = key;
        this.m_value = value;
    }

    /**
     * Leaves both key and value null, which Objects.hash in build treats as 0.
     */
    public ColsMappingBuilder()
    {
    }

    public ColsMappingBuilder setKey(String key)
    {
        this.m_key = key;
        return this;
    }

    public ColsMappingBuilder setValue(String value)
    {
        this.m_value = value;
        return this;
    }

    public ColsMapping build()
    {
        int hashCode = Objects.hash(ColsMapping.class, m_key, m_value);
        return new ColsMapping(hashCode, m_key, m_value);
    }
}
