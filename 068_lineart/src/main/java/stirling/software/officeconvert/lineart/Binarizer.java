package stirling.software.officeconvert.lineart;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Reduces a frame to one-bit ink for every method LineArt offers.
 */
final class Binarizer {

    private static final double QUANTUM = 65535.0;

    /** 255/65535: drops the 16-bit levels to eight bits. */
    private static final double EIGHT_SCALE = 255.0 / QUANTUM;

    private static final double[] RED = weights(0.212656);
    private static final double[] GREEN = weights(0.715158);
    private static final double[] BLUE = weights(0.072186);

    /**
     * How far below both red and green the blue channel must sit before an 8-pixel block counts as
     * tinted.
     */
    private static final int MIN_BLUE_DEFICIT = 48;

    private Binarizer() {}

    /** Binarizes a whole decoded frame. */
    static Bitmap binarize(BufferedImage image, LineArt.Options options) {
        try {
            // frames with alpha take their edges from AlphaEdges
            if (options.method() == LineArt.Method.EDGES && image.getColorModel().hasAlpha()) {
                var edges = AlphaEdges.binarize(image, options);
                // The alpha path reads the whole image as one band for the ink colour.
                return options.inkColour() ? edges.withInk(meanInk(Source.of(image), image.getHeight(), edges)) : edges;
            }
            return binarize(Source.of(image), options, image.getHeight());
        } catch (IOException impossible) {
            throw new UncheckedIOException(impossible);
        }
    }

    /** Binarizes {@code source} from greys that {@code rows} at a time are decoded, read and dropped. */
    static Bitmap binarize(Source source, LineArt.Options options, int rows) throws IOException {
        // The edge pass keeps the bins by default when one band covers the whole frame.
        return binarize(source, options, rows, rows >= source.height);
    }

    /**
     * As {@link #binarize(Source, LineArt.Options, int)}, but with {@code lines} choosing whether the
     * edge pass keeps the bins of the whole frame instead of reading the greys a second time.
     */
    static Bitmap binarize(Source source, LineArt.Options options, int rows, boolean lines)
            throws IOException {
        LineArt.checkpoint();
        int width = source.width;
        int height = source.height;
        // Only Sauvola reads the tinted blocks, so other methods skip marking them.
        var dark = options.method() == LineArt.Method.SAUVOLA ? new Tint(width, height) : null;
        var greys = greys(source, rows, dark);
        var out = Bitmap.blank(width, height);
        switch (options.method()) {
            // the level is fixed, so each row is read and dropped as it arrives
            case FIXED -> {
                // The percentage becomes a 16-bit level: 50 gives 32767.5.
                double level = options.threshold() / 100.0 * QUANTUM;
                scan(greys, width, height, 0, (band, top, start, end) -> {
                    for (int y = start; y < end; y++) {
                        LineArt.checkpoint();
                        int to = (y - top) * width;
                        for (int x = 0; x < width; x++) {
                            // darkness sets the ink
                            if (band[to + x] <= level) out.set(x, y);
                        }
                    }
                });
            }
            // every row goes through the histogram before any is thresholded
            case OTSU -> {
                var histogram = new long[256];
                scan(greys, width, height, 0, (band, top, start, end) -> {
                    for (int i = (start - top) * width, last = (end - top) * width; i < last; i++) {
                        histogram[eight(band[i])] += 1;
                    }
                });
                // The histogram must be complete before any row is thresholded, so the greys are
                // read a second time.
                int level = otsuLevel(histogram);
                // darkness sets the ink
                scan(greys, width, height, 0, (band, top, start, end) -> {
                    for (int y = start; y < end; y++) {
                        LineArt.checkpoint();
                        int to = (y - top) * width;
                        for (int x = 0; x < width; x++) {
                            if (eight(band[to + x]) <= level) out.set(x, y);
                        }
                    }
                });
            }
            case SAUVOLA -> {
                int window = window(options.window(), width, height);
                var paper = new Paper(width, height, window);
                var ink = Bitmap.blank(width, height);
                var full = Bitmap.blank(width, height);
                // Rows are handed over once this many rows below them have arrived. The paper
                // model reads that far below, as fed on the next line.
                int reach = window / 2 + Paper.lookahead(width, height, window);
                var sauvola = new Sauvola(width, height, window, options.k(), dark);
                ring(greys, width, height, window / 2, reach, (band, capacity, start, end) -> {
                    paper.feed(band, capacity, Math.min(height, end + reach));
                    sauvola.rows(band, capacity, start, end, paper, out, ink, full);
                });
                // Runs after the last band, once all rows have been thresholded.
                Paper.grow(out, ink, full, window);
            }
            case EDGES -> edges(greys, width, height, options.edgeLevel(), options.threshold(), out, lines);
        }
        // optionally recolour the ink with the mean colour found under it
        return options.inkColour() ? out.withInk(meanInk(source, rows, out)) : out;
    }

    /**
     * How many rows of context around a row {@code binarize} reads for the given method.
     */
    static int context(LineArt.Options options, int width, int height) {
        return switch (options.method()) {
            case FIXED, OTSU -> 0;
            case SAUVOLA -> {
                int window = window(options.window(), width, height);
                // Half the window plus one row, plus half the paper lookahead rounded up.
                yield window / 2 + 1 + Math.ceilDiv(Paper.lookahead(width, height, window), 2);
            }
            // The edge window spans 2*level+1 rows.
            case EDGES -> 2 * options.edgeLevel() + 1;
        };
    }

    /** The window actually used: as requested, or 1/48 of the short side bounded to 15..127. */
    static int window(int requested, int width, int height) {
        // An odd window has a centre pixel; a request of 24 becomes 25.
        if (requested > 0) return requested | 1;
        // For example, a short side of 960 gives 20, which becomes 21. A side of 300 gives 6,
        // raised to 15, and a side of 10000 gives 208, cut to 127.
        return Math.clamp(Math.min(width, height) / 48, 15, 127) | 1;
    }

    /**
     * Greyscale streamed {@code rows} at a time. At most two band buffers (the first band's and one
     * shared by the later ones) are ever held.
     */
    static Greys greys(Source source, int rows) throws IOException {
        return greys(source, rows, null);
    }

    /**
     * As {@link #greys(Source,int)}, also marking {@code dark} with the colour blocks so they are
     * measured in the same read.
     */
    static Greys greys(Source source, int rows, Tint dark) throws IOException {
        if (rows < source.height) {
            // the first band keeps its own buffer; later bands share the second
            var old = new float[2][];
            // Every call to each() decodes the bands again, so a method that reads the greys twice
            // pays for two decodes.
            return band -> source.bands(rows, false, (top, raster) -> {
                // A consumer may keep the first band's array as its holding buffer and append to
                // it, so later bands are never decoded into it. Later bands are copied out before
                // the next arrives, so one shared buffer serves them all.
                int slot = top == 0 ? 0 : 1;
                band.accept(top, old[slot] = grey(raster, old[slot], dark, top), raster.getHeight());
            });
        }
        var whole = new float[1][];
        source.bands(rows, false, (top, raster) -> {
            whole[0] = grey(raster, null, dark, top);
        });
        // Decoded once, when greys() is called. Every pass then gets the same plane.
        return band -> band.accept(0, whole[0], source.height);
    }

    /**
     * Hands {@code rows} the greys gathered in one buffer, each row once {@code radius} rows below
     * it have arrived (or the frame is complete), keeping {@code radius} rows above the next
     * unprocessed row.
     */
    static void scan(Greys greys, int width, int height, int radius, Rows rows)
            throws IOException {
        // first row and row count of the buffer, and how far it has been processed
        var at = new int[3];
        var window = new float[][] {new float[0]};
        greys.each((top, band, n) -> {
            LineArt.checkpoint();
            int start = at[0], have = at[1];
            var hold = window[0];
            // nothing held yet: use the band itself as the buffer
            if (have == 0) {
                // The first band's array becomes the buffer, so later bands are appended to it
                // rather than copied.
                hold = band;
                start = top;
            } else {
                // Math.multiplyExact makes an overflowing size throw instead of wrapping.
                if (hold.length < (have + n) * width) {
                    hold = Arrays.copyOf(hold, Math.multiplyExact(have + n, width));
                }
                System.arraycopy(band, 0, hold, have * width, n * width);
            }
            have += n;
            int stop = start + have;
            int done = at[2];
            // wait for radius rows below unless the frame is complete
            int keep = stop >= height ? height : stop - radius;
            if (keep > done) {
                rows.process(hold, start, done, keep);
                done = keep;
            }
            // keep only the rows the trailing window still reads, then compact
            int from = Math.max(start, done - radius);
            if (from > start && done < height) {
                int skip = from - start;
                System.arraycopy(hold, skip * width, hold, 0, (have - skip) * width);
                have -= skip;
                start = from;
            }
            window[0] = hold;
            at[0] = start;
            at[1] = have;
            at[2] = done;
        });
    }

    /**
     * Like {@link #scan}, but keeps the rows in a ring buffer that holds the {@code behind} rows
     * still read above, the {@code ahead} rows needed below and the incoming band, handing rows over
     * once {@code ahead} rows below them have arrived (or the frame is complete).
     */
    static void ring(Greys greys, int width, int height, int behind, int ahead, RingRows rows)
            throws IOException {
        var hold = new float[][] {null};
        var at = new int[2];
        greys.each((top, band, n) -> {
            LineArt.checkpoint();
            var buffer = hold[0];
            int rowsCapacity = at[0], done = at[1];
            // a frame that arrives whole is used as it is
            if (buffer == null && top == 0 && n >= height) {
                buffer = band;
                rowsCapacity = height;
            } else {
                // the oldest row a trailing window still reads
                int oldest = Math.max(0, Math.min(top, done - behind));
                // Grows when the rows from the oldest still read to the end of the new band no
                // longer fit in the ring.
                if (buffer == null || top + n - oldest > rowsCapacity) {
                    int needed = top + n - oldest;
                    // room for the live rows, the windows on both sides and the new band, but
                    // never more than the frame
                    int target = Math.max(needed, behind + ahead + n + 1);
                    int grow = Math.min(height, target);
                    var next = new float[Math.multiplyExact(grow, width)];
                    // live rows move to their slots in the new ring
                    for (int y = oldest; y < top; y++) {
                        // Row y lives at y % capacity, so a live row's slot changes when the
                        // capacity changes.
                        System.arraycopy(buffer, y % rowsCapacity * width, next, y % grow * width, width);
                    }
                    buffer = next;
                    rowsCapacity = grow;
                }
                // copied in runs because a band can wrap past the end of the ring
                for (int copied = 0; copied < n; ) {
                    int slot = (top + copied) % rowsCapacity;
                    int run = Math.min(n - copied, rowsCapacity - slot);
                    System.arraycopy(band, copied * width, buffer, slot * width, run * width);
                    copied += run;
                }
            }
            int stop = top + n;
            int ready = stop >= height ? height : stop - ahead;
            if (ready > done) {
                rows.process(buffer, rowsCapacity, done, ready);
                done = ready;
            }
            hold[0] = buffer;
            at[0] = rowsCapacity;
            at[1] = done;
        });
    }

    /** The image as 16-bit luminance, row by row. */
    static float[] grey(BufferedImage image) {
        return grey(image, null);
    }

    /**
     * {@link #grey(BufferedImage)} without allocating the plane when {@code reuse} is large enough.
     */
    static float[] grey(BufferedImage image, float[] reuse) {
        return grey(image, reuse, null, 0);
    }

    /**
     * As {@link #grey(BufferedImage, float[])}, also marking the tinted blocks in {@code dark} for
     * rows from {@code top} on and tagging their greys with the blue deficit.
     */
    static float[] grey(BufferedImage image, float[] reuse, Tint dark, int top) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Throws on overflow instead of sizing the plane from a wrapped product.
        int size = Math.multiplyExact(width, height);
        // A reused plane may be longer than the image; only the first width*height values are
        // written.
        var grey = (reuse != null && reuse.length >= size) ? reuse : new float[size];
        var raster = image.getRaster();
        // single-band grey is read from its samples, bytes scaled to 16 bits
        if (raster.getNumBands() == 1
                && image.getColorModel().getColorSpace().getType() == java.awt.color.ColorSpace.TYPE_GRAY
                && image.getColorModel().getPixelSize() >= 8) {
            // 255*257 = 65535, so byte samples fill the 16-bit range. Wider samples are taken as
            // they are.
            float scale = raster.getTransferType() == java.awt.image.DataBuffer.TYPE_BYTE ? 257f : 1f;
            var values = new int[width];
            for (int y = 0; y < height; y++) {
                LineArt.checkpoint();
                raster.getSamples(0, y, width, 1, 0, values);
                for (int x = 0; x < width; x++) grey[y * width + x] = values[x] * scale;
            }
            return grey;
        }
        boolean vivid = dark != null;
        // packed int rasters are read straight from their buffer
        boolean fast =
                (image.getType() == BufferedImage.TYPE_INT_ARGB
                                || image.getType() == BufferedImage.TYPE_INT_RGB)
                        && raster.getDataBuffer() instanceof DataBufferInt
                        && raster.getSampleModel() instanceof SinglePixelPackedSampleModel;
        // a subraster shares its parent's buffer, so reads start at its translated origin
        int originX = -raster.getSampleModelTranslateX();
        int originY = -raster.getSampleModelTranslateY();
        // interleaved byte rasters are read from their bands
        if (image.getType() == BufferedImage.TYPE_3BYTE_BGR
                && raster.getDataBuffer() instanceof DataBufferByte db
                && raster.getSampleModel() instanceof PixelInterleavedSampleModel sm) {
            byte[] bytes = db.getData();
            int stride = sm.getPixelStride();
            int[] offsets = sm.getBandOffsets();
            for (int y = 0; y < height; y++) {
                LineArt.checkpoint();
                // Includes the data buffer's own offset, since the bytes array can start before
                // the pixel data.
                int at = (y + originY) * sm.getScanlineStride() + originX * stride
                        + db.getOffset();
                plainRow(bytes, at, stride, offsets, grey, y * width, width);
                // tinted blocks get their blue deficit tagged into the grey
                if (vivid && markBlocks(bytes, at, stride, offsets, width, dark, top + y)) {
                    vividBlocks(bytes, at, stride, offsets, grey, y * width, width, dark, top + y);
                }
            }
            return grey;
        }
        int[] pixels = fast ? ((DataBufferInt) raster.getDataBuffer()).getData() : null;
        int stride = fast
                ? ((SinglePixelPackedSampleModel) raster.getSampleModel()).getScanlineStride()
                : 0;
        var row = fast ? null : new int[width];
        for (int y = 0; y < height; y++) {
            LineArt.checkpoint();
            int base = fast
                    ? (y + originY) * stride + originX + raster.getDataBuffer().getOffset()
                    : 0;
            // Other layouts go through getRGB, which gives default ARGB ints that the int row
            // reader can decode.
            if (!fast) image.getRGB(0, y, width, 1, row, 0, width);
            int[] source = fast ? pixels : row;
            int offset = fast ? base : 0;
            plainRow(source, offset, grey, y * width, width);
            if (vivid && markBlocks(source, offset, width, dark, top + y)) {
                vividBlocks(source, offset, grey, y * width, width, dark, top + y);
            }
        }
        return grey;
    }

    /**
     * The weights sum to one, so neutral greys map straight to their 16-bit level.
     */
    private static void plainRow(byte[] pixels, int offset, int stride, int[] offsets, float[] grey, int row,
            int width) {
        for (int x = 0, at = offset; x < width; x++, at += stride) {
            grey[row + x] = (float) (RED[pixels[at + offsets[0]] & 0xFF]
                    + GREEN[pixels[at + offsets[1]] & 0xFF]
                    + BLUE[pixels[at + offsets[2]] & 0xFF]);
        }
    }

    /**
     * The weights sum to one, so neutral greys map straight to their 16-bit level.
     */
    private static void plainRow(int[] pixels, int at, float[] grey, int row, int width) {
        for (int x = 0; x < width; x++) {
            int pixel = pixels[at + x];
            grey[row + x] = (float) (RED[pixel >>> 16 & 0xFF]
                    + GREEN[pixel >>> 8 & 0xFF]
                    + BLUE[pixel & 0xFF]);
        }
    }

    /**
     * Tags the greys of the marked blocks in row {@code y} with their blue deficit.
     */
    private static void vividBlocks(byte[] pixels, int offset, int stride, int[] offsets, float[] grey,
            int row, int width, Tint dark, int y) {
        for (int w = 0, words = dark.words(); w < words; w++) {
            for (long bits = dark.word(y, w); bits != 0; ) {
                // The run of set bits starts at the lowest one. Each bit is an 8-pixel block, so
                // block w*64+run starts at pixel (w*64+run)*8, and the last block is cut at width.
                int run = Long.numberOfTrailingZeros(bits);
                int length = Long.numberOfTrailingZeros(~(bits >>> run));
                // Clears the run just read. A 64-bit run needs its own case because a Java long
                // shift uses only the low six bits, so 1L << 64 is 1, not 0.
                bits &= length == 64 ? 0 : ~(((1L << length) - 1) << run);
                for (int x = (w * 64 + run) * 8, end = Math.min(width, x + length * 8),
                                at = offset + x * stride;
                        x < end;
                        x++, at += stride) {
                    grey[row + x] = tagged(
                            grey[row + x],
                            deficit(pixels[at + offsets[0]] & 0xFF,
                                    pixels[at + offsets[1]] & 0xFF,
                                    pixels[at + offsets[2]] & 0xFF));
                }
            }
        }
    }

    /**
     * Tags the greys of the marked blocks in row {@code y} with their blue deficit.
     */
    private static void vividBlocks(int[] pixels, int at, float[] grey, int row, int width, Tint dark, int y) {
        for (int w = 0, words = dark.words(); w < words; w++) {
            for (long bits = dark.word(y, w); bits != 0; ) {
                int run = Long.numberOfTrailingZeros(bits);
                int length = Long.numberOfTrailingZeros(~(bits >>> run));
                bits &= length == 64 ? 0 : ~(((1L << length) - 1) << run);
                for (int x = (w * 64 + run) * 8, end = Math.min(width, x + length * 8); x < end; x++) {
                    int pixel = pixels[at + x];
                    grey[row + x] = tagged(grey[row + x],
                            deficit(pixel >>> 16 & 0xFF,
                                    pixel >>> 8 & 0xFF,
                                    pixel & 0xFF));
                }
            }
        }
    }

    /**
     * Marks each 8-pixel block whose first pixel has blue well below red and green, and the block to
     * its left.
     */
    private static boolean markBlocks(byte[] pixels, int offset, int stride, int[] offsets, int width, Tint dark,
            int y) {
        boolean any = false;
        // Only the first pixel of each 8-pixel block is sampled. Marking the left block as well
        // covers a tint that starts after that block's first pixel.
        for (int x = 0, at = offset; x < width; x += 8, at += 8 * stride) {
            int blue = pixels[at + offsets[2]] & 0xFF;
            // mark the block and the one to its left
            if ((pixels[at + offsets[0]] & 0xFF) - blue >= MIN_BLUE_DEFICIT
                    && (pixels[at + offsets[1]] & 0xFF) - blue >= MIN_BLUE_DEFICIT) {
                dark.mark(y, x / 8);
                // Block 0 has no left neighbour.
                if (x > 0) dark.mark(y, x / 8 - 1);
                any = true;
            }
        }
        return any;
    }

    /**
     * Marks each 8-pixel block whose first pixel has blue well below red and green, and the block to
     * its left.
     */
    private static boolean markBlocks(int[] pixels, int at, int width, Tint dark, int y) {
        boolean any = false;
        for (int x = 0; x < width; x += 8) {
            int pixel = pixels[at + x];
            int blue = pixel & 0xFF;
            // mark the block and the one to its left
            if ((pixel >>> 16 & 0xFF) - blue >= MIN_BLUE_DEFICIT
                    && (pixel >>> 8 & 0xFF) - blue >= MIN_BLUE_DEFICIT) {
                dark.mark(y, x / 8);
                if (x > 0) dark.mark(y, x / 8 - 1);
                any = true;
            }
        }
        return any;
    }

    /** Blue's shortfall below red and green, or zero when it is under {@link #MIN_BLUE_DEFICIT}. */
    static int deficit(int r, int g, int b) {
        int deficit = Math.min(r, g) - b;
        // branch-free: zero below the minimum, the deficit otherwise
        return deficit & ~((deficit - MIN_BLUE_DEFICIT) >> 31);
    }

    /**
     * Carries a blue deficit in the luminance's low byte.
     */
    static float tagged(float luminance, int deficit) {
        // Overwrites the low eight mantissa bits with the deficit, which must be 0..255. Below
        // 65536 one unit in the last place is at most 1/256, so the tag moves the grey by less
        // than one 16-bit level and thresholds barely notice it.
        return Float.intBitsToFloat(Float.floatToRawIntBits(luminance) & ~0xFF | deficit);
    }

    /** The tag read back from the low byte. */
    static int blueDeficit(float tagged) {
        return Float.floatToRawIntBits(tagged) & 0xFF;
    }

    /** 16-bit weights for one luminance coefficient. */
    private static double[] weights(double coefficient) {
        var table = new double[256];
        // i*257 spans 0..65535 (255*257 = 65535). The three coefficients sum to 1, so 128,128,128
        // maps to 32896.
        for (int i = 0; i < 256; i++) table[i] = coefficient * (i * 257);
        return table;
    }

    /** Edge detection: negated edge rows, thresholded through {@link #thresholdEdges}. */
    private static void edges(
            Greys greys,
            int width,
            int height,
            int level,
            double threshold,
            Bitmap out,
            boolean lines)
                    throws IOException {
        var negated = new float[width];
        var ring = new double[2 * level + 1][];
        int[] ringRow = new int[2 * level + 1];
        thresholdEdges(
                band -> {
                    // Reset on each pass over the greys, so every pass recomputes its row sums
                    // rather than using ones left from an earlier pass.
                    Arrays.fill(ringRow, -1);
                    scan(greys, width, height, level, (buffer, top, start, end) -> {
                        for (int y = start; y < end; y++) {
                            LineArt.checkpoint();
                            negatedEdges(buffer, top, width, height, y, level, ring, ringRow, negated);
                            // The row array is reused for the next row, so the consumer must
                            // finish with it first.
                            band.accept(y, negated, 1);
                        }
                    });
                },
                width,
                height,
                threshold,
                out,
                lines);
    }

    /**
     * Thresholds edge lines, reading them twice.
     */
    static void thresholdEdges(Greys lines, int width, int height, double threshold, Bitmap out)
            throws IOException {
        thresholdEdges(lines, width, height, threshold, out, false);
    }

    static void thresholdEdges(
            Greys lines, int width, int height, double threshold, Bitmap out, boolean remember)
                    throws IOException {
        var histogram = new double[1 << 16];
        // when remembered, each pixel's bin is kept so the lines need not be read twice
        char[] classes = remember ? new char[Math.multiplyExact(width, height)] : null;
        lines.each((y, line, n) -> {
            int at = y * width;
            for (float value : line) {
                int bin = bin(value);
                histogram[bin]++;
                if (classes != null && at < classes.length) classes[at++] = (char) bin;
            }
        });
        double[] map = stretch(histogram, (double) width * height);
        // the stretched values are stretched a second time
        var stretched = new double[1 << 16];
        // Each bin's count moves to the bin of its stretched value. That histogram is stretched
        // again, and the selection reads the second map through the first.
        for (int bin = 0; bin < map.length; bin++) stretched[bin((float) map[bin])] += histogram[bin];
        double[] summary = stretch(stretched, (double) width * height);
        boolean[] selected = new boolean[1 << 16];
        double level = threshold / 100 * QUANTUM;
        for (int bin = 0; bin < selected.length; bin++) {
            selected[bin] = summary[bin((float) map[bin])] <= level;
        }
        if (classes != null) {
            for (int y = 0; y < height; y++) {
                LineArt.checkpoint();
                int at = y * width;
                for (int x = 0; x < width; x++) {
                    if (selected[classes[at + x]]) out.set(x, y);
                }
            }
            return;
        }
        lines.each((y, line, n) -> {
            for (int x = 0; x < width; x++) {
                if (selected[bin(line[x])]) out.set(x, y);
            }
        });
    }

    /**
     * Maps each bin so the darkest 2% and the lightest 1% clip and the rest stretch linearly.
     */
    private static double[] stretch(double[] histogram, double population) {
        double black = 0.02 * population;
        double white = 0.99 * population;
        // First is the first bin at which the darkest 2% is exceeded, and last is where the
        // lightest 1% is exceeded from the top. For example, first 1000 and last 61000 map bin
        // 31000 to 65535*30000/60000 = 32767.5.
        int first = 0;
        for (double sum = 0; first <= QUANTUM; first++) {
            sum += histogram[first];
            if (sum > black) break;
        }
        int last = (int) QUANTUM;
        for (double sum = 0; last != 0; last--) {
            sum += histogram[last];
            if (sum > population - white) break;
        }
        var map = new double[1 << 16];
        double scale = (last == first) ? 0.0 : 1.0 / (last - first);
        for (int bin = 0; bin < map.length; bin++) {
            // When first equals last there is no range to stretch, so each bin maps to itself.
            map[bin] = (last == first)
                    ? bin
                    : (bin < first)
                            ? 0.0
                            : (bin > last)
                                    ? QUANTUM
                                    : (float) Math.clamp(QUANTUM * scale * (bin - first), 0, QUANTUM);
        }
        return map;
    }

    /** Bytes of the per-pixel bins the edge threshold keeps when it remembers them. */
    static long edgeBytes(int width, int height) {
        // For example, 1000 by 1000 pixels is 2,000,000 bytes.
        return 2L * width * height;
    }

    /**
     * Rounds a 16-bit level to its histogram bin, clamped to 0..65535.
     */
    private static int bin(float value) {
        // Catches NaN as well as zero and negatives.
        if (!(value > 0)) return 0;
        if (value >= QUANTUM) return (int) QUANTUM;
        return (int) (value + 0.5);
    }

    /**
     * Row {@code y} of the negated edge image: each sample becomes 65535 minus the window area
     * times the sample less the window sum, rows outside the frame clamped to its edge.
     */
    private static void negatedEdges(
            float[] buffer,
            int top,
            int width,
            int height,
            int y,
            int radius,
            double[][] vertical,
            int[] rows,
            float[] out) {
        int cells = 2 * radius + 1;
        double weight = cells * cells;
        // the ring holds the most recent row sums, so each source row is summed once
        for (int dy = -radius; dy <= radius; dy++) {
            int source = Math.clamp(y + dy, 0, height - 1);
            // Each source row has a fixed slot. Any 2r+1 consecutive rows fill distinct slots, and
            // rows clamped at the frame edge share one.
            int slot = Math.floorMod(source, cells);
            if (rows[slot] != source) {
                vertical[slot] = across(buffer, (source - top) * width, width, radius, vertical[slot]);
                rows[slot] = source;
            }
        }
        int at = (y - top) * width;
        for (int x = 0; x < width; x++) {
            double window = 0;
            for (int dy = -radius; dy <= radius; dy++) {
                window += vertical[Math.clamp(y + dy, 0, height - 1) % cells][x];
            }
            // Window area times the centre, minus the window sum, is zero on a flat patch. There
            // the output is 65535 (white), and only changes in grey come out darker.
            float square = (float) (weight * buffer[at + x] - window);
            out[x] = (float) (QUANTUM - square);
        }
    }

    /** The window sum along one row left to right, missing columns clamped like a padded input. */
    private static double[] across(
            float[] buffer, int at, int width, int radius, double[] reuse) {
        var out = (reuse != null && reuse.length == width) ? reuse : new double[width];
        double sum = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            sum += buffer[at + Math.clamp(dx, 0, width - 1)];
        }
        out[0] = sum;
        for (int x = 1; x < width; x++) {
            sum +=
                    buffer[at + Math.min(x + radius, width - 1)]
                            - buffer[at + Math.max(x - radius - 1, 0)];
            out[x] = sum;
        }
        return out;
    }

    /** Otsu's threshold over histogram: the split whose between-class variance is greatest. */
    static int otsuLevel(long[] histogram) {
        long total = 0;
        double sum = 0;
        for (int i = 0; i < 256; i++) {
            total += histogram[i];
            sum += i * (double) histogram[i];
        }
        double below = 0;
        long weight = 0;
        double best = -1;
        int level = 127;
        // Splits stop at 254, so bin 255 is always above the split. When every pixel shares one
        // value, no split has two classes and the level stays 127.
        for (int i = 0; i < 255; i++) {
            weight += histogram[i];
            below += i * (double) histogram[i];
            long rest = total - weight;
            if (weight == 0 || rest == 0) continue;
            double mean = below / weight;
            double meanRest = (sum - below) / rest;
            // This is the between-class variance times total squared. Total is fixed, so the best
            // split is the same.
            double variance = (double) weight * rest * (mean - meanRest) * (mean - meanRest);
            if (variance > best) {
                best = variance;
                level = i;
            }
        }
        return level;
    }

    /** 16-bit grey to 8-bit, rounded and clamped. */
    static int eight(float grey) {
        // For example, 65535 gives 255 and 32896 gives 128.
        return Math.max(0, Math.min(255, (int) (grey * EIGHT_SCALE + 0.5)));
    }

    /** Streams row bands from a source. */
    interface Greys {
        void each(GreyBand band) throws IOException;
    }

    /** One {@code rows} tall, full-width strip of greyscale starting at row {@code top}. */
    interface GreyBand {
        void accept(int top, float[] line, int rows) throws IOException;
    }

    /** Hands over the greyscale loaded so far: rows {@code start} to {@code stop} within {@code hold}, which begins at row {@code top}. */
    interface Rows {
        void process(float[] hold, int top, int start, int stop) throws IOException;
    }

    /**
     * Hands over a ring of greyscale: rows {@code start} up to {@code stop} are fresh, held at
     * {@code rows[y % size]}, which may run past the end of the array and resume at zero.
     */
    interface RingRows {
        void process(float[] rows, int size, int start, int stop) throws IOException;
    }

    /**
     * The mean colour of the source pixels under the ink of {@code paper}, or black for a grey
     * source or one without ink.
     */
    private static int meanInk(Source source, int rows, Bitmap paper) throws IOException {
        int width = paper.width();
        var pixels = new int[width];
        var sums = new long[4];
        boolean[] drawn = {false};
        source.bands(rows, false, (top, raster) -> {
            // a grey frame has no ink colour
            if (raster.getRaster().getNumBands() == 1) {
                drawn[0] = true;
                return;
            }
            for (int y = 0; y < raster.getHeight(); y++) {
                LineArt.checkpoint();
                raster.getRGB(0, y, width, 1, pixels, 0, width);
                for (int x = 0; x < width; x++) {
                    if (!paper.ink(x, top + y)) continue;
                    int pixel = pixels[x];
                    sums[0] += pixel >>> 16 & 0xFF;
                    sums[1] += pixel >>> 8 & 0xFF;
                    sums[2] += pixel & 0xFF;
                    sums[3]++;
                }
            }
        });
        // a grey frame or one without ink gets black
        if (drawn[0] || sums[3] == 0) return 0;
        long count = sums[3];
        // The channel means are truncated, not rounded.
        return (int) (sums[0] / count) << 16
                | (int) (sums[1] / count) << 8
                | (int) (sums[2] / count);
    }
}
