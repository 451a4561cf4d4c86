/*
 * Stores a column of ints behind an IntBuffer, taken from a wrapped array or a given buffer, and
 * returns each value widened to long.
 */
package com.vallalor.loom.lang.api.model.providers;

import java.nio.IntBuffer;
import java.util.BitSet;

/**
 * Simple implementation of AbstractColumnProvider using IntBuffer.
 */
public final class IntColumnProvider extends AbstractColumnProvider {
  private final IntBuffer buffer;

  public IntColumnProvider(String name, String type, int size, BitSet nullMap, int[] values, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    buffer = IntBuffer.wrap(values);
  }

  public IntColumnProvider(String name, String type, int size, BitSet nullMap, IntBuffer buffer, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    this.buffer = buffer;
  }

  public final long get(int i) {
    // Absolute get, so reading a row never moves the buffer's position.
    return buffer.get(i);
  }
}
