/*
 * Builds FlatBuffers ColumnSet batches by hand, feeds them to FlatBufSelectCallback, and inspects
 * the column provider arrays it passes to its consumer. One test covers every supported wire type
 * with one set and one null row. The other shows that an unsupported type code makes process throw
 * without delivering anything.
 */
package com.vallalor.loom.lang.api.callbacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.flatbuffers.FlatBufferBuilder;
import com.vallalor.data.flatbuffer.Column;
import com.vallalor.data.flatbuffer.ColumnSet;
import com.vallalor.data.flatbuffer.WString;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DateTimeColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DoubleColumnProvider;
import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;
import com.vallalor.loom.lang.api.model.providers.StringColumnProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import org.junit.jupiter.api.Test;

class FlatBufSelectCallbackTest {

  /** One column: its type code, its null flags, and a function adding its value vector. */
  private static int column(FlatBufferBuilder b, int dataType, boolean[] nulls, IntUnaryOperator values) {
    // The nulls and values vectors are created before startColumn because FlatBuffers cannot
    // create a vector while a table is being built.
    int nullsOffset = Column.createNullsVector(b, nulls);
    int valuesOffset = values.applyAsInt(dataType);
    Column.startColumn(b);
    Column.addDataType(b, (byte) dataType);
    Column.addNulls(b, nullsOffset);
    // Only codes 2, 4, 5 and 6 attach a value vector. Any other code, such as the 8 used below,
    // leaves the column with only a type and nulls.
    switch (dataType) {
      case 2: Column.addIntegers(b, valuesOffset); break;
      case 4: Column.addStrings(b, valuesOffset); break;
      case 5: Column.addWstrings(b, valuesOffset); break;
      case 6: Column.addTimestamps(b, valuesOffset); break;
      default: break;
    }
    return Column.endColumn(b);
  }

  private static ColumnSet columnSet(FlatBufferBuilder b, int... columns) {
    int set = ColumnSet.createColumnSet(b, ColumnSet.createColumnsVector(b, columns));
    // The buffer is finished and read back from its data buffer, so the callback gets a ColumnSet
    // just as a received buffer would give one.
    ColumnSet.finishColumnSetBuffer(b, set);
    return ColumnSet.getRootAsColumnSet(b.dataBuffer());
  }

  @Test
  void aResultBatchBecomesColumnProviders() {
    FlatBufferBuilder b = new FlatBufferBuilder();
    boolean[] nulls = {false, true};
    int ids = column(b, 2, nulls, t -> Column.createIntegersVector(b, new long[] {7, 0}));
    int amounts = column(b, 2, nulls, t -> Column.createIntegersVector(b, new long[] {3, 0}));
    int names = column(b, 4, nulls, t -> Column.createStringsVector(b, new int[] {b.createString("ab"), b.createString("")}));
    // Wide strings are stored as UTF-16LE bytes, and the provider must give back the decoded
    // "Zürich".
    int wide = column(b, 5, nulls, t -> Column.createWstringsVector(b, new int[] {
        WString.createWString(b, WString.createDataVector(b, "Zürich".getBytes(StandardCharsets.UTF_16LE))),
        WString.createWString(b, WString.createDataVector(b, new byte[0]))}));
    // The provider reads 1_709_300_700_123 here, the stored value divided by 1000 with the last
    // three digits dropped.
    int when = column(b, 6, nulls, t -> Column.createTimestampsVector(b, new long[] {1_709_300_700_123_456L, 0}));
    ColumnSet batch = columnSet(b, ids, amounts, names, wide, when);

    List<AbstractColumnProvider[]> received = new ArrayList<>();
    // The consumer collects each provider array. The column names and declared types are matched
    // to the columns by position.
    FlatBufSelectCallback callback = new FlatBufSelectCallback(null, received::add,
        List.of("id", "amount", "name", "city", "when"), List.of("integer", "real", "string", "string", "datetime"));
    callback.process(batch);
    callback.done();

    // One processed batch leads to exactly one provider array after done.
    assertEquals(1, received.size());
    AbstractColumnProvider[] providers = received.get(0);
    assertEquals(7, ((LongColumnProvider) providers[0]).get(0));
    assertEquals(3.0, ((DoubleColumnProvider) providers[1]).get(0));
    assertEquals("ab", ((StringColumnProvider) providers[2]).get(0));
    assertEquals("Zürich", ((StringColumnProvider) providers[3]).get(0));
    assertEquals(1_709_300_700_123L, ((DateTimeColumnProvider) providers[4]).get(0));
    for (AbstractColumnProvider provider : providers) {
      assertEquals(2, provider.getSize());
      assertFalse(provider.isNull(0));
      // Row 1 is null in every column, whatever placeholder sits in the value vector.
      assertTrue(provider.isNull(1));
      assertEquals(0, provider.getBatchNumber());
    }
  }

  @Test
  void aColumnOfUnknownTypeFailsTheBatch() {
    FlatBufferBuilder b = new FlatBufferBuilder();
    ColumnSet batch = columnSet(b, column(b, 8, new boolean[] {false}, t -> 0));
    List<AbstractColumnProvider[]> received = new ArrayList<>();

    FlatBufSelectCallback callback = new FlatBufSelectCallback(null, received::add, List.of("t"), List.of("time"));
    // The unknown type code fails process itself, and the empty list below shows that nothing
    // reached the consumer.
    assertThrows(RuntimeException.class, () -> callback.process(batch));

    assertTrue(received.isEmpty());
  }
}
