/*
 * Checks that the datasource order policy puts a field without an ordinal ahead of the ordered
 * fields of its node, then sorts the rest by ascending ordinal.
 */
package com.vallalor.loom.lang.api.columnordering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;

import java.util.List;

import org.junit.jupiter.api.Test;

class DatasourceColumnOrderPolicyTest {

  private static OutputField field(String name, int ordinal) {
    // Every field gets the same arguments except name and ordinal, so only the ordinal can decide
    // the order.
    return new OutputField(name, name, "orders", "integer", null, false, 0, null, name, "node1", "node1", ordinal,
        false, null, false);
  }

  @Test
  void aFieldWithoutAnOrdinalComesBeforeTheOrderedFieldsOfItsNode() {
    List<OutputField> schema = List.of(field("amount", 2), field("note", LogicalField.UNDEFINED_ORDINAL), field("id", 1));

    List<String> names = DatasourceColumnOrderPolicy.INSTANCE.orderColumns(schema).stream().map(f -> f.name).toList();

    // The input amount(2), note(undefined), id(1) comes out as note, id, amount.
    assertEquals(List.of("note", "id", "amount"), names);
  }
}
