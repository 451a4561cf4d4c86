/*
 * Rebuilds a script step's entity over a copy of its input through toBuilder, and checks that the
 * row limit and the associated node ids survive the rebuild.
 */
package com.vallalor.loom.plugin.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.logicalmodel.DataEntity;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A script step's entity as the optimizer's walks rebuild it. */
class PluginEntityTest {

  @Test
  void rebuildingOverANewInputKeepsRowLimitAndNodeIds() {
    DataEntity input = new DataEntity("in", List.of(), List.of(), null, ImmutableMap.of(), ImmutableList.of());
    // The row limit of 100 and the node id "script1" are the two values the rebuild must carry
    // over.
    PluginEntity entity = new PluginEntity("in", input, ImmutableMap.of(), null, 100L, ImmutableList.of("script1"));

    PluginEntity rebuilt = entity.toBuilder().setInputEntity(input.toBuilder().build()).build();

    assertEquals(100L, rebuilt.getRowLimit());
    assertEquals(List.of("script1"), rebuilt.getAssociatedNodeIds());
  }
}
