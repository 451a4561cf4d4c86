/*
 * Turns one flatbuffer column set into column providers, matching columns to names and type
 * strings by position. parseColumn sizes each column by its null vector, builds a null bitmap,
 * then dispatches on the column's numeric data-type code. Integer, real, date and timestamp
 * columns hand raw byte buffers to providers, after a conversion pass for dates, timestamps and
 * integers typed as real. String and spatial columns get a getter that reads values from the
 * column on demand, and booleans are copied into a BitSet.
 */
package com.vallalor.loom.lang.api.parsing;

import com.vallalor.data.flatbuffer.Column;
import com.vallalor.data.flatbuffer.ColumnSet;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.BoolColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DateColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DateTimeColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DoubleColumnProvider;
import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;
import com.vallalor.loom.lang.api.model.providers.SpatialColumnProvider;
import com.vallalor.loom.lang.api.model.providers.StringColumnProvider;
import com.vallalor.loom.lang.api.model.types.Spatial;
import com.vallalor.loom.lang.api.types.BasicType;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.LongBuffer;
import java.nio.charset.Charset;
import java.time.LocalTime;
import java.util.BitSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FlatbufResultSetParser2 {
  static final Logger logger = LoggerFactory.getLogger(FlatbufResultSetParser2.class);
  /**
   * Shared charset for decoding wide-character string values, stored as little-endian UTF-16
   * bytes.
   */
  static final Charset utf16le = Charset.forName("UTF-16LE");

  public static AbstractColumnProvider[] parse(
      ColumnSet columnSet, int batchNumber, List<String> columnNames, List<String> columnTypes) {
    // Checked only with assertions enabled; the length of columnTypes is not checked.
    assert (columnNames.size() == columnSet.columnsLength());

    AbstractColumnProvider[] retVal = new AbstractColumnProvider[columnNames.size()];
    for (int i = 0; i < columnNames.size(); i++) {
      retVal[i] =
          parseColumn(
              columnNames.get(i), columnTypes.get(i), columnSet.columns(i), batchNumber);
    }

    return retVal;
  }

  private static BitSet convertColNullsToBitset(Column column, int size) {
    BitSet bitSet = new BitSet(size);
    for (int i = 0; i != size; i++) {
      if (column.nulls(i)) {
        bitSet.set(i);
      }
    }

    return bitSet;
  }

  /**
   * Null rows keep whatever bools(i) returns, so the separate null map decides nullness.
   */
  private static BitSet convertColBoolsToBitset(Column column, int size) {
    BitSet bitSet = new BitSet(size);
    for (int i = 0; i != size; i++) {
      if (column.bools(i)) {
        bitSet.set(i);
      }
    }

    return bitSet;
  }

  /**
   * Reads each string from the flatbuffer on demand; the underlying buffer is the column's whole
   * backing buffer, not just the string data.
   */
  private static class ColumnStringGetter implements StringColumnProvider.StringGetter {
    private final Column column;

    public ColumnStringGetter(Column column) {
      this.column = column;
    }

    @Override
    public String get(int index) {
      return column.strings(index);
    }

    @Override
    public ByteBuffer getUnderlyingBuffer() {
      return column.getByteBuffer();
    }
  }

  private static class ColumnWStringGetter implements StringColumnProvider.StringGetter {
    private final Column column;

    public ColumnWStringGetter(Column column) {
      this.column = column;
    }

    @Override
    public String get(int index) {
      // Copies the value's bytes from the view's position to its limit and decodes them as
      // UTF-16LE, e.g. bytes 41 00 42 00 give "AB"; each call allocates a fresh array.
      ByteBuffer buf = column.wstrings(index).dataAsByteBuffer();
      byte[] bytes = new byte[buf.remaining()];
      buf.get(bytes);
      return new String(bytes, utf16le);
    }

    @Override
    public ByteBuffer getUnderlyingBuffer() {
      return column.getByteBuffer();
    }
  }

  private static class ColumnSpatialGetter implements SpatialColumnProvider.SpatialGetter {
    private final Column column;

    public ColumnSpatialGetter(Column column) {
      this.column = column;
    }

    @Override
    public Spatial get(int index) {
      // Only the shape type is read, and each call builds a new Spatial.
      String shapeType = column.spatials(index).shapeType();
      return new Spatial(shapeType);
    }

    @Override
    public ByteBuffer getUnderlyingBuffer() {
      return column.getByteBuffer();
    }
  }

  /**
   * Integer division truncates toward zero: 1500999 becomes 1500 and -1500 becomes -1.
   */
  private static long decodeTimestamp(long value) {
    // microseconds since epoch -> milliseconds since epoch
    return value / 1000;
  }

  private static Object decodeTime(int value) {
    int hours = value / 3600;
    int minutes = (value % 3600) / 60;
    int seconds = value % 60;
    return LocalTime.of(hours, minutes, seconds);
  }

  /**
   * Example: 86400 becomes 86400000; inputs beyond Long.MAX_VALUE / 1000 wrap around without
   * error.
   */
  private static long decodeDate(long value) {
    // Scales the stored value by 1000
    return value * 1000;
  }

  /**
   * A writable buffer is returned as is, so the conversions below rewrite the column's own bytes
   * in place; a read-only one is replaced by a zero-filled buffer of the same capacity and byte
   * order, starting at position 0.
   */
  private static ByteBuffer getMutableByteBuffer(ByteBuffer buffer) {
    if (!buffer.isReadOnly()) {
      return buffer;
    }
    return ByteBuffer.allocate(buffer.capacity()).order(buffer.order());
  }

  private static ByteBuffer decodeDateColumn(ByteBuffer readByteBuffer) {
    ByteBuffer writeByteBuffer = getMutableByteBuffer(readByteBuffer);

    LongBuffer readLongBuffer = readByteBuffer.asLongBuffer();
    LongBuffer writeLongBuffer = writeByteBuffer.asLongBuffer();

    int position = readLongBuffer.position();
    int remaining = readLongBuffer.remaining();
    // Each slot is read before it is written at the same index, which keeps the in-place case
    // correct.
    for (int i = 0; i < remaining; i++) {
      long orig = readLongBuffer.get(position + i);
      long newVal = decodeDate(orig);
      writeLongBuffer.put(position + i, newVal);
    }
    return writeByteBuffer;
  }

  /**
   * Turns each 8-byte integer slot into a double of the same value in the same slot, e.g. 3
   * becomes 3.0; magnitudes above 2^53 round to the nearest double.
   */
  private static ByteBuffer convertLongToDouble(ByteBuffer readByteBuffer) {
    ByteBuffer writeByteBuffer = getMutableByteBuffer(readByteBuffer);

    DoubleBuffer writeDoubleBuffer = writeByteBuffer.asDoubleBuffer();
    LongBuffer readLongBuffer = readByteBuffer.asLongBuffer();

    int position = readLongBuffer.position();
    int remaining = readLongBuffer.remaining();
    for (int i = 0; i < remaining; i++) {
      long orig = readLongBuffer.get(position + i);
      double newDouble = orig;
      writeDoubleBuffer.put(position + i, newDouble);
    }
    return writeByteBuffer;
  }

  /**
   * Applies decodeTimestamp to every long slot, giving millisecond values to the provider.
   */
  private static ByteBuffer decodeDateTimeColumn(ByteBuffer readByteBuffer) {
    ByteBuffer writeByteBuffer = getMutableByteBuffer(readByteBuffer);

    LongBuffer readLongBuffer = readByteBuffer.asLongBuffer();
    LongBuffer writeLongBuffer = writeByteBuffer.asLongBuffer();

    int position = readLongBuffer.position();
    int remaining = readLongBuffer.remaining();
    for (int i = 0; i < remaining; i++) {
      long orig = readLongBuffer.get(position + i);
      writeLongBuffer.put(position + i, decodeTimestamp(orig));
    }
    return writeByteBuffer;
  }

  private static AbstractColumnProvider parseColumn(
      String name, String tableauType, Column column, int batchNumber) {
    // It'd be good to have a valueCount here - the lengths of the nulls / timestamps etc byte
    // buffers should all be the same, but this isn't guaranteed. Until we define what this means
    // let's use the length of the null buffer as it is uncompressed...
    int size = column.nullsLength();
    BitSet nullMap = convertColNullsToBitset(column, size);

    // Cases are keyed by the flatbuffer type code, and only the labelled codes are handled; any
    // other code, such as 0 or 8, reaches the default and throws.
    switch (column.dataType()) {
        // Integer
      case 2:
        {
          // When the type string says real, the integer buffer becomes doubles; if it is writable,
          // the returned buffer is overwritten in place.
          if (tableauType.equals(BasicType.Real.loomTypeStr)) {
            ByteBuffer doubleBuffer = convertLongToDouble(column.integersAsByteBuffer());
            return new DoubleColumnProvider(name, tableauType, size, nullMap, doubleBuffer, batchNumber);
          } else {
            return new LongColumnProvider(name, tableauType, size, nullMap, column.integersAsByteBuffer(), batchNumber);
          }
        }

        // Boolean
      case 1:
        {
          // Booleans are copied out row by row instead of being wrapped.
          BitSet boolBitset = convertColBoolsToBitset(column, size);
          return new BoolColumnProvider(name, tableauType, size, nullMap, boolBitset, batchNumber);
        }

        // Real
      case 3:
        {
          return new DoubleColumnProvider(name, tableauType, size, nullMap, column.realsAsByteBuffer(), batchNumber);
        }

        // Timestamp
      case 6:
        {
          ByteBuffer dateTimeBuffer = decodeDateTimeColumn(column.timestampsAsByteBuffer());
          return new DateTimeColumnProvider(name, size, nullMap, dateTimeBuffer, batchNumber);
        }

        // Date
      case 7:
        {
          // Dates are scaled by 1000 before the provider sees them, unlike reals and plain longs,
          // which are passed through untouched.
          ByteBuffer dateBuffer = decodeDateColumn(column.datesAsByteBuffer());
          return new DateColumnProvider(name, size, nullMap, dateBuffer, batchNumber);
        }

        // CharString
      case 4:
        {
          return new StringColumnProvider(name, tableauType, size, nullMap, new ColumnStringGetter(column), batchNumber);
        }

        // WCharString
      case 5:
        {
          return new StringColumnProvider(name, tableauType, size, nullMap, new ColumnWStringGetter(column), batchNumber);
        }

        // Spatial
      case 9:
        {
          return new SpatialColumnProvider(name, tableauType, size, nullMap, new ColumnSpatialGetter(column), batchNumber);
        }

      default:
        {
          throw new RuntimeException("Unexpected flatbuffer column type.");
        }
    }
  }
}
