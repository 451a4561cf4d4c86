/*
 * Specializes LongColumnProvider with the fixed type name "datetime" and converts stored longs to
 * ZonedDateTime through ZonedDateTimeProvider.valueToDate. Batch copies share all of the source's
 * buffers and its null map.
 */
package com.vallalor.loom.lang.api.model.providers;

import java.nio.ByteBuffer;
import java.time.ZonedDateTime;
import java.util.BitSet;

/*
 * Column representation of type datetime
 */
public class DateTimeColumnProvider extends LongColumnProvider implements ZonedDateTimeProvider {

  public DateTimeColumnProvider(String name, int size, BitSet nullMap, long[] values, int batchNumber) {
    super(name, "datetime", size, nullMap, values, batchNumber);
  }

  public DateTimeColumnProvider(String name, int size, BitSet nullMap, ByteBuffer buffer, int batchNumber) {
    super(name, "datetime", size, nullMap, buffer, batchNumber);
  }

  private DateTimeColumnProvider(DateTimeColumnProvider source, int newBatchNumber) {
    super(source.getName(), source.getType(), source.getSize(), source.getNullMap(), newBatchNumber,
        source.getBuffer(), source.getUnderlyingByteBuffer(), source.getUnderlyingLongArray());
  }

  /**
   * The copy stays a DateTimeColumnProvider, so it keeps its type's conversions.
   */
  @Override
  public DateTimeColumnProvider createWithNewBatch(int newBatchNumber) {
    return new DateTimeColumnProvider(this, newBatchNumber);
  }

  @Override
  public ZonedDateTime getAsDate(int index) {
    // Goes through get, so for ArrowDateTimeColumnProvider the value passed in is the vector's
    // microsecond count divided by 1000; for example, 1500000 becomes 1500.
    return ZonedDateTimeProvider.valueToDate(get(index));
  }
}
