/*
 * Turns one Arrow record batch into column providers, matching vectors to names and type strings
 * by position. parseColumn builds each column's null bitmap, then dispatches on the Arrow minor
 * type, using the type string to split 64-bit integers and strings. Most paths wrap the Arrow
 * vector itself, while integers typed as real are copied into a double array and bits into a
 * BitSet.
 */
package com.vallalor.loom.lang.api.parsing;

import com.vallalor.loom.lang.api.model.arrowProviders.ArrowBoolColumnProvider;
import com.vallalor.loom.lang.api.model.arrowProviders.ArrowDateColumnProvider;
import com.vallalor.loom.lang.api.model.arrowProviders.ArrowDateTimeColumnProvider;
import com.vallalor.loom.lang.api.model.arrowProviders.ArrowDoubleColumnProvider;
import com.vallalor.loom.lang.api.model.arrowProviders.ArrowLongColumnProvider;
import com.vallalor.loom.lang.api.model.arrowProviders.ArrowSpatialColumnProvider;
import com.vallalor.loom.lang.api.model.arrowProviders.ArrowStringColumnProvider;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DoubleColumnProvider;
import com.vallalor.loom.lang.api.types.BasicType;

import java.util.BitSet;
import java.util.List;

import org.apache.arrow.util.VisibleForTesting;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.DateMilliVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.TimeStampMicroVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.types.Types;

public abstract class ArrowResultSetParser {

  public static AbstractColumnProvider[] parse(
      VectorSchemaRoot data, int batchNumber, List<String> columnNames, List<String> columnTypes) {
    // Checked only when assertions are enabled; columnTypes is never checked, so a shorter list
    // fails with IndexOutOfBoundsException inside the loop.
    assert (columnNames.size() == data.getFieldVectors().size());

    AbstractColumnProvider[] retVal = new AbstractColumnProvider[columnNames.size()];
    for (int i = 0; i < columnNames.size(); i++) {
      retVal[i] =
          parseColumn(columnNames.get(i), columnTypes.get(i), data.getVector(i), batchNumber);
    }

    return retVal;
  }

  private static AbstractColumnProvider parseColumn(
      String name, String tableauType, FieldVector column, int batchNumber) {
    int size = column.getValueCount();
    // Bit i is set when row i is null, and every provider receives this map alongside its values.
    BitSet nullMap = convertColNullsToBitset(column, size);

    Types.MinorType arrowType = column.getMinorType();
    switch (arrowType) {
      case BIGINT:
        {
          // Arrow reports both cases as BIGINT, so only the type string picks doubles over longs;
          // widening loses precision past 2^53, e.g. 9007199254740993 becomes 9007199254740992.0.
          if (tableauType.equals(BasicType.Real.loomTypeStr)) {
            // The 64-bit integers are widened to doubles; null rows keep 0.
            double[] values = new double[size];
            for (int i = 0; i != size; i++) {
              values[i] = nullMap.get(i) ? 0 : ((BigIntVector) column).get(i);
            }
            return new DoubleColumnProvider(name, tableauType, size, nullMap, values, batchNumber);
          } else {
            return new ArrowLongColumnProvider(
                name, tableauType, size, nullMap, (BigIntVector) column, batchNumber);
          }
        }

      case FLOAT8:
        return new ArrowDoubleColumnProvider(
            name, tableauType, size, nullMap, (Float8Vector) column, batchNumber);

      case VARCHAR:
        {
          // Spatial values also arrive as VARCHAR, so the type string decides, and any other type
          // string falls through to a plain string provider.
          if (tableauType.equals(BasicType.Spatial.loomTypeStr)) {
            return new ArrowSpatialColumnProvider(
                name, tableauType, size, nullMap, (VarCharVector) column, batchNumber);
          }
          return new ArrowStringColumnProvider(
              name, tableauType, size, nullMap, (VarCharVector) column, batchNumber);
        }

      case BIT:
        {
          // Because nulls read as true in this set, consumers must consult nullMap to tell a null
          // row from a true one.
          BitSet booleanData = convertColToBitset((BitVector) column);
          return new ArrowBoolColumnProvider(
              name, tableauType, size, nullMap, booleanData, batchNumber);
        }

      case DATEMILLI:
        {
          // Date and timestamp providers take no type string, so it is not passed on for these two
          // Arrow types.
          return new ArrowDateColumnProvider(
              name, size, nullMap, (DateMilliVector) column, batchNumber);
        }

      case TIMESTAMPMICRO:
        {
          return new ArrowDateTimeColumnProvider(
              name, size, nullMap, (TimeStampMicroVector) column, batchNumber);
        }
      // Any other Arrow type, such as an INT or FLOAT4 vector, aborts the whole batch with an
      // unchecked exception whose message names neither column nor type.
      default:
        throw new RuntimeException("Error: ");
    }
  }

  /**
   * Scans every row up to size instead of copying the validity buffer; with size zero the set
   * stays empty.
   */
  private static BitSet convertColNullsToBitset(FieldVector column, int size) {
    BitSet bitSet = new BitSet(size);
    for (int i = 0; i != size; i++) {
      if (column.isNull(i)) {
        bitSet.set(i);
      }
    }

    return bitSet;
  }

  // Null entries are marked as set as well as true values.
  @VisibleForTesting
  public static BitSet convertColToBitset(BitVector vector) {
    int valueCount = vector.getValueCount();
    BitSet bitSet = new BitSet(valueCount);

    for (int i = 0; i != valueCount; i++) {
      // Example: values [true, null, false] give bits {0, 1}.
      if (vector.isNull(i) || vector.get(i) == 1) {
        bitSet.set(i);
      }
    }
    return bitSet;
  }
}
