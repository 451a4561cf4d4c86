package stirling.software.proprietary.policy.microsoft;

import java.util.Base64;

/**
 * OneDrive's QuickXorHash content hash.
 *
 * <p>The result is a 160-bit value built with an 11-bit shift per byte, with the total length XORed in, emitted as
 * base64.
 */
public final class QuickXorHash {

    private static final int WIDTH_IN_BITS = 160;
    private static final int SHIFT = 11;
    private final long[] data = new long[3]; // 160 bits: two full 64-bit cells and 32 bits of the third
    private int shiftSoFar;
    private long lengthSoFar;

    public void update(byte[] array, int start, int size) {
        int currentShift = shiftSoFar;

        // The bitvector where we'll start xoring
        int vectorArrayIndex = currentShift / 64;

        // The position within the bitvector at which we begin xoring
        int vectorOffset = currentShift % 64;
        // Byte i and byte i+160 start at the same bit, since 160 × 11 mod 160 = 0. Each of the
        // first 160 positions therefore XORs every 160th byte in one pass.
        int iterations = Math.min(size, WIDTH_IN_BITS);

        for (int i = 0; i < iterations; i++) {
            boolean isLastCell = vectorArrayIndex == data.length - 1;
            int bitsInVectorCell = isLastCell ? 32 : 64;

            // The byte fits entirely in the current cell
            if (vectorOffset <= bitsInVectorCell - 8) {
                for (int j = start + i; j < size + start; j += WIDTH_IN_BITS) {
                    data[vectorArrayIndex] ^= (array[j] & 0xFFL) << vectorOffset;
                }
            } else {
                // The byte spans this cell and the next one
                int index1 = vectorArrayIndex;
                // The last cell wraps to cell 0, which makes the 160-bit vector circular.
                int index2 = isLastCell ? 0 : (vectorArrayIndex + 1);
                int low = bitsInVectorCell - vectorOffset;

                int xoredByte = 0;
                for (int j = start + i; j < size + start; j += WIDTH_IN_BITS) {
                    xoredByte ^= (array[j] & 0xFF);
                }
                data[index1] ^= ((long) xoredByte) << vectorOffset;
                // The high bits spill into the next cell. For example, at offset 60 in a full
                // cell, low = 4: four bits stay and four move on.
                data[index2] ^= ((long) xoredByte) >>> low;
            }
            vectorOffset += SHIFT;
            // A shift of 11 is smaller than any cell, so this loop runs at most once.
            while (vectorOffset >= bitsInVectorCell) {
                vectorArrayIndex = isLastCell ? 0 : vectorArrayIndex + 1;
                vectorOffset -= bitsInVectorCell;
            }
        }

        // Update the starting position in a circular shift pattern
        shiftSoFar = (shiftSoFar + (SHIFT * (size % WIDTH_IN_BITS))) % WIDTH_IN_BITS;
        lengthSoFar += size;
    }

    public String digestBase64() {
        byte[] result = new byte[20];
        for (int i = 0; i < data.length; i++) {
            // The cells are written little-endian as 8, 8 and then 4 bytes, for 20 in all.
            int bytes = Math.min(8, result.length - (i * 8));
            for (int b = 0; b < bytes; b++) {
                result[(i * 8) + b] = (byte) (data[i] >>> (8 * b));
            }
        }
        // The 64-bit length is XORed little-endian into the last 8 bytes, indexes 12 to 19.
        int lengthOffset = 12;
        for (int b = 0; b < 8; b++) {
            result[lengthOffset + b] ^= (byte) (lengthSoFar >>> (8 * b));
        }

        return Base64.getEncoder().encodeToString(result);
    }
}
