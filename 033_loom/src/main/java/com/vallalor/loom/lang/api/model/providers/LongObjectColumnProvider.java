package com.vallalor.loom.lang.api.model.providers;

import com.google.common.annotations.VisibleForTesting;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.BitSet;

/**
 * An implementation of ObjectColumnProvider<Long> using LongBuffer.
 * Note: The class has same implementation as {@link com.vallalor.loom.lang.api.model.providers.LongColumnProvider}
 * but differs in the return type of the `get(int i)` method: the generic `Long` type is used.
 *
 * This class should be used instead of AbstractColumnProvider for boxing when there's
 * a preference/need for the boxed type over the primitive one.
 */
public class LongObjectColumnProvider extends ObjectColumnProvider<Long> {
  private final LongBuffer buffer;
  private final ByteBuffer underlyingByteBuffer;
  private final long[] underlyingLongArray;

  /**
   * Same layout as LongColumnProvider: exactly one of the byte buffer and the long array is
   * non-null.
   */
  public LongObjectColumnProvider(String name, String type, int size, BitSet nullMap, long[] values, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    buffer = LongBuffer.wrap(values);
    underlyingByteBuffer = null;
    underlyingLongArray = values;
  }

  /**
   * The long view shares bytes with the given buffer, starting at its current position and using
   * its byte order.
   */
  public LongObjectColumnProvider(String name, String type, int size, BitSet nullMap,
                                  ByteBuffer buffer, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    this.buffer = buffer.asLongBuffer();
    underlyingByteBuffer = buffer;
    underlyingLongArray = null;
  }

  // This is a private ctor to support creating copies with new batch numbers.
  private LongObjectColumnProvider(String name, String type, int size, BitSet nullMap,
                                   int batchNumber, LongBuffer buffer, ByteBuffer underlyingByteBuffer,
                                   long[] underlyingLongArray) {
    super(name, type, size, nullMap, batchNumber);
    this.buffer = buffer;
    this.underlyingByteBuffer = underlyingByteBuffer;
    this.underlyingLongArray = underlyingLongArray;
  }

  /**
   * Boxes a new Long on each call, and never returns null; check isNull for null rows.
   */
  @Override
  public final Long get(int i) {
    return buffer.get(i);
  }

  /**
   * The copy takes the current visible size as its total size. The buffers and null map are
   * shared, and the reference count starts at 0.
   */
  @VisibleForTesting
  public LongObjectColumnProvider createWithNewBatch(int newBatchNumber) {
    // We are allowed to do a shallow copy as this class is immutable.
    return new LongObjectColumnProvider(this.getName(), this.getType(), this.getSize(), this.getNullMap(),
            newBatchNumber, this.buffer, this.underlyingByteBuffer, this.underlyingLongArray);
  }

  public final LongBuffer getBuffer() {
    return buffer;
  }

  public ByteBuffer getUnderlyingByteBuffer() {
    return underlyingByteBuffer;
  }

  public long[] getUnderlyingLongArray() {
    return underlyingLongArray;
  }
}
