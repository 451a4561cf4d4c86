package com.vallalor.loom.lang.api.model.providers;

import com.google.common.annotations.VisibleForTesting;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.BitSet;

/**
 * Simple implementation of AbstractColumnProvider using LongBuffer.
 * Note: LongBuffer is backed by ByteBuffer whose byte order is set to big-endian by default.
 * In this class, we convert between long and bytes using LongBuffer utility methods.
 */
public class LongColumnProvider extends AbstractColumnProvider {
  private final LongBuffer buffer;
  private final ByteBuffer underlyingByteBuffer;
  private final long[] underlyingLongArray;

  /**
   * Exactly one of underlyingByteBuffer and underlyingLongArray is non-null, depending on the
   * constructor used.
   */
  public LongColumnProvider(String name, String type, int size, BitSet nullMap, long[] values, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    buffer = LongBuffer.wrap(values);
    underlyingByteBuffer = null;
    underlyingLongArray = values;
  }

  /**
   * The long view shares bytes with the given buffer, starting at its current position and using
   * its byte order.
   */
  public LongColumnProvider(String name, String type, int size, BitSet nullMap, ByteBuffer buffer, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    this.buffer = buffer.asLongBuffer();
    underlyingByteBuffer = buffer;
    underlyingLongArray = null;
  }
  // This ctor supports creating copies with new batch numbers, here and in subclasses.
  protected LongColumnProvider(String name, String type, int size, BitSet nullMap,
                               int batchNumber, LongBuffer buffer, ByteBuffer underlyingByteBuffer,
                               long[] underlyingLongArray) {
    super(name, type, size, nullMap, batchNumber);
    this.buffer = buffer;
    this.underlyingByteBuffer = underlyingByteBuffer;
    this.underlyingLongArray = underlyingLongArray;
  }

  public long get(int i) {
    return buffer.get(i);
  }

  /**
   * The copy takes the current visible size as its total size, so rows already dropped with
   * removeLast cannot be restored by start(). Its reference count starts at 0.
   */
  @VisibleForTesting
  public LongColumnProvider createWithNewBatch(int newBatchNumber) {
    // We are allowed to do a shallow copy as this class is immutable.
    return new LongColumnProvider(this.getName(), this.getType(), this.getSize(), this.getNullMap(),
            newBatchNumber, this.buffer, this.underlyingByteBuffer, this.underlyingLongArray);
  }

  public final LongBuffer getBuffer() {
    return buffer;
  }

  /**
   * Null when built from a long array; use getUnderlyingLongArray then.
   */
  public ByteBuffer getUnderlyingByteBuffer() {
    return underlyingByteBuffer;
  }

  public long[] getUnderlyingLongArray() {
    return underlyingLongArray;
  }
}
