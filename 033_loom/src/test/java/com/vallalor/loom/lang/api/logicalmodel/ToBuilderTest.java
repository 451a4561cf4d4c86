/*
 * Checks that copies made through toBuilder keep the values the test never sets. It covers the
 * semantic role of a renamed opaque field, and the row limit, fields and node ids of a pivot
 * entity rebuilt without changes.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

import org.junit.jupiter.api.Test;

class ToBuilderTest {

  @Test
  void aCopyMadeThroughToBuilderKeepsWhatTheBuilderCannotSeeOtherwise() {
    SemanticRole city = new SemanticRole("[City].[Name]", "City");
    OpaqueField field = new OpaqueField("city", "string", "binary", true, "node1", "city", "node1", 2,
        ImmutableMap.of(), city);

    // Only the name is changed, so the semantic role must be carried over from the original field.
    OpaqueField renamed = field.toBuilder().setName("town").build();
    assertEquals("town", renamed.getName());
    assertEquals(city, renamed.getSemanticRole());

    PivotEntity pivot = new PivotEntity("Pivot", null, null, ImmutableMap.of("city", field), 100L,
        ImmutableList.of("node1"));

    // No setter is called, so each compared value must come from the original pivot.
    PivotEntity rebuilt = pivot.toBuilder().build();
    assertEquals(100L, rebuilt.getRowLimit());
    assertEquals(pivot.getFields(), rebuilt.getFields());
    assertEquals(ImmutableList.of("node1"), rebuilt.getAssociatedNodeIds());
  }
}
