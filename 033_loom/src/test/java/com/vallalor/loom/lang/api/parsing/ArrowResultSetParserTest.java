/*
 * Builds an Arrow batch of four columns with two rows, where only row 0 holds values. It parses
 * the batch into column providers with the declared Loom types and checks row 0 and row 1 of each
 * provider. It then repeats the check on copies of the long-valued providers made for another
 * batch.
 */
package com.vallalor.loom.lang.api.parsing;

import static com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers.getValueFromRowIndex;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;

import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.DateMilliVector;
import org.apache.arrow.vector.TimeStampMicroVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.junit.jupiter.api.Test;

class ArrowResultSetParserTest {

  @Test
  void anArrowBatchBecomesColumnProvidersThatReadTheSameInANewBatch() {
    // The vectors are declared after the allocator, so try-with-resources closes them first and
    // their buffers are released before the allocator closes.
    try (BufferAllocator allocator = new RootAllocator();
         BigIntVector id = new BigIntVector("id", allocator);
         BigIntVector amount = new BigIntVector("amount", allocator);
         DateMilliVector day = new DateMilliVector("day", allocator);
         TimeStampMicroVector when = new TimeStampMicroVector("when", allocator)) {
      id.allocateNew(2);
      id.set(0, 7);
      amount.allocateNew(2);
      amount.set(0, 3);
      day.allocateNew(2);
      day.set(0, 1_709_251_200_000L);
      when.allocateNew(2);
      when.set(0, 1_709_300_700_123_456L);
      VectorSchemaRoot batch = VectorSchemaRoot.of(id, amount, day, when);
      // Setting the row count to 2 gives every vector a second row that was never set, which reads
      // as null.
      batch.setRowCount(2);

      AbstractColumnProvider[] providers = ArrowResultSetParser.parse(batch, 0,
          List.of("id", "amount", "day", "when"), List.of("integer", "real", "date", "datetime"));

      // The integer column keeps its long and the column declared real reads as a double. The date
      // stays in milliseconds. The microsecond timestamp loses its last three digits, so
      // 1_709_300_700_123_456 reads as 1_709_300_700_123.
      Object[] expected = {7L, 3.0, 1_709_251_200_000L, 1_709_300_700_123L};
      for (int i = 0; i < providers.length; i++) {
        assertEquals(expected[i], getValueFromRowIndex(providers[i], 0));
        assertNull(getValueFromRowIndex(providers[i], 1));
        if (providers[i] instanceof LongColumnProvider) {
          LongColumnProvider copy = ((LongColumnProvider) providers[i]).createWithNewBatch(1);
          assertEquals(expected[i], getValueFromRowIndex(copy, 0));
          assertNull(getValueFromRowIndex(copy, 1));
        }
      }
    }
  }
}
