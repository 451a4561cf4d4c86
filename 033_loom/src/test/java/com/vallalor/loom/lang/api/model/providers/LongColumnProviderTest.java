/*
 * Checks that createWithNewBatch on LongColumnProvider and its date and datetime subclasses keeps
 * the values, nulls, runtime class and type, and changes only the batch number.
 */
package com.vallalor.loom.lang.api.model.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

class LongColumnProviderTest {

  @Test
  void aCopyInANewBatchReadsLikeTheColumnItCopies() {
    BitSet nullMap = new BitSet();
    // Row 1 is marked null, so it reads as null even though the values array holds 0 there.
    nullMap.set(1);
    long[] values = {1_709_251_200_000L, 0};

    LongColumnProvider[] columns = {
        new DateColumnProvider("day", 2, nullMap, values, 0),
        new DateTimeColumnProvider("when", 2, nullMap, values, 0),
        new LongColumnProvider("id", "integer", 2, nullMap, values, 0)};
    for (LongColumnProvider column : columns) {
      LongColumnProvider copy = column.createWithNewBatch(3);

      assertEquals(1_709_251_200_000L, ColumnProviderHelpers.getValueFromRowIndex(copy, 0));
      assertNull(ColumnProviderHelpers.getValueFromRowIndex(copy, 1));
      // The copy must keep the subclass, not fall back to LongColumnProvider.
      assertEquals(column.getClass(), copy.getClass());
      assertEquals(3, copy.getBatchNumber());
      assertEquals(column.getType(), copy.getType());
    }
  }
}
