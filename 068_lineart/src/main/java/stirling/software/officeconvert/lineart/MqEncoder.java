package stirling.software.officeconvert.lineart;

import java.util.Arrays;

/**
 * The MQ binary arithmetic coder of JBIG2 (ITU-T T.88 annex E): each bit is coded against the
 * adaptive probability state of its context.
 */
final class MqEncoder {

    /** Probability estimates: Qe, the next index after an MPS, after an LPS, and the MPS switch. */
    private static final int[] QE = {
        0x5601, 0x3401, 0x1801, 0x0AC1, 0x0521, 0x0221, 0x5601, 0x5401, 0x4801, 0x3801,
        0x3001, 0x2401, 0x1C01, 0x1601, 0x5601, 0x5401, 0x5101, 0x4801, 0x3801, 0x3401,
        0x3001, 0x2801, 0x2401, 0x2201, 0x1C01, 0x1801, 0x1601, 0x1401, 0x1201, 0x1101,
        0x0AC1, 0x09C1, 0x08A1, 0x0521, 0x0441, 0x02A1, 0x0221, 0x0141, 0x0111, 0x0085,
        0x0049, 0x0025, 0x0015, 0x0009, 0x0005, 0x0001, 0x5601
    };
    private static final byte[] NMPS = {
        1, 2, 3, 4, 5, 38, 7, 8, 9, 10, 11, 12, 13, 29, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
        25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 45, 46
    };
    private static final byte[] NLPS = {
        1, 6, 9, 12, 29, 33, 6, 14, 14, 14, 17, 18, 20, 21, 14, 14, 15, 16, 17, 18, 19, 19, 20,
        21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
        43, 46
    };
    private static final boolean[] SWITCH = new boolean[QE.length];

    static {
        SWITCH[0] = true;
        SWITCH[6] = true;
        SWITCH[14] = true;
    }

    /** The adaptive states of a set of contexts, all starting at index 0 with MPS 0. */
    static final class Contexts {
        final byte[] index;
        final byte[] mps;

        Contexts(int size) {
            index = new byte[size];
            mps = new byte[size];
        }
    }

    private byte[] out;
    private int length;
    private int a = 0x8000;
    private int c;
    private int ct = 12;
    /** The byte being built; it is written out once the next one starts. */
    private int b;
    /** False while b is still the placeholder before the first real byte. */
    private boolean started;

    MqEncoder(int capacity) {
        out = new byte[Math.max(16, capacity)];
    }

    void encode(Contexts cx, int context, int bit) {
        int i = cx.index[context];
        int qe = QE[i];
        a -= qe;
        if (bit == cx.mps[context]) {
            if ((a & 0x8000) != 0) {
                c += qe;
                return;
            }
            if (a < qe) {
                a = qe;
            } else {
                c += qe;
            }
            cx.index[context] = NMPS[i];
        } else {
            if (a < qe) {
                c += qe;
            } else {
                a = qe;
            }
            if (SWITCH[i]) {
                cx.mps[context] ^= 1;
            }
            cx.index[context] = NLPS[i];
        }
        do {
            a <<= 1;
            c <<= 1;
            if (--ct == 0) {
                byteOut();
            }
        } while ((a & 0x8000) == 0);
    }

    /** Flushes the coder and returns the coded bytes, ending with the 0xFF 0xAC marker. */
    byte[] finish() {
        int bound = c + a;
        c |= 0xFFFF;
        if (c >= bound) {
            c -= 0x8000;
        }
        c <<= ct;
        byteOut();
        c <<= ct;
        byteOut();
        if (b != 0xFF) {
            next(0xFF);
        }
        next(0xAC);
        put(b);
        return Arrays.copyOf(out, length);
    }

    private void byteOut() {
        if (b == 0xFF) {
            next(c >>> 20);
            c &= 0xFFFFF;
            ct = 7;
            return;
        }
        if (c >= 0x8000000) {
            // The carry goes into the byte still held back.
            b++;
            c &= 0x7FFFFFF;
            if (b == 0xFF) {
                next(c >>> 20);
                c &= 0xFFFFF;
                ct = 7;
                return;
            }
        }
        next(c >>> 19);
        c &= 0x7FFFF;
        ct = 8;
    }

    private void next(int value) {
        if (started) {
            put(b);
        }
        started = true;
        b = value & 0xFF;
    }

    private void put(int value) {
        if (length == out.length) {
            out = Arrays.copyOf(out, out.length * 2);
        }
        out[length++] = (byte) value;
    }
}
