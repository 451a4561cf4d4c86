/*
 * Stores a column of doubles behind a DoubleBuffer that wraps either a double array or a
 * ByteBuffer, and rounds finite values to FLOATING_NUMBER_PRECISION decimal places on every read.
 * Exactly one of the two underlying getters returns non-null, depending on which constructor was
 * used.
 */
package com.vallalor.loom.lang.api.model.providers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.util.BitSet;

import javax.annotation.Nullable;

/**
 * Simple implementation of AbstractColumnProvider using DoubleBuffer.
 */
public class DoubleColumnProvider extends AbstractColumnProvider {
  private final DoubleBuffer buffer;
  /**
   * Public so that ArrowDoubleColumnProvider rounds to the same 14 places.
   */
  public static final int FLOATING_NUMBER_PRECISION = 14;
  @Nullable
  private final ByteBuffer underlyingByteBuffer;
  @Nullable
  private final double[] underlyingDoubleArray;

  public DoubleColumnProvider(String name, String type, int size, BitSet nullMap, double[] values, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    buffer = DoubleBuffer.wrap(values);
    underlyingByteBuffer = null;
    underlyingDoubleArray = values;
  }

  public DoubleColumnProvider(String name, String type, int size, BitSet nullMap, ByteBuffer buffer, int batchNumber) {
    super(name, type, size, nullMap, batchNumber);
    // The view takes the byte order the ByteBuffer has at this moment, which is big-endian unless
    // it was changed.
    this.buffer = buffer.asDoubleBuffer();
    underlyingByteBuffer = buffer;
    underlyingDoubleArray = null;
  }

  public double get(int index) {
    double arrowVal = buffer.get(index);

    // If the value is infinite or NaN, the precision is not relevant,
    // We are returning the default buffer.get(index) in which case
    if (!Double.isInfinite(arrowVal) && !Double.isNaN(arrowVal)) {
      // NaN and infinities are excluded because BigDecimal cannot hold them. HALF_EVEN rounds a
      // tie at the 15th place to an even 14th digit.
      BigDecimal bd = new BigDecimal(arrowVal).setScale(FLOATING_NUMBER_PRECISION, RoundingMode.HALF_EVEN);

      return bd.doubleValue();
    } else {
      return arrowVal;
    }
  }

  @Nullable
  public ByteBuffer getUnderlyingByteBuffer() {
    return this.underlyingByteBuffer;
  }

  @Nullable
  public double[] getUnderlyingDoubleArray() {
    return this.underlyingDoubleArray;
  }
}
