/*
 * Base for builders of external entities that wrap one input entity, with a self-typed setter so
 * chained calls keep the concrete builder type.
 */
package com.vallalor.loom.lang.api.logicalmodel;

public abstract class ExternalEntityBuilder<T extends ExternalEntityBuilder> extends EntityBuilder
{
    private Entity inputEntity;

    public ExternalEntityBuilder(Entity inputEntity)
    {
        this.inputEntity = inputEntity;
    }

    @SuppressWarnings("unchecked")
    public T setInputEntity(Entity inputEntity)
    {
        this.inputEntity = inputEntity;
        // The unchecked cast holds only when a subclass passes itself as T.
        return (T) this;
    }

    public Entity getInputEntity()
    {
        return inputEntity;
    }

    @Override
    public abstract ExternalEntity build();
}
