package stirling.software.officeconvert.lineart;

import java.util.Arrays;

/**
 * CCITT Group 4 (ITU-T T.6) two-dimensional coding of a bitmap, ink coded as black, each line
 * against the line above it, ending with the end-of-facsimile-block code.
 */
final class Group4 {

    /** White terminating codes for runs 0 to 63, as code then bit length. */
    private static final int[] WHITE_TERMINATING = {
        0x35, 8, 0x07, 6, 0x07, 4, 0x08, 4, 0x0B, 4, 0x0C, 4, 0x0E, 4, 0x0F, 4,
        0x13, 5, 0x14, 5, 0x07, 5, 0x08, 5, 0x08, 6, 0x03, 6, 0x34, 6, 0x35, 6,
        0x2A, 6, 0x2B, 6, 0x27, 7, 0x0C, 7, 0x08, 7, 0x17, 7, 0x03, 7, 0x04, 7,
        0x28, 7, 0x2B, 7, 0x13, 7, 0x24, 7, 0x18, 7, 0x02, 8, 0x03, 8, 0x1A, 8,
        0x1B, 8, 0x12, 8, 0x13, 8, 0x14, 8, 0x15, 8, 0x16, 8, 0x17, 8, 0x28, 8,
        0x29, 8, 0x2A, 8, 0x2B, 8, 0x2C, 8, 0x2D, 8, 0x04, 8, 0x05, 8, 0x0A, 8,
        0x0B, 8, 0x52, 8, 0x53, 8, 0x54, 8, 0x55, 8, 0x24, 8, 0x25, 8, 0x58, 8,
        0x59, 8, 0x5A, 8, 0x5B, 8, 0x4A, 8, 0x4B, 8, 0x32, 8, 0x33, 8, 0x34, 8
    };

    /** White make-up codes for runs 64 to 1728 in steps of 64. */
    private static final int[] WHITE_MAKEUP = {
        0x1B, 5, 0x12, 5, 0x17, 6, 0x37, 7, 0x36, 8, 0x37, 8, 0x64, 8, 0x65, 8, 0x68, 8,
        0x67, 8, 0xCC, 9, 0xCD, 9, 0xD2, 9, 0xD3, 9, 0xD4, 9, 0xD5, 9, 0xD6, 9, 0xD7, 9,
        0xD8, 9, 0xD9, 9, 0xDA, 9, 0xDB, 9, 0x98, 9, 0x99, 9, 0x9A, 9, 0x18, 6, 0x9B, 9
    };

    /** Black terminating codes for runs 0 to 63. */
    private static final int[] BLACK_TERMINATING = {
        0x37, 10, 0x02, 3, 0x03, 2, 0x02, 2, 0x03, 3, 0x03, 4, 0x02, 4, 0x03, 5,
        0x05, 6, 0x04, 6, 0x04, 7, 0x05, 7, 0x07, 7, 0x04, 8, 0x07, 8, 0x18, 9,
        0x17, 10, 0x18, 10, 0x08, 10, 0x67, 11, 0x68, 11, 0x6C, 11, 0x37, 11, 0x28, 11,
        0x17, 11, 0x18, 11, 0xCA, 12, 0xCB, 12, 0xCC, 12, 0xCD, 12, 0x68, 12, 0x69, 12,
        0x6A, 12, 0x6B, 12, 0xD2, 12, 0xD3, 12, 0xD4, 12, 0xD5, 12, 0xD6, 12, 0xD7, 12,
        0x6C, 12, 0x6D, 12, 0xDA, 12, 0xDB, 12, 0x54, 12, 0x55, 12, 0x56, 12, 0x57, 12,
        0x64, 12, 0x65, 12, 0x52, 12, 0x53, 12, 0x24, 12, 0x37, 12, 0x38, 12, 0x27, 12,
        0x28, 12, 0x58, 12, 0x59, 12, 0x2B, 12, 0x2C, 12, 0x5A, 12, 0x66, 12, 0x67, 12
    };

    /** Black make-up codes for runs 64 to 1728 in steps of 64. */
    private static final int[] BLACK_MAKEUP = {
        0x0F, 10, 0xC8, 12, 0xC9, 12, 0x5B, 12, 0x33, 12, 0x34, 12, 0x35, 12, 0x6C, 13,
        0x6D, 13, 0x4A, 13, 0x4B, 13, 0x4C, 13, 0x4D, 13, 0x72, 13, 0x73, 13, 0x74, 13,
        0x75, 13, 0x76, 13, 0x77, 13, 0x52, 13, 0x53, 13, 0x54, 13, 0x55, 13, 0x5A, 13,
        0x5B, 13, 0x64, 13, 0x65, 13
    };

    /** Make-up codes shared by both colours for runs 1792 to 2560 in steps of 64. */
    private static final int[] EXTENDED_MAKEUP = {
        0x08, 11, 0x0C, 11, 0x0D, 11, 0x12, 12, 0x13, 12, 0x14, 12, 0x15, 12, 0x16, 12,
        0x17, 12, 0x1C, 12, 0x1D, 12, 0x1E, 12, 0x1F, 12
    };

    /** Vertical mode codes for a1 - b1 from -3 to 3. */
    private static final int[] VERTICAL = {0x02, 7, 0x02, 6, 0x02, 3, 0x01, 1, 0x03, 3, 0x03, 6, 0x03, 7};

    private static final int PASS = 0x1;
    private static final int HORIZONTAL = 0x1;
    private static final int EOL = 0x001;

    private byte[] out;
    private int length;
    private long accumulator;
    private int pending;
    private final int limit;

    private Group4(int capacity, int limit) {
        this.out = new byte[capacity];
        this.limit = limit;
    }

    /**
     * The coded bitmap, or null once the coding reaches {@code shorterThan} bytes, because the
     * result must be strictly shorter.
     */
    static byte[] encode(Bitmap bitmap, int shorterThan) {
        int w = bitmap.width();
        int h = bitmap.height();
        int stride = bitmap.stride();
        byte[] bits = bitmap.packed();
        var coder = new Group4(Math.max(64, Math.min(bits.length / 4, shorterThan)), shorterThan);
        // Changing elements of the line being coded and of the line above it; the line above the
        // first is imaginary and all white, so it has none.
        int[] current = new int[w + 3];
        int[] reference = new int[w + 3];
        changes(null, 0, w, reference);
        for (int y = 0; y < h; y++) {
            LineArt.checkpoint();
            changes(bits, y * stride, w, current);
            if (!coder.line(current, reference, w)) {
                return null;
            }
            int[] swap = reference;
            reference = current;
            current = swap;
        }
        // End of facsimile block: two end-of-line codes, then padding to a whole byte.
        coder.put(EOL, 12);
        coder.put(EOL, 12);
        if (coder.pending > 0) {
            coder.put(0, 8 - coder.pending);
        }
        return coder.length >= shorterThan ? null : Arrays.copyOf(coder.out, coder.length);
    }

    /**
     * Lists the changing elements of one line: the positions whose pixel differs from the one
     * before it, the pixel before the first being white. They alternate in colour, the first
     * turning to black. Three entries of w close the list. A null row is all white.
     */
    private static void changes(byte[] bits, int row, int w, int[] positions) {
        int n = 0;
        int colour = 0;
        for (int x = 0; bits != null && x < w; ) {
            int b = bits[row + (x >>> 3)] & 0xFF;
            // Whole bytes of the current colour hold no change.
            if ((x & 7) == 0 && b == (colour == 0 ? 0 : 0xFF)) {
                x += 8;
                continue;
            }
            if ((b >>> (7 - (x & 7)) & 1) != colour) {
                positions[n++] = x;
                colour ^= 1;
            }
            x++;
        }
        positions[n] = w;
        positions[n + 1] = w;
        positions[n + 2] = w;
    }

    /** Codes one line; false once the output has reached the limit. */
    private boolean line(int[] current, int[] reference, int w) {
        int a0 = -1;
        int colour = 0;
        int ia = 0;
        int ib = 0;
        while (a0 < w) {
            while (current[ia] <= a0) {
                ia++;
            }
            while (reference[ib] <= a0) {
                ib++;
            }
            int a1 = current[ia];
            // Element j of a list turns to black when j is even; b1 must turn to the colour
            // opposite to a0's.
            int j = (ib & 1) == colour ? ib : ib + 1;
            int b1 = reference[j];
            int b2 = reference[j + 1];
            if (b2 < a1) {
                put(PASS, 4);
                a0 = b2;
            } else if (Math.abs(a1 - b1) <= 3) {
                int v = 2 * (a1 - b1 + 3);
                put(VERTICAL[v], VERTICAL[v + 1]);
                a0 = a1;
                colour ^= 1;
            } else {
                int a2 = current[ia + 1];
                put(HORIZONTAL, 3);
                run(Math.max(a0, 0), a1, colour);
                run(a1, a2, colour ^ 1);
                a0 = a2;
            }
            if (length >= limit) {
                return false;
            }
        }
        return true;
    }

    /** A run from {@code start} to {@code end} in the given colour: make-up codes, then a terminating one. */
    private void run(int start, int end, int colour) {
        int n = end - start;
        while (n > 2623) {
            code(EXTENDED_MAKEUP, 12);
            n -= 2560;
        }
        if (n >= 64) {
            int step = n / 64;
            if (step >= 28) {
                code(EXTENDED_MAKEUP, step - 28);
            } else {
                code(colour == 0 ? WHITE_MAKEUP : BLACK_MAKEUP, step - 1);
            }
            n -= step * 64;
        }
        code(colour == 0 ? WHITE_TERMINATING : BLACK_TERMINATING, n);
    }

    private void code(int[] table, int index) {
        put(table[2 * index], table[2 * index + 1]);
    }

    private void put(int code, int bits) {
        accumulator = (accumulator << bits) | code;
        pending += bits;
        while (pending >= 8) {
            pending -= 8;
            if (length == out.length) {
                out = Arrays.copyOf(out, out.length * 2);
            }
            out[length++] = (byte) (accumulator >>> pending);
        }
    }
}
