/*
 * Chooses the AqlRunner for an Entity by checking factories in list order: the first whose
 * canHandle accepts creates a new runner, and defaultRunner is returned when none match. The
 * constructor appends a factory for EntityGeneratingEntity to the end of the given list, so that
 * list must be modifiable.
 */
package com.vallalor.loom.runtime;

import com.vallalor.loom.base.Provider;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.runtime.internalRunner.InternalEntityGeneratorRunner;

import java.util.List;

public class AqlRunnerProvider implements Provider<Entity, AqlRunner> {
    private final List<AqlRunnerFactory> customRunners;
    private final AqlRunner defaultRunner;
    public AqlRunnerProvider(List<AqlRunnerFactory> customRunners, AqlRunner defaultRunner) {
        this.customRunners = customRunners;
        this.defaultRunner = defaultRunner;  // also used for InternalEntityGeneratorRunner
        // add the internal entity runner factory
        AqlRunnerFactory internalEntityRunnerFactory = new AqlRunnerFactory() {
            @Override
            public boolean canHandle(Entity entity) {
                // Exact class comparison, so subclasses of EntityGeneratingEntity do not match.
                return entity.getClass() == EntityGeneratingEntity.class;
            }

            @Override
            public AqlRunner create(Provider<Entity, AqlRunner> allAqlRunners) {
                return new InternalEntityGeneratorRunner(defaultRunner);
            }
        };
        this.customRunners.add(internalEntityRunnerFactory);
    }

    @Override
    public AqlRunner get(Entity key) {
        // Streams are lazy, so create runs only on the first accepting factory.
        return customRunners.stream()
                .filter(f -> f.canHandle(key))
                .map(f -> f.create(this))
                .findFirst()
                .orElse(defaultRunner);
    }
}
