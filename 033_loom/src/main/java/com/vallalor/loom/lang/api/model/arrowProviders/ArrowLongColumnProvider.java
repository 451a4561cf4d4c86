/*
 * Exposes an Arrow BigIntVector as a LongColumnProvider. get reads each value through the vector's
 * own accessor rather than the parent's LongBuffer view.
 */
package com.vallalor.loom.lang.api.model.arrowProviders;

import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;

import java.util.BitSet;

import org.apache.arrow.vector.BigIntVector;

public class ArrowLongColumnProvider extends LongColumnProvider {

  BigIntVector vector;

  public ArrowLongColumnProvider(String name, String type, int size, BitSet nullMap, BigIntVector vector,
      int batchNumber) {
    super(name, type, size, nullMap, vector.getDataBuffer().nioBuffer(), batchNumber);
    this.vector = vector;
  }

  @Override
  public long get(int i) {
    return vector.get(i);
  }

  /**
   * The copy reads the same Arrow vector, so its values match this provider's.
   */
  @Override
  public ArrowLongColumnProvider createWithNewBatch(int newBatchNumber) {
    // Shares the vector and null map with this provider. Only the batch number differs, and the
    // size is the current visible one.
    return new ArrowLongColumnProvider(getName(), getType(), getSize(), getNullMap(), vector, newBatchNumber);
  }
}
