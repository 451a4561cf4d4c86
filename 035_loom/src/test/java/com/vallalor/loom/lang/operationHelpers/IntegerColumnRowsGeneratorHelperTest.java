package com.vallalor.loom.lang.operationHelpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.loom.lang.api.logicalmodel.DataEntity;
import com.vallalor.loom.plugin.schema.ColumnType;
import com.vallalor.loom.runtime.internalRunner.InternalColumn;
import com.vallalor.loom.runtime.internalRunner.InternalDataSet;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The values a new rows step generates between the start and end integers of each input row. */
class IntegerColumnRowsGeneratorHelperTest {

  @Test
  void everyInputRowGetsItsGeneratedValues() {
    // 1 to 123 and 11 to 23: the digits of both ranges read "1123" one after the other
    InternalDataSet ranges = new InternalDataSet(List.of(List.of(1L, 123L), List.of(11L, 23L)),
        List.of(new InternalColumn("from", ColumnType.INT), new InternalColumn("to", ColumnType.INT)));

    DataEntity values = IntegerColumnRowsGeneratorHelper.generateValuesTableWithNonUnitStep(
        ranges, 10, "newRows1", null, "from", "to", "value", null, null);

    List<Object> generated = values.getRows().stream().map(row -> row.get(2)).toList();
    assertEquals(List.of(1L, 11L, 21L, 31L, 41L, 51L, 61L, 71L, 81L, 91L, 101L, 111L, 121L, 11L, 21L),
        generated);
  }
}
