package com.vallalor.loom.runtime;

import com.vallalor.loom.base.Provider;
import com.vallalor.loom.lang.api.logicalmodel.Entity;

public interface AqlRunnerFactory {

    //AqlRunnerFactory needs to define if it can handle the provided entity
    boolean canHandle(Entity entity);

    /**
     * AqlRunnerProvider passes itself here, so a created runner can look up runners for other
     * entities.
     */
    AqlRunner create(Provider<Entity, AqlRunner> allAqlRunners);
}
