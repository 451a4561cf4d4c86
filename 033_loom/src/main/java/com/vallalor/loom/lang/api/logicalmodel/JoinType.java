/*
 * Join kinds, each tied to a short string name, with a lookup from that name back to the constant.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;

public enum JoinType
{
    InnerJoin("inner"),
    LeftJoin("left"),
    RightJoin("right"),
    FullJoin("full"),
    NotInner("notInner"),
    LeftOnly("leftOnly"),
    RightOnly("rightOnly");

    public static final ImmutableMap<String, JoinType> types;

    public final String str;

    JoinType(String str)
    {
        this.str = str;
    }

    static {
        // Built once at class load; ImmutableMap.Builder.build rejects duplicate keys, so every
        // str must stay distinct.
        ImmutableMap.Builder<String, JoinType> builder = ImmutableMap.builder();
        for (JoinType joinType : JoinType.values())
        {
            builder.put(joinType.str, joinType);
        }
        types = builder.build();
    }

    /**
     * Exact, case-sensitive lookup returning null for an unknown name: "left" gives LeftJoin,
     * "Left" gives null.
     */
    public static JoinType fromString(String joinType)
    {
        return types.get(joinType);
    }
}
