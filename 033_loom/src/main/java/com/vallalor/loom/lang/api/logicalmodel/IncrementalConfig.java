/*
 * Abstract switch for whether incremental processing applies; Jackson writes a type-name property
 * so the JSON can be read back as a registered subtype, here only IncrementalMaxOutputStrategy.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes(
        {
            @JsonSubTypes.Type(value = IncrementalMaxOutputStrategy.class),
        })
public abstract class IncrementalConfig
{
    // Package-private so subclass copy methods can read it directly.
    boolean shouldApplyIncremental;

    @JsonCreator
    public IncrementalConfig(@JsonProperty("shouldApplyIncremental") boolean shouldApplyIncremental)
    {
        this.shouldApplyIncremental = shouldApplyIncremental;
    }

    public boolean getShouldApplyIncremental()
    {
        return shouldApplyIncremental;
    }

    // Changes this instance in place and returns it for chaining.
    public IncrementalConfig setShouldApplyIncremental(boolean shouldApplyIncremental)
    {
        this.shouldApplyIncremental = shouldApplyIncremental;
        return this;
    }
}
