/*
 * Specializes LongColumnProvider with the fixed type name "date" and converts each stored long to
 * a ZonedDateTime through ZonedDateTimeProvider.valueToDate. Batch copies reuse the source's
 * buffer, byte buffer, long array and null map.
 */
package com.vallalor.loom.lang.api.model.providers;

import java.nio.ByteBuffer;
import java.time.ZonedDateTime;
import java.util.BitSet;

/*
 * Column representation of type date
 */
public class DateColumnProvider extends LongColumnProvider implements ZonedDateTimeProvider {

  public DateColumnProvider(String name, int size, BitSet nullMap, long[] values, int batchNumber) {
    super(name, "date", size, nullMap, values, batchNumber);
  }

  public DateColumnProvider(String name, int size, BitSet nullMap, ByteBuffer buffer, int batchNumber) {
    super(name, "date", size, nullMap, buffer, batchNumber);
  }

  private DateColumnProvider(DateColumnProvider source, int newBatchNumber) {
    // Takes the source's current size, not its original one.
    super(source.getName(), source.getType(), source.getSize(), source.getNullMap(), newBatchNumber,
        source.getBuffer(), source.getUnderlyingByteBuffer(), source.getUnderlyingLongArray());
  }

  /**
   * The copy stays a DateColumnProvider, so it keeps its type's conversions.
   */
  @Override
  public DateColumnProvider createWithNewBatch(int newBatchNumber) {
    return new DateColumnProvider(this, newBatchNumber);
  }

  @Override
  public ZonedDateTime getAsDate(int index) {
    // Calls get, so a subclass such as ArrowDateColumnProvider that overrides get supplies the
    // value converted here.
    return ZonedDateTimeProvider.valueToDate(get(index));
  }

}
