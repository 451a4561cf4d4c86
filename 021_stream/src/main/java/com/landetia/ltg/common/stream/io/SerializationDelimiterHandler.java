package com.landetia.ltg.common.stream.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.immutables.value.Value;

/**
 * Simple serialization handler that first writes (and reads back) an N byte delimiter before
 * writing/reading a packet. When reading back packets this class also looks for an exact match of
 * the delimiter so that reading starts if an unexpected sequence is encountered while the previous
 * packet is being read, only the last N bytes read match the expected
 * <p>
 * This simple method is good enough when there are large gaps between packets or whenever the
 * source generating rarely outputs unexpected bytes. Otherwise a more standard escape method has
 * to be used.
 *
 */
@Value.Immutable
public interface SerializationDelimiterHandler extends SerializationHandler {

  @Value.Default
  default String getDelimiter() {
    return "";
  }

  @Value.Default
  default boolean isReadLengthWord() {
    return true;
  }

  @Value.Default
  default int getNumBytesPerPacket() {
    return 1;
  }

  /**
   * Derived from the delimiter string, so ensureDelimiter compares raw UTF-8 bytes rather than
   * characters.
   */
  @Value.Derived
  default byte[] getDelimiterBytes() {
    return getDelimiter().getBytes(StandardCharsets.UTF_8);
  }

  default void writeDelimiter(final DataOutputStream dos) throws IOException {
    dos.write(getDelimiterBytes());
  }

  /**
   * Reads input stream until delimiter is encountered or EOF
   * 
   * @param is input stream where bytes are read from
   * @throws IOException at the end of the input stream is reached before the there is a full match
   *         of the delimiter string
   */
  default void ensureDelimiter(final InputStream is) throws IOException {
    byte[] expected = getDelimiterBytes();

    int index = 0;

    // index counts how many delimiter bytes have matched in a row; the method returns only once
    // all of them have matched consecutively.
    while (index < expected.length) {
      int lastRead = is.read();

      // Reaching end of stream before a full match ends the scan with an IOException.
      if (lastRead == -1) {
        throw new IOException(String.format("Packet delimiter %s not found", getDelimiter()));
      }

      if (lastRead != (expected[index] & 0xFF)) {
        int k = index;
        while (k > 0 && ((expected[k - 1] & 0xFF) != lastRead
            || !Arrays.equals(Arrays.copyOfRange(expected, 0, k - 1),
                Arrays.copyOfRange(expected, index - k + 1, index)))) {
          k--;
        }
        index = k; // restart from the longest delimiter prefix that ends with the bytes just read
      } else {
        index++;
      }
    }
  }

  @Override
  default void writePacket(final byte[] packet, final DataOutputStream dos) throws IOException {

    // The order here is delimiter, then an optional 4-byte big-endian length, then the payload.
    // readPacket consumes them in exactly this order, so both sides must agree on
    // isReadLengthWord.
    writeDelimiter(dos);

    // write length only if enabled
    if (isReadLengthWord()) {
      dos.writeInt(packet.length);
    }
    dos.write(packet);
  }

  @Override
  default byte[] readPacket(final DataInputStream dis) throws IOException {

    ensureDelimiter(dis);

    // length is read from packet or it's always the value of getNumBytesPerPacket
    final int numBytes = isReadLengthWord() ? dis.readInt() : getNumBytesPerPacket();

    // A negative length word cannot be a size, so it is rejected before any buffer is allocated.
    if (numBytes < 0) {
      throw new IOException(String.format("Invalid packet length %d", numBytes));
    }

    // the buffer grows as the bytes arrive instead of being sized up front from the length word
    byte[] packet = new byte[Math.min(numBytes, 8192)];
    int read = 0;

    while (read < numBytes) {
      if (read == packet.length) {
        // The buffer doubles but never grows past numBytes, and the long arithmetic keeps the
        // doubling from overflowing int. For 20000 bytes the buffer sizes are 8192, 16384, then
        // 20000.
        packet = Arrays.copyOf(packet, (int) Math.min((long) numBytes, 2L * packet.length));
      }
      // read may return fewer bytes than requested, so the loop runs until numBytes have arrived.
      // A length of zero skips the loop and returns an empty array.
      final int n = dis.read(packet, read, packet.length - read);
      if (n == -1) {
        // End of stream in the middle of a packet is an error, not a short packet.
        throw new EOFException();
      }
      read += n;
    }

    return packet;

  }
}
