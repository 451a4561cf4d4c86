/*
 * Collects column mappings in insertion order and builds a Cols node over them. Mappings arrive
 * only through addMapping or setMap, since addChild and reverseLists keep the throwing defaults;
 * with no mapping added, the map stays null.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.Cols;
import com.elverel.maestro.logicalQuery.instance.ColsMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ColsBuilder extends Builder
{
    private List<ColsMapping> m_map;

    public ColsBuilder setMap(List<ColsMapping> map)
    {
        this.m_map = map;
        return this;
    }

    public ColsBuilder addMapping(ColsMapping mapping)
    {
        if (m_map == null) {
            this.m_map = new ArrayList<>();
        }
        m_map.add(mapping);
        return this;
    }

    public Cols build()
    {
        int hashCode = Objects.hash(Cols.class, m_map);
        return new Cols(hashCode, m_map);
    }
}
