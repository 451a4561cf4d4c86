/*
 * Wraps one entity as an immutable logical model; Jackson builds it from the JSON "entity"
 * property.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.concurrent.Immutable;

@Immutable
public class LogicalModel {
    private final Entity entity;

    @JsonCreator
    public LogicalModel(
            @JsonProperty("entity") Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
