/*
 * Adds the system high water mark field to a one-field physical entity. It then checks that
 * SystemUseUtils finds it, that its classification is highwatermark, and that stripping it brings
 * back the original field set.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.utils.SystemUseUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

class HighWaterMarkTest {

  private static Entity orders() {
    return new PhysicalEntityBuilder()
        .setName("orders")
        .putField("id", new PhysicalField("id", "integer", null, false, null, "node1", "id", "orders", "node1", 0,
            ImmutableMap.of(), false))
        .setAssociatedNodeIds(List.of("node1"))
        .build();
  }

  @Test
  void anIncrementalRunAddsOneHighWaterMarkColumnAndStripsIt() {
    Entity plain = orders();
    Entity withHwm = CalculatedEntity.builder(plain).setFields(MaterializedEntity.addSystemField(plain, "hash1")).build();

    String hwm = SystemUseUtils.findHighWaterMarkColumnName(withHwm);
    assertEquals("hwmtableauinternal", hwm);
    assertEquals(FieldClassification.highwatermark, withHwm.getFields().get(hwm).getFieldClassification());
    // A second addSystemField call with a different hash returns the very same field map, so no
    // second high water mark column is added.
    assertSame(withHwm.getFields(), MaterializedEntity.addSystemField(withHwm, "hash2"));

    Entity stripped = SystemUseUtils.stripHwmFields(withHwm);
    assertEquals(List.of("id"), List.copyOf(stripped.getFields().keySet()));
    // Stripping through SystemUseUtils and through MaterializedEntity.removeSystemFieldIfPresent
    // must give equal field maps.
    assertEquals(stripped.getFields(), MaterializedEntity.removeSystemFieldIfPresent(withHwm));
    assertNull(SystemUseUtils.findHighWaterMarkColumn(plain));
    // With no high water mark field, stripHwmFields returns the entity itself rather than wrapping
    // it.
    assertSame(plain, SystemUseUtils.stripHwmFields(plain));
  }
}
