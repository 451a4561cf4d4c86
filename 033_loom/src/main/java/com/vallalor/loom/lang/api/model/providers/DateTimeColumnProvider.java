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

  @Override
  public ZonedDateTime getAsDate(int index) {
    // Goes through get(), so ArrowDateTimeColumnProvider's microsecond-to-millisecond scaling
    // happens before conversion.
    return ZonedDateTimeProvider.valueToDate(get(index));
  }
}
