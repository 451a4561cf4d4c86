package stirling.software.officeconvert.lineart;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * JBIG2 generic region coding with the arithmetic coder, template 0 and typical prediction. Two
 * segments form a file:
 *
 * <ul>
 *   <li>segment 0 - page information: the image size,
 *   <li>segment 1 - an immediate generic region: the image itself.
 * </ul>
 */
final class Jbig2Generic {

    /** Adaptive template pixels of template 0, as x and y offsets for each of the four. */
    static final byte[] AT = {3, -1, -3, -1, 2, -2, -2, -2};

    /** Context that codes the typical-prediction flag of each row. */
    private static final int TYPICAL_CONTEXT = 0x9B25;

    private Jbig2Generic() {}

    static byte[] encode(Bitmap bitmap) {
        int w = bitmap.width();
        int h = bitmap.height();
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.packed().length / 16 + 64);
        pageInformation(out, w, h);
        region(out, 1, bitmap.packed(), bitmap.stride(), w, h, 0, 0);
        return out.toByteArray();
    }

    static void pageInformation(ByteArrayOutputStream out, int w, int h) {
        // Type 48 is page information. Its 19 data bytes are width, height and two zero
        // resolutions (16), then one flag byte and two striping bytes.
        header(out, 0, 48, 19, -1);
        int32(out, w);
        int32(out, h);
        int32(out, 0);
        int32(out, 0);
        // Flags: default pixel value 0.
        out.write(0x00);
        out.write(0x00); // striping information: none
        out.write(0x00);
    }

    static void region(
            ByteArrayOutputStream out,
            int number,
            byte[] bits,
            int stride,
            int w,
            int h,
            int x,
            int y) {
        MqEncoder coder = new MqEncoder(bits.length / 8);
        // The context is 16 bits wide (4 + 7 + 5 pixels), so 1 << 16 slots cover every context,
        // TYPICAL_CONTEXT included.
        generic(coder, new MqEncoder.Contexts(1 << 16), bits, stride, w, h, true);
        byte[] data = coder.finish();
        // Type 38 is an immediate generic region. The 18 is 17 bytes of region information plus
        // one flag byte, followed by the 8 AT bytes and the coded data.
        header(out, number, 38, 18 + AT.length + data.length, -1);
        regionInformation(out, w, h, x, y);
        // Template 0 lives in the zero bits, and TPGDON must agree with the true passed to generic
        // above.
        out.write(0x08); // flags: TPGDON
        out.writeBytes(AT);
        out.writeBytes(data);
    }

    static void regionInformation(ByteArrayOutputStream out, int w, int h, int x, int y) {
        int32(out, w);
        int32(out, h);
        int32(out, x);
        int32(out, y);
        out.write(0x00); // combination operator: OR
    }

    /**
     * Segment header: the number, a type byte with one-byte page association, the referred-to
     * count, page 1, then the data length.
     */
    static void header(ByteArrayOutputStream out, int number, int type, int length, int referred) {
        int32(out, number);
        out.write(type);
        if (referred < 0) {
            out.write(0x00); // no referred-to segments
        } else {
            out.write(0x20); // 1 referred-to segment, one-byte reference
            out.write(referred);
        }
        out.write(0x01); // page association: the single page
        int32(out, length);
    }

    static void int32(ByteArrayOutputStream out, int value) {
        // Values are big-endian, and write keeps only the low 8 bits of each shifted value.
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** Codes one generic region into an already configured encoder. */
    static void generic(
            MqEncoder coder,
            MqEncoder.Contexts gb,
            byte[] bits,
            int stride,
            int w,
            int h,
            boolean typical) {
        boolean previousTypical = false;
        for (int y = 0; y < h; y++) {
            LineArt.checkpoint();
            int row = y * stride;
            if (typical) {
                // A row equal to the one above (or blank, at the top) is only flagged, not coded.
                boolean same =
                        y == 0 ? emptyRow(bits, row, stride) : sameRow(bits, row, row - stride, stride);
                // What is coded is the change of state, not the state itself: rows that are same,
                // same, then different code 1, 0, 1.
                coder.encode(gb, TYPICAL_CONTEXT, same != previousTypical ? 1 : 0);
                previousTypical = same;
                if (same) {
                    continue;
                }
            }
            int above = y >= 1 ? row - stride : -1;
            int above2 = y >= 2 ? row - 2 * stride : -1;
            // The 16-pixel context, kept incrementally: 4 pixels to the left on this row,
            // 7 around the current column on the row above, 5 on the row above that.
            int line1 =
                    (pixel(bits, above, 0, w) << 3)
                            | (pixel(bits, above, 1, w) << 2)
                            | (pixel(bits, above, 2, w) << 1)
                            | pixel(bits, above, 3, w);
            int line2 =
                    (pixel(bits, above2, 0, w) << 2)
                            | (pixel(bits, above2, 1, w) << 1)
                            | pixel(bits, above2, 2, w);
            int line0 = 0;
            for (int x = 0; x < w; x++) {
                int bit = bits[row + (x >>> 3)] >>> (7 - (x & 7)) & 1;
                coder.encode(gb, line0 | (line1 << 4) | (line2 << 11), bit);
                line0 = ((line0 << 1) | bit) & 0xF;
                // Shifting in column x + 4 (or x + 3) moves each window on to the next column, and
                // the masks drop the pixel that leaves.
                line1 = ((line1 << 1) | pixel(bits, above, x + 4, w)) & 0x7F;
                line2 = ((line2 << 1) | pixel(bits, above2, x + 3, w)) & 0x1F;
            }
        }
    }

    private static int pixel(byte[] bits, int row, int x, int w) {
        // Rows before the first and columns at or past w read as 0, so padding bits in the last
        // byte never enter a context.
        if (row < 0 || x >= w) {
            return 0;
        }
        return bits[row + (x >>> 3)] >>> (7 - (x & 7)) & 1;
    }

    private static boolean emptyRow(byte[] bits, int row, int stride) {
        for (int i = 0; i < stride; i++) {
            if (bits[row + i] != 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameRow(byte[] bits, int row, int previous, int stride) {
        return Arrays.equals(bits, row, row + stride, bits, previous, previous + stride);
    }
}
