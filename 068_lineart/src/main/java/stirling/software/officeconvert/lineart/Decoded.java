/*
 * Decodes an image stream's filter chain as a pipeline, each filter running on its own virtual
 * thread and writing through a pipe to the next, while the caller reads the last stage through a
 * stream that counts bytes against a limit. The expected size comes from the image's width,
 * components, bits per component and height. Fax and JBIG2 stages are checked against their
 * declared sizes before decoding starts. A stage's failure is stored in a shared reference and
 * rethrown when the reader reaches end of stream; closing the reader joins all writer threads.
 */
package stirling.software.officeconvert.lineart;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.filter.Filter;
import org.apache.pdfbox.filter.FilterFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import stirling.software.officeconvert.extract.PdfFiles;

/**
 * Decodes a stream's filter chain through pipes, each filter on its own virtual thread, with
 * every stage's output capped so a small stream cannot expand without bound.
 *
 * <p>Intermediate stages are held to about four times the expected decoded size; the final
 * output to that size plus some slack.
 */
final class Decoded {

    /**
     * Filters that can run in this pipeline; check decodes only the leading run of these.
     */
    static final Set<COSName> STREAMING = Set.of(
            COSName.FLATE_DECODE,
            COSName.FLATE_DECODE_ABBREVIATION,
            COSName.LZW_DECODE,
            COSName.LZW_DECODE_ABBREVIATION,
            COSName.RUN_LENGTH_DECODE,
            COSName.RUN_LENGTH_DECODE_ABBREVIATION,
            COSName.ASCII_HEX_DECODE,
            COSName.ASCII_HEX_DECODE_ABBREVIATION,
            COSName.ASCII85_DECODE,
            COSName.ASCII85_DECODE_ABBREVIATION,
            COSName.CCITTFAX_DECODE,
            COSName.CCITTFAX_DECODE_ABBREVIATION,
            COSName.JBIG2_DECODE);

    private static final Set<COSName> FAX = Set.of(COSName.CCITTFAX_DECODE, COSName.CCITTFAX_DECODE_ABBREVIATION);

    /**
     * JBIG2 segment types whose data starts with a region width and height; checkJbig2 bounds
     * these and type 48.
     */
    private static final Set<Integer> REGIONS =
            Set.of(4, 6, 7, 20, 22, 23, 36, 38, 39, 40, 42, 43);

    /**
     * Capacity of each pipe, and the minimum slack allowed over the declared size.
     */
    private static final int PIPE = 64 * 1024;

    private Decoded() {}

    static long rowBytes(PDImageXObject image) {
        int components;
        try {
            components = image.getColorSpace().getNumberOfComponents();
        } catch (IOException e) {
            components = 1;
        }
        // Bits per row rounded up to whole bytes: width 100, 3 components, 8 bits gives (2400 + 7)
        // / 8 = 300.
        return ((long) image.getWidth() * components * Math.max(1, image.getBitsPerComponent()) + 7) / 8;
    }

    static long limit(long declared) {
        // For 1,000,000 declared bytes this is 1,000,000 + max(65,536, 15,625) = 1,065,536.
        return declared + Math.max(PIPE, declared >> 6);
    }

    private static long stageLimit(long declared) {
        // Saturates instead of overflowing once declared passes an eighth of Long.MAX_VALUE.
        return declared > Long.MAX_VALUE / 8 ? Long.MAX_VALUE : declared * 4 + 1024 * 1024;
    }

    static InputStream open(COSStream stream, List<COSName> names, long declared) throws IOException {
        return open(stream, names, declared, limit(declared));
    }

    /**
     * Decodes the stream's whole chain, or only its leading streaming filters, throwing if the
     * output outgrows its limits.
     */
    static void check(PDImageXObject image) throws IOException {
        var stream = image.getCOSObject();
        var names = Source.filters(stream);
        if (names == null) {
            return;
        }
        // multiplyExact throws ArithmeticException rather than wrapping when rows times height
        // overflows a long.
        long declared = Math.multiplyExact(rowBytes(image), image.getHeight());
        int streaming = 0;
        while (streaming < names.size() && STREAMING.contains(names.get(streaming))) {
            streaming++;
        }
        // Whole chain streaming: the output is held to the tighter final limit; a partial prefix
        // only gets the looser intermediate cap, and a chain starting with another filter is not
        // decoded here at all.
        if (streaming == names.size()) {
            drain(open(stream, names, declared));
        } else if (streaming > 0) {
            drain(open(stream, names.subList(0, streaming), declared, stageLimit(declared)));
        }
    }

    static void drain(InputStream in) throws IOException {
        try (in) {
            byte[] skip = new byte[8192];
            while (in.read(skip) >= 0) {
                PdfFiles.stopIfInterrupted();
            }
        }
    }

    private static InputStream open(
            COSStream stream, List<COSName> names, long declared, long limit) throws IOException {

        // One stage for each name in the chain, so a filter named twice decodes twice and each
        // stage's index matches its decode parameters.
        var filters = new java.util.ArrayList<Filter>();
        var kept = new java.util.ArrayList<COSName>();
        for (var name : names) {
            var filter = FilterFactory.INSTANCE.getFilter(name);
            filters.add(filter);
            kept.add(name);
        }

        // Reject a fax stage whose declared size exceeds its cap before decoding anything.
        for (int i = 0; i < filters.size(); i++) {
            // Only the last stage is held to the final limit; any earlier stage gets the
            // intermediate cap.
            if (FAX.contains(kept.get(i))) {
                long cap = i == filters.size() - 1 ? limit : stageLimit(declared);
                if (faxBytes(stream, i) > cap) {
                    throw new TooLarge(cap);
                }
            }
        }

        // Only the first failure is kept, so a later one caused by it does not replace the real
        // cause.
        var failure = new AtomicReference<Throwable>();
        var writers = new ArrayList<Thread>();
        InputStream in = stream.createRawInputStream();
        try {
            for (int i = 0; i < filters.size(); i++) {
                var pipe = new Pipe();
                var out = new PipedOutputStream(pipe);
                // The last stage's output is not capped here because Limited counts it on the
                // reading side.
                long cap = i == filters.size() - 1 ? Long.MAX_VALUE : stageLimit(declared);
                // Bound for the sizes a JBIG2 stage may declare, matched to the cap on that
                // stage's output.
                long bitmap = i == filters.size() - 1 ? limit : stageLimit(declared);
                boolean jbig2 = COSName.JBIG2_DECODE.equals(kept.get(i));
                var filter = filters.get(i);
                InputStream from = in;
                int index = i;
                // Each stage reads the previous stage's pipe, or the raw stream for the first, and
                // closes it when done.
                writers.add(Thread.ofVirtual().start(() -> {
                    try (from;
                            OutputStream to = new Capped(out, cap)) {
                        try {
                            InputStream input = jbig2 ? checkedJbig2(from, stream, index, declared, bitmap) : from;
                            filter.decode(input, to, stream, index);
                        } catch (Throwable e) {
                            // A pipe closed by its reader makes the writer fail; such failures are
                            // not recorded, so closing early is not reported as a decode error.
                            if (!pipe.closed) {
                                failure.compareAndSet(null, e);
                            }
                        }
                    } catch (Throwable e) {
                        if (!pipe.closed) {
                            failure.compareAndSet(null, e);
                        }
                    }
                }));
                in = pipe;
            }
        } catch (IOException | RuntimeException e) {
            // Closes what the threads started so far read from, then waits for them before
            // rethrowing.
            in.close();
            join(writers);
            throw e;
        }
        return new Limited(in, limit, failure, writers);
    }

    /** The decode parameters of the filter at the given position in the chain. */
    static COSDictionary parameters(COSStream stream, int index) {
        var filter = stream.getDictionaryObject(COSName.F, COSName.FILTER);
        var parms = stream.getDictionaryObject(COSName.DP, COSName.DECODE_PARMS);
        // A single filter name pairs with a single parameters dictionary, and an array of names
        // with an array indexed by position; any other shape gives an empty dictionary.
        if (filter instanceof COSName && parms instanceof COSDictionary d) {
            return d;
        }
        if (filter instanceof COSArray && parms instanceof COSArray array
                && index < array.size()
                && array.getObject(index) instanceof COSDictionary d) {
            return d;
        }
        return new COSDictionary();
    }

    /**
     * Reads a JBIG2 stream, and its globals if any, checking that no segment declares a region
     * larger than the bitmap limit.
     */
    private static InputStream checkedJbig2(
            InputStream from, COSStream stream, int index, long declared, long bitmap) throws IOException {

        // Height 0 when absent, which makes an unknown page height count as zero rows in
        // checkJbig2.
        int height = stream.getInt(COSName.HEIGHT, COSName.H, 0);
        if (parameters(stream, index).getDictionaryObject(COSName.JBIG2_GLOBALS) instanceof COSStream globals) {
            var names = Source.filters(globals);
            if (names == null) {
                throw new IOException("The JBIG2 globals have a malformed filter list");
            }
            // The globals are decoded through their own chain under the intermediate cap and
            // checked the same way.
            checkJbig2(read(open(globals, names, stageLimit(declared)), stageLimit(declared)), bitmap, height);
        }
        // The whole segment data is read into memory, bounded, because the headers must be walked
        // before the filter sees any of it.
        var data = read(from, stageLimit(declared));
        checkJbig2(data, bitmap, height);
        return new java.io.ByteArrayInputStream(data);
    }

    private static byte[] read(InputStream in, long cap) throws IOException {
        try (in) {
            // Reading one byte past the cap reveals overflow: with cap 10, up to 11 bytes are read
            // and 11 > 10 throws.
            byte[] data = in.readNBytes((int) Math.min(cap + 1, Integer.MAX_VALUE - 8));
            if (data.length > cap) {
                throw new TooLarge(cap);
            }
            return data;
        }
    }

    /**
     * Walks the JBIG2 segment headers, throwing if a page or region segment declares a size
     * beyond the bitmap limit.
     */
    private static void checkJbig2(byte[] data, long bitmap, int height) throws TooLarge {
        long at = 0;
        // Eleven bytes is the smallest header: number 4, flags 1, referred count 1, page 1, length
        // 4.
        while (at + 11 <= data.length) {
            long number = u32(data, at);
            int flags = data[(int) at + 4] & 0xFF;
            int type = flags & 0x3F;
            // The top three bits of this byte are the referred-to segment count; 7 marks the long
            // form.
            int count = (data[(int) at + 5] & 0xFF) >>> 5;
            at += 5;
            if (count == 7) {
                if (at + 4 > data.length) {
                    return; // truncated, decoding will say
                }
                // Long form: a 4-byte field whose low 29 bits are the count, followed by (count +
                // 8) / 8 bytes of retention flags.
                count = (int) (u32(data, at) & 0x1FFF_FFFFL);
                at += 4 + (count + 8L) / 8;
            } else {
                at += 1;
            }
            // Referred-to segment numbers take 1, 2 or 4 bytes each, depending on how large this
            // segment's number is.
            at += (long) count * (number <= 256 ? 1 : number <= 65_536 ? 2 : 4);
            at += (flags & 0x40) != 0 ? 4 : 1; // the page association
            if (at + 4 > data.length) {
                return;
            }
            long length = u32(data, at);
            at += 4;
            // Region and page segments start their data with a 4-byte width and a 4-byte height.
            if ((type == 48 || REGIONS.contains(type)) && at + 8 <= data.length) {
                long w = u32(data, at);
                long h = u32(data, at + 4);
                // A page height of all ones is replaced by the stream's Height, or 0 when absent.
                if (type == 48 && h == 0xFFFF_FFFFL) {
                    h = Math.max(0, height);
                }
                // Bytes the declared width and height would need.
                if ((w + 7L) / 8 * h > bitmap) {
                    // Packed bytes the declared area needs: width 1000 and height 2000 give 125 *
                    // 2000 = 250,000, compared to the bitmap limit.
                    throw new TooLarge(bitmap);
                }
            }
            // An unknown data length, or segment type 51, stops the walk because no later header
            // can be located.
            if (length == 0xFFFF_FFFFL || type == 51) {
                return;
            }
            at += length;
        }
    }

    private static long u32(byte[] data, long at) {
        int i = (int) at;
        return ((data[i] & 0xFFL) << 24)
                | ((data[i + 1] & 0xFFL) << 16)
                | ((data[i + 2] & 0xFFL) << 8)
                | (data[i + 3] & 0xFFL);
    }

    private static long faxBytes(COSStream stream, int index) {
        var dict = parameters(stream, index);
        int cols = dict.getInt(COSName.COLUMNS, 1728);
        int rows = dict.getInt(COSName.ROWS, 0);
        int height = stream.getInt(COSName.HEIGHT, COSName.H, 0);
        // When both Rows and the stream's Height are positive, Height wins; otherwise the larger
        // of the two, so a missing Rows falls back to Height.
        rows = rows > 0 && height > 0 ? height : Math.max(rows, height);
        return (cols + 7L) / 8 * Math.max(0, rows);
    }

    private static void join(java.util.List<Thread> writers) {
        // Joins the last stage first; an interrupt restores the flag and stops waiting for the
        // rest.
        for (int i = writers.size() - 1; i >= 0; i--) {
            try {
                writers.get(i).join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A pipe that records being closed and wakes anything waiting on it. */
    private static final class Pipe extends PipedInputStream {
        volatile boolean closed;

        Pipe() {
            super(PIPE);
        }

        @Override
        public void close() throws IOException {
            closed = true;
            super.close();
            // Wakes a writer that is blocked waiting on this pipe's monitor for room, so it can
            // find the pipe closed.
            synchronized (this) {
                notifyAll();
            }
        }
    }

    private static final class Capped extends FilterOutputStream {
        private final long cap;
        private long written;

        Capped(OutputStream out, long cap) {
            super(out);
            this.cap = cap;
        }

        @Override
        public void write(int b) throws IOException {
            check(1);
            out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            check(len);
            out.write(b, off, len);
        }

        private void check(int more) throws IOException {
            // The count is checked before writing, so a write that would cross the cap passes none
            // of its bytes on.
            written += more;
            if (written > cap) {
                throw new TooLarge(cap);
            }
        }
    }

    private static final class Limited extends FilterInputStream {
        private final long limit;
        private final AtomicReference<Throwable> failure;
        private final java.util.List<Thread> writers;
        private long served;

        Limited(
                InputStream in,
                long limit,
                AtomicReference<Throwable> failure,
                java.util.List<Thread> writers) {
            super(in);
            this.limit = limit;
            this.failure = failure;
            this.writers = writers;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // The byte count is checked after each read, so a stream one byte over the limit
            // throws on the read that crosses it.
            int n = super.read(b, off, len);
            if (n < 0) {
                // At the end of the stream, surface any failure a stage recorded.
                failed();
                return n;
            }
            served += n;
            if (served > limit) {
                throw new TooLarge(limit);
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            // Skipping goes through read so skipped bytes count toward the limit.
            byte[] skip = new byte[(int) Math.min(n, 8192)];
            long done = 0;
            while (done < n) {
                int r = read(skip, 0, (int) Math.min(skip.length, n - done));
                if (r < 0) {
                    break;
                }
                done += r;
            }
            return done;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // Closing the last pipe makes blocked writers fail, which lets the join return.
            join(writers);
        }

        private void failed() throws IOException {
            var e = failure.get();
            // An IOException from a stage is rethrown as is; anything else is wrapped in one.
            if (e instanceof IOException io) {
                throw io;
            }
            if (e != null) {
                throw new IOException("The image data could not be decoded: " + e.getMessage(), e);
            }
        }
    }
}
