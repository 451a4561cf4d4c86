/*
 * Copies a selected-connection federation strategy from node properties into a materialized
 * entity's options as the client-specified database name, but only while the
 * inDatabaseProcessingEnabled feature flag is on. The logical-model overload checks the flag and
 * then rebuilds the model around the result of the entity overload. A non-materialized entity, a
 * null property map, a disabled flag or a missing strategy returns the input entity as is.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.v2025_3_0.FederationStrategy;
import com.vallalor.loom.doc.fileformat.v2025_3_0.SelectedConnectionFederationStrategy;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.minerva.utils.SelectAttrs;

import java.util.Map;

public final class FederationStrategyHandler {
  private FederationStrategyHandler() {}

  public static Entity withFederationStrategyOption(
      Entity entity, Map<String, NodeProperty> nodeProperties) {
    if (!(entity instanceof MaterializedEntity materializedEntity)) {
      return entity;
    }

    if (nodeProperties == null
        || !FeatureFlags.isFeatureFlagEnabled("inDatabaseProcessingEnabled")) {
      return entity;
    }

    var federationStrategy = nodeProperties.get(FederationStrategy.NODE_PROPERTY_KEY);
    if (federationStrategy == null) {
      return entity;
    }

    // The entity is rebuilt through the builder even when the strategy is of another type, so such
    // strategies yield a newly built entity without the added option.
    EntityBuilder<?> entityBuilder = materializedEntity.toBuilderWithoutSideEffects();
    Map<String, String> entityOptions = entityBuilder.getOptions();
    if (federationStrategy instanceof SelectedConnectionFederationStrategy selectedConnectionStrategy) {
      entityOptions.put(SelectAttrs.ClientSpecifiedDbName, selectedConnectionStrategy.connectionId);
    }
    return entityBuilder.build();
  }

  public static LogicalModel withFederationStrategyOption(
      LogicalModel logicalModel, Map<String, NodeProperty> nodeProperties) {
    if (!FeatureFlags.isFeatureFlagEnabled("inDatabaseProcessingEnabled")) {
      return logicalModel;
    }
    // The result is wrapped in a new LogicalModel even when the entity overload returns the same
    // entity.
    return new LogicalModel(withFederationStrategyOption(logicalModel.getEntity(), nodeProperties));
  }
}
