package stirling.software.officeconvert.lineart;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JBIG2 symbol and text region coding: the connected pieces are grouped into a dictionary of
 * their distinct shapes, which a text region then places by reference.
 *
 * <p>The dictionary and the text region are both arithmetic coded, their integers with the
 * arithmetic integer coding. Symbols that appear only once are not worth a dictionary entry and
 * are left to the residual region.
 */
final class Jbig2Symbols {

    /** Components wider or taller than this are not made into symbols. */
    private static final int MAX_SIDE = 255;

    /** Bounds the run scan against pathological inputs. */
    private static final int MAX_RUNS = 1 << 21;

    /** The dictionary must cover at least this share of the page ink to be worth coding. */
    private static final int MIN_COVERAGE_DIVISOR = 8;

    /** A symbol's identity and size; the bytes are 1-bits with byte-aligned rows. */
    private record Shape(int w, int h, byte[] bits) {

        /**
         * Record equality would compare the arrays by reference. Comparing contents lets the map
         * in encode group identical shapes.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Shape s
                    && s.w == w
                    && s.h == h
                    && java.util.Arrays.equals(s.bits, bits);
        }

        @Override
        public int hashCode() {
            return 31 * (31 * w + h) + java.util.Arrays.hashCode(bits);
        }

        int stride() {
            return (w + 7) >>> 3;
        }
    }

    /** One occurrence of a symbol: its top-left corner on the page and its component. */
    private record Instance(int x, int y, int component) {}

    /** Arithmetic integer coding, with its own context set for each kind of integer. */
    private static final class Integers {
        final MqEncoder.Contexts contexts = new MqEncoder.Contexts(512);
        private int prev;

        void encode(MqEncoder coder, int v) {
            // Every integer restarts its context chain at 1.
            prev = 1;
            long a = Math.abs((long) v);
            bit(coder, v < 0 ? 1 : 0);
            // Prefix code for the range, then the offset into it.
            if (a < 4) {
                prefix(coder, 0b0, 1);
                bits(coder, a, 2);
            } else if (a < 20) {
                prefix(coder, 0b10, 2);
                bits(coder, a - 4, 4);
            } else if (a < 84) {
                prefix(coder, 0b110, 3);
                bits(coder, a - 20, 6);
            } else if (a < 340) {
                prefix(coder, 0b1110, 4);
                bits(coder, a - 84, 8);
            } else if (a < 4436) {
                prefix(coder, 0b11110, 5);
                bits(coder, a - 340, 12);
            } else {
                prefix(coder, 0b11111, 5);
                // The largest magnitude is 2^31, from Integer.MIN_VALUE, and 2^31 - 4436 still
                // fits in 32 bits.
                bits(coder, a - 4436, 32);
            }
        }

        /** Out of band: a negative zero. */
        void outOfBand(MqEncoder coder) {
            // Sign 1 with value 0 is a pattern no ordinary integer produces.
            prev = 1;
            bit(coder, 1);
            bit(coder, 0);
            bits(coder, 0, 2);
        }

        private void prefix(MqEncoder coder, int code, int length) {
            bits(coder, code, length);
        }

        private void bits(MqEncoder coder, long value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                bit(coder, (int) (value >>> i) & 1);
            }
        }

        private void bit(MqEncoder coder, int b) {
            coder.encode(contexts, prev, b);
            // The context is the bits coded so far, led by a 1. Past 8 bits only the last 8 are
            // kept, with bit 8 set, so the context stays in 256..511 and 512 contexts suffice.
            prev = prev < 256 ? (prev << 1) | b : (((prev << 1) | b) & 0x1FF) | 0x100;
        }
    }

    private final Bitmap bitmap;

    private Jbig2Symbols(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    static byte[] encode(Bitmap bitmap) {
        return new Jbig2Symbols(bitmap).encode();
    }

    /** The coded file, or {@code null} when the picture has no worthwhile symbols. */
    private byte[] encode() {
        if (!findRuns()) {
            return null;
        }
        // Connected components, from the runs.
        int[] component = new int[runs];
        int components = 0;
        {
            int[] rootComponent = new int[runs];
            java.util.Arrays.fill(rootComponent, -1);
            for (int r = 0; r < runs; r++) {
                int root = find(r);
                if (rootComponent[root] < 0) {
                    rootComponent[root] = components++;
                }
                component[r] = rootComponent[root];
            }
        }

        // Bounding box and shape of each component.
        int[] left = new int[components];
        int[] top = new int[components];
        int[] right = new int[components];
        int[] bottom = new int[components];
        java.util.Arrays.fill(left, Integer.MAX_VALUE);
        java.util.Arrays.fill(top, Integer.MAX_VALUE);
        for (int r = 0; r < runs; r++) {
            int k = component[r];
            left[k] = Math.min(left[k], runStart[r]);
            right[k] = Math.max(right[k], runEnd[r]);
            top[k] = Math.min(top[k], runY[r]);
            bottom[k] = Math.max(bottom[k], runY[r]);
        }
        Shape[] shapes = new Shape[components];
        for (int k = 0; k < components; k++) {
            int w = right[k] - left[k] + 1;
            int h = bottom[k] - top[k] + 1;
            // Oversized components keep a null shape, are never placed, and stay in the residual.
            if (w > MAX_SIDE || h > MAX_SIDE) {
                continue;
            }
            shapes[k] = new Shape(w, h, new byte[((w + 7) >>> 3) * h]);
        }
        for (int r = 0; r < runs; r++) {
            Shape shape = shapes[component[r]];
            if (shape == null) {
                continue;
            }
            int k = component[r];
            int row = (runY[r] - top[k]) * shape.stride();
            for (int x = runStart[r]; x <= runEnd[r]; x++) {
                int sx = x - left[k];
                shape.bits()[row + (sx >>> 3)] |= (byte) (0x80 >>> (sx & 7));
            }
        }

        // Group the instances by shape; only shapes that repeat are dictionary material.
        Map<Shape, List<Instance>> uses = new HashMap<>();
        for (int k = 0; k < components; k++) {
            if (shapes[k] == null) {
                continue;
            }
            uses.computeIfAbsent(shapes[k], key -> new ArrayList<>())
                    .add(new Instance(left[k], top[k], k));
        }
        List<Shape> dictionary = new ArrayList<>();
        for (Map.Entry<Shape, List<Instance>> entry : uses.entrySet()) {
            if (entry.getValue().size() > 1) {
                dictionary.add(entry.getKey());
            }
        }
        // Fewer than two repeating shapes returns null. Two or more also keeps the symbol code
        // length in textRegion at least 1.
        if (dictionary.size() < 2) {
            return null;
        }
        // Dictionary order: height classes contiguous, widths ascending within them.
        dictionary.sort(Comparator.comparingInt(Shape::h).thenComparingInt(Shape::w));
        Map<Shape, Integer> ids = new HashMap<>();
        boolean[] placed = new boolean[components];
        List<int[]> instances = new ArrayList<>(); // { y, x, id, w }
        for (Shape shape : dictionary) {
            int id = ids.size();
            ids.put(shape, id);
            for (Instance i : uses.get(shape)) {
                instances.add(new int[] {i.y(), i.x(), id, shape.w()});
                placed[i.component()] = true;
            }
        }
        uses = null; // large, no longer needed
        // Worth it only when the dictionary covers a real share of the ink.
        long ink = 0;
        long covered = 0;
        for (int r = 0; r < runs; r++) {
            int length = runEnd[r] - runStart[r] + 1;
            ink += length;
            if (placed[component[r]]) {
                covered += length;
            }
        }
        // With 800 pixels of ink, 100 covered passes because 800 is not below 800, while 99 fails.
        if (covered * MIN_COVERAGE_DIVISOR < ink) {
            return null;
        }

        // The picture without the coded symbols: the residual immediate generic region.
        byte[] residual = bitmap.packed().clone();
        int stride = bitmap.stride();
        for (int r = 0; r < runs; r++) {
            if (!placed[component[r]]) {
                continue;
            }
            for (int x = runStart[r]; x <= runEnd[r]; x++) {
                residual[runY[r] * stride + (x >>> 3)] &= (byte) ~(0x80 >>> (x & 7));
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.packed().length / 16 + 64);
        Jbig2Generic.pageInformation(out, bitmap.width(), bitmap.height());
        dictionary(out, dictionary);
        textRegion(out, instances, dictionary.size());
        residual(out, residual, stride);
        return out.toByteArray();
    }

    /** The maximal ink runs of the picture, with their connected-component unions. */
    private int[] runY;
    private int[] runStart;
    private int[] runEnd;
    private int[] parent;
    private int runs;

    private boolean findRuns() {
        int w = bitmap.width();
        int h = bitmap.height();
        int stride = bitmap.stride();
        byte[] bits = bitmap.packed();
        // Run count first, so the arrays are sized exactly and oversized inputs are refused.
        long count = countRuns(bits, w, stride, h);
        if (count > MAX_RUNS) {
            return false;
        }
        // Allocating at least one slot means an empty picture still gets arrays; it then returns
        // false through runs > 0.
        int size = (int) Math.max(1, count);
        runY = new int[size];
        runStart = new int[size];
        runEnd = new int[size];
        parent = new int[size];
        // Before the first row the window [0, 0) neither overlaps nor touches anything.
        int previousFirst = 0;
        int previousEnd = 0;
        for (int y = 0; y < h; y++) {
            LineArt.checkpoint();
            int first = runs;
            int row = y * stride;
            // Whole zero bytes are skipped at byte boundaries, other pixels one at a time.
            for (int x = 0; x < w; ) {
                int b = bits[row + (x >>> 3)] & 0xFF;
                if ((x & 7) == 0 && b == 0) {
                    x += 8;
                    continue;
                }
                if ((b & (0x80 >>> (x & 7))) == 0) {
                    x++;
                    continue;
                }
                int start = x;
                while (x < w && (bits[row + (x >>> 3)] & (0x80 >>> (x & 7))) != 0) {
                    x++;
                }
                // This fails only if more runs turn up than countRuns found, and it refuses the
                // picture.
                if (!addRun(y, start, x - 1)) {
                    return false;
                }
            }
            // 8-connectivity: two runs touch when their column spans meet within one.
            int p = previousFirst;
            for (int r = first; r < runs; r++) {
                while (p < previousEnd && runEnd[p] < runStart[r] - 1) {
                    p++;
                }
                for (int q = p; q < previousEnd && runStart[q] <= runEnd[r] + 1; q++) {
                    union(r, q);
                }
            }
            previousFirst = first;
            previousEnd = runs;
        }
        return runs > 0;
    }

    /** Counts the runs by their starts: set pixels whose left neighbour is clear. */
    private static long countRuns(byte[] bits, int w, int stride, int h) {
        // This masks the padding of the last byte; w = 10 gives 0xC0.
        int last = (w & 7) == 0 ? 0xFF : (0xFF << (8 - (w & 7))) & 0xFF;
        long count = 0;
        for (int y = 0; y < h; y++) {
            int previous = 0;
            int i = y * stride;
            int end = i + stride;
            while (i < end) {
                int b = bits[i] & (i == end - 1 ? last : 0xFF);
                // A set bit starts a run unless the bit to its left, possibly the last bit of
                // the previous byte, is set too.
                count += Integer.bitCount(b & ~((b >>> 1) | (previous << 7)));
                previous = b & 1;
                i++;
            }
        }
        return count;
    }

    private boolean addRun(int y, int start, int end) {
        if (runs == runY.length) {
            return false;
        }
        runY[runs] = y;
        runStart[runs] = start;
        runEnd[runs] = end;
        parent[runs] = runs;
        runs++;
        return true;
    }

    private int find(int r) {
        while (parent[r] != r) {
            parent[r] = parent[parent[r]];
            r = parent[r];
        }
        return r;
    }

    private void union(int a, int b) {
        int ra = find(a);
        int rb = find(b);
        // The lower index always wins, so a set's root is its lowest run index, which is its first
        // run in raster order.
        if (ra != rb) {
            // The lower index becomes the root.
            parent[Math.max(ra, rb)] = Math.min(ra, rb);
        }
    }

    /** The symbol dictionary segment. */
    private static void dictionary(ByteArrayOutputStream out, List<Shape> shapes) {
        MqEncoder coder = new MqEncoder(4096);
        MqEncoder.Contexts gb = new MqEncoder.Contexts(1 << 16);
        Integers heights = new Integers();
        Integers widths = new Integers();
        Integers exports = new Integers();
        int height = 0;
        for (int i = 0; i < shapes.size(); ) {
            int h = shapes.get(i).h();
            // Heights are delta coded against the previous class, and widths against the previous
            // symbol in the class. An out-of-band width ends each class.
            heights.encode(coder, h - height);
            height = h;
            int width = 0;
            while (i < shapes.size() && shapes.get(i).h() == h) {
                Shape shape = shapes.get(i);
                widths.encode(coder, shape.w() - width);
                width = shape.w();
                // All symbols share one context set and are coded without typical prediction,
                // matching the zero flags written below.
                Jbig2Generic.generic(
                        coder, gb, shape.bits(), shape.stride(), shape.w(), h, false);
                i++;
            }
            widths.outOfBand(coder);
        }
        // Export flags as runs: none skipped, then all of them exported.
        exports.encode(coder, 0);
        exports.encode(coder, shapes.size());

        byte[] data = coder.finish();
        // Type 0 is a symbol dictionary. The length counts 2 flag bytes, 8 AT bytes, the two
        // symbol counts (8) and the data.
        Jbig2Generic.header(out, 1, 0, 2 + Jbig2Generic.AT.length + 8 + data.length, -1);
        // Flags: arithmetic coding, template 0, no refinement.
        out.write(0x00);
        out.write(0x00);
        out.writeBytes(Jbig2Generic.AT);
        Jbig2Generic.int32(out, shapes.size()); // SDNUMEXSYMS
        Jbig2Generic.int32(out, shapes.size()); // SDNUMNEWSYMS
        out.writeBytes(data);
    }

    /** The text region, arithmetic coded over fixed-length symbol identifiers. */
    private void textRegion(ByteArrayOutputStream out, List<int[]> instances, int symbols) {
        instances.sort(Comparator.comparingInt((int[] inst) -> inst[0]).thenComparingInt(inst -> inst[1]));
        // This is the number of bits needed for ids 0..symbols-1; 5 symbols give 3.
        int length = 32 - Integer.numberOfLeadingZeros(symbols - 1);
        // { y, x, id, w }
        MqEncoder coder = new MqEncoder(instances.size() * 3);
        Integers strips = new Integers();
        Integers firsts = new Integers();
        Integers steps = new Integers();
        // Each identifier bit is coded in the context of the bits before it, led by a 1.
        MqEncoder.Contexts idContexts = new MqEncoder.Contexts(1 << (length + 1));
        // The initial strip T is 0, so each strip's DT is its row minus the previous strip's row.
        strips.encode(coder, 0);
        int stripT = 0;
        int firstS = 0;
        for (int i = 0; i < instances.size(); ) {
            int t = instances.get(i)[0];
            strips.encode(coder, t - stripT); // DT
            stripT = t;
            int curS = 0;
            boolean first = true;
            while (i < instances.size() && instances.get(i)[0] == t) {
                int[] inst = instances.get(i);
                if (first) {
                    // The first symbol of a strip is placed relative to the previous strip's first
                    // x, so this delta can be negative.
                    firsts.encode(coder, inst[1] - firstS); // FIRSTS
                    firstS = inst[1];
                    first = false;
                } else {
                    steps.encode(coder, inst[1] - curS); // IDS
                }
                symbolId(coder, idContexts, length, inst[2]);
                // The next gap is counted from this symbol's right edge. With x 10 and width 6
                // this gives 15, so a symbol at x 20 codes 5.
                curS = inst[1] + inst[3] - 1;
                i++;
            }
            steps.outOfBand(coder);
        }

        byte[] data = coder.finish();
        // Type 6 is an immediate text region referring to segment 1, the dictionary. The length
        // counts 17 bytes of region information, 2 flag bytes and the 4-byte instance count.
        Jbig2Generic.header(out, 2, 6, 17 + 6 + data.length, 1);
        Jbig2Generic.regionInformation(out, bitmap.width(), bitmap.height(), 0, 0);
        // Flags: arithmetic coding, no refinement, one-row strips, REFCORNER TOPLEFT.
        out.write(0x00);
        out.write(0x10);
        // SBNUMINSTANCES, then the arithmetic-coded data.
        Jbig2Generic.int32(out, instances.size());
        out.writeBytes(data);
    }

    /** One symbol identifier: {@code length} bits, most significant first, in their context tree. */
    private static void symbolId(MqEncoder coder, MqEncoder.Contexts contexts, int length, int id) {
        int prev = 1;
        for (int b = length - 1; b >= 0; b--) {
            int bit = (id >>> b) & 1;
            coder.encode(contexts, prev, bit);
            prev = (prev << 1) | bit;
        }
    }

    /** The uncovered ink as an immediate generic region, cropped to its bound - or nothing at all. */
    private void residual(ByteArrayOutputStream out, byte[] residual, int stride) {
        int w = bitmap.width();
        int h = bitmap.height();
        int top = -1;
        int bottom = -1;
        int left = w;
        int right = -1;
        for (int y = 0; y < h; y++) {
            LineArt.checkpoint();
            for (int i = 0; i < stride; i++) {
                int b = residual[y * stride + i] & 0xFF;
                if (b == 0) {
                    continue;
                }
                if (top < 0) {
                    top = y;
                }
                bottom = y;
                // numberOfLeadingZeros on an int counts the 24 bits above the byte. For i = 2 and
                // b = 0x20, both left and right are 18.
                left = Math.min(left, i * 8 + Integer.numberOfLeadingZeros(b) - 24);
                right = Math.max(right, i * 8 + 7 - Integer.numberOfTrailingZeros(b));
            }
        }
        if (top < 0) {
            // When no residual ink is left, segment 3 is not written.
            return;
        }
        int cw = right - left + 1;
        int ch = bottom - top + 1;
        int cstride = (cw + 7) >>> 3;
        byte[] crop = new byte[cstride * ch];
        for (int y = 0; y < ch; y++) {
            LineArt.checkpoint();
            int row = (y + top) * stride;
            for (int x = 0; x < cw; x++) {
                int sx = x + left;
                if ((residual[row + (sx >>> 3)] & (0x80 >>> (sx & 7))) != 0) {
                    crop[y * cstride + (x >>> 3)] |= (byte) (0x80 >>> (x & 7));
                }
            }
        }
        Jbig2Generic.region(out, 3, crop, cstride, cw, ch, left, top);
    }
}
