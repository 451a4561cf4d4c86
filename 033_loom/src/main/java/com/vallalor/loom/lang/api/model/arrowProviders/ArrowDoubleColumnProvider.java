/*
 * Exposes an Arrow Float8Vector as a DoubleColumnProvider, reading each value from the vector and
 * rounding it the same way the parent class does.
 */
package com.vallalor.loom.lang.api.model.arrowProviders;

import com.vallalor.loom.lang.api.model.providers.DoubleColumnProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.BitSet;

import org.apache.arrow.vector.Float8Vector;

public class ArrowDoubleColumnProvider extends DoubleColumnProvider {

  Float8Vector vector;

  public ArrowDoubleColumnProvider(String name, String type, int size, BitSet nullMap, Float8Vector vector,
      int batchNumber) {
    super(name, type, size, nullMap, vector.getDataBuffer().nioBuffer(), batchNumber);
    this.vector = vector;
  }

  @Override
  public double get(int i) {
    double arrowVal = vector.get(i);

    // If the value is not infinite or NaN, we apply the precision
    if (!Double.isInfinite(arrowVal) && !Double.isNaN(arrowVal)) {
      // new BigDecimal(double) keeps the exact binary value; 0.1 + 0.2 (0.30000000000000004)
      // rounds at 14 places to 0.3.
      BigDecimal bd = new BigDecimal(arrowVal).setScale(FLOATING_NUMBER_PRECISION, RoundingMode.HALF_EVEN);
      return bd.doubleValue();
    } else {
      return arrowVal;
    }
  }
}
