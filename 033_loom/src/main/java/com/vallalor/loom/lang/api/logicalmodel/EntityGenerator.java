/*
 * Contract for producing an entity from an input entity within an edit session.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.vallalor.loom.common.FlowEditSession;

public interface EntityGenerator {
    Entity generateEntity(FlowEditSession session, Entity inputEntity);
}
