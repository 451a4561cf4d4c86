/*
 * Exposes an Arrow DateMilliVector as a DateColumnProvider whose values are read from the vector
 * itself; batch copies share that vector.
 */
package com.vallalor.loom.lang.api.model.arrowProviders;

import com.vallalor.loom.lang.api.model.providers.DateColumnProvider;

import java.util.BitSet;

import org.apache.arrow.vector.DateMilliVector;

public class ArrowDateColumnProvider extends DateColumnProvider {

  DateMilliVector vector;

  public ArrowDateColumnProvider(String name, int size, BitSet nullMap, DateMilliVector vector, int batchNumber) {
    super(name, size, nullMap, vector.getDataBuffer().nioBuffer(), batchNumber);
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
  public ArrowDateColumnProvider createWithNewBatch(int newBatchNumber) {
    // The copy gets the current size, so after removeLast calls its start() can only restore that
    // smaller size.
    return new ArrowDateColumnProvider(getName(), getSize(), getNullMap(), vector, newBatchNumber);
  }
}
