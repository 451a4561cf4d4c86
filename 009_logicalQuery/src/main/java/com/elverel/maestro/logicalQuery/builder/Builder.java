/*
 * Base for node builders: build makes the Element, while addChild and reverseLists throw unless a
 * subclass overrides them for children or lists.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;

/**
 * The root builder type.
 * 
 * 
 */
public abstract class Builder
{
    public Builder() {
    }

    public void reverseLists()
    {
        throw new RuntimeException("Unnecessary for this instance.");
    }

    public void addChild(Element child)
    {
        throw new RuntimeException("Has no children.");
    }

    abstract public Element build();
}
