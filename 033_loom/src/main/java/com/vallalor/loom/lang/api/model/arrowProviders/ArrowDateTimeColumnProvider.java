package com.vallalor.loom.lang.api.model.arrowProviders;

import com.vallalor.loom.lang.api.model.providers.DateTimeColumnProvider;

import java.util.BitSet;

import org.apache.arrow.vector.TimeStampMicroVector;

public class ArrowDateTimeColumnProvider extends DateTimeColumnProvider {

  private TimeStampMicroVector vector;

  public ArrowDateTimeColumnProvider(String name, int size, BitSet nullMap, TimeStampMicroVector vector,
      int batchNumber) {
    // The buffer passed up holds raw microseconds, while get() returns milliseconds.
    super(name, size, nullMap, vector.getDataBuffer().nioBuffer(), batchNumber);
    this.vector = vector;
  }

  /**
   * Integer division truncates toward zero: 1,234,567 µs gives 1,234 ms, and -1,500 µs gives -1
   * ms.
   */
  @Override
  public long get(int i) {
    // DateTimeColumnProvider uses milliseconds but the vector stores the values in microseconds
    return vector.get(i) / 1000;
  }

  /**
   * The copy reads the same Arrow vector, so its values match this provider's.
   */
  @Override
  public ArrowDateTimeColumnProvider createWithNewBatch(int newBatchNumber) {
    return new ArrowDateTimeColumnProvider(getName(), getSize(), getNullMap(), vector, newBatchNumber);
  }
}
