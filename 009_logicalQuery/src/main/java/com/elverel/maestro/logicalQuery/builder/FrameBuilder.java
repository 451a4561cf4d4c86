/*
 * Builds a field-less Frame; every one gets the same hash, 31 + Frame.class.hashCode(), from
 * Objects.hash(Frame.class).
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.Frame;

import java.util.Objects;

public class FrameBuilder extends Builder
{
    public FrameBuilder()
    {
    }

    public Frame build()
    {
        int hashCode = Objects.hash(Frame.class);
        return new Frame(hashCode);
    }
}
