/*
 * Encodes a bilevel bitmap as JBIG2, CCITT Group 4 or Flate and returns the bytes together with
 * the PDF filter name and decode parameters a reader needs. In SMALLEST mode each encoder gets the
 * best length found so far as a bound, so a later encoder can stop early and return null once it
 * cannot win. Flate runs two deflate passes at once, one plain and one with the PNG up predictor,
 * and keeps the smaller of the two.
 */
package stirling.software.officeconvert.lineart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.zip.Deflater;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

/** The bilevel encoders, and picking the smallest of them. */
final class Codecs {

    /**
     * Filter and parameters belong with the data: the parameters are null when the filter needs
     * none, as for JBIG2 and unpredicted Flate.
     */
    record Encoded(
            LineArt.Codec codec,
            byte[] data,
            COSName filter,
            COSDictionary parameters) {}

    private Codecs() {}

    static Encoded encode(Bitmap bitmap, LineArt.Codec codec) throws IOException {
        LineArt.checkpoint();
        return switch (codec) {
            case SMALLEST -> smallest(bitmap);
            case JBIG2 -> jbig2(bitmap);
            case CCITT_G4 -> g4(bitmap);
            case FLATE -> flate(bitmap);
        };
    }

    /** Tries the encodings in turn, a later one winning only by beating the best so far. */
    private static Encoded smallest(Bitmap bitmap) {
        // JBIG2 always yields output, so it sets the first bound that the other two encoders must
        // beat.
        var best = jbig2(bitmap);
        // A null result means Group 4 could not come in under the JBIG2 length, so the JBIG2
        // result stays.
        var g4 = g4(bitmap, best.data().length);
        if (g4 != null) {
            best = g4;
        }
        // Bounded by the best so far, so a non-null result is strictly shorter and wins.
        var flate = flate(bitmap, best.data().length);
        return flate != null ? flate : best;
    }

    static Encoded jbig2(Bitmap bitmap) {
        byte[] generic = Jbig2Generic.encode(bitmap);
        byte[] symbols = Jbig2Symbols.encode(bitmap);
        // The symbol encoder may give null; it is used only when it is strictly shorter, so on a
        // tie the generic encoding wins.
        byte[] data = symbols != null && symbols.length < generic.length ? symbols : generic;
        return new Encoded(LineArt.Codec.JBIG2, data, COSName.JBIG2_DECODE, null);
    }

    static Encoded g4(Bitmap bitmap) {
        return g4(bitmap, Integer.MAX_VALUE);
    }

    private static Encoded g4(Bitmap bitmap, int shorterThan) {
        byte[] data = Group4.encode(bitmap, shorterThan);
        if (data == null) {
            return null;
        }
        var parameters = new COSDictionary();
        // K = -1 selects pure two-dimensional Group 4 coding; Columns and Rows let the decoder
        // size the image.
        parameters.setInt(COSName.K, -1);
        parameters.setInt(COSName.COLUMNS, bitmap.width());
        parameters.setInt(COSName.ROWS, bitmap.height());
        return new Encoded(LineArt.Codec.CCITT_G4, data, COSName.CCITTFAX_DECODE, parameters);
    }

    static Encoded flate(Bitmap bitmap) {
        return flate(bitmap, Integer.MAX_VALUE);
    }

    /**
     * Deflates the rows with and without the PNG up predictor at the same time, keeping the
     * smaller. When bounded, a quick level-1 pass first gives up on output far past the bound
     * before the level-9 pass runs.
     */
    private static Encoded flate(Bitmap bitmap, int shorterThan) {
        boolean bounded = shorterThan != Integer.MAX_VALUE;
        // Triple the bound is a loose cutoff for the fast level-1 trial; a page that overshoots it
        // there skips the slower level-9 pass.
        long rough = bounded ? 3L * shorterThan : Long.MAX_VALUE;
        FutureTask<byte[]> upFuture = new FutureTask<>(() -> bounded && deflate(bitmap, true, 1, rough) == null
                ? null
                : deflate(bitmap, true, 9, shorterThan));
        // The predicted pass runs on a virtual thread while this thread runs the plain pass.
        Thread.ofVirtual().start(upFuture);
        byte[] direct;
        byte[] up;
        try {
            direct = bounded && deflate(bitmap, false, 1, rough) == null
                    ? null
                    : deflate(bitmap, false, 9, shorterThan);
            up = upFuture.get();
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
            throw new UncheckedIOException(new InterruptedIOException("Conversion interrupted"));
        } catch (ExecutionException failed) {
            // The task's own exception is rethrown unchecked, with the ExecutionException wrapper
            // removed.
            throw new CompletionException(failed.getCause());
        } finally {
            // Stops the predicted pass if the plain pass threw before its result was collected.
            upFuture.cancel(true);
        }
        // The predicted output wins only when it is strictly shorter, or when the plain pass gave
        // up.
        if (up != null && (direct == null || up.length < direct.length)) {
            var parameters = new COSDictionary();
            // Predictor 15 tells the decoder that each row starts with its own PNG filter-type
            // byte; here that byte is always 2.
            parameters.setInt(COSName.PREDICTOR, 15);
            parameters.setInt(COSName.COLORS, 1);
            parameters.setInt(COSName.BITS_PER_COMPONENT, 1);
            parameters.setInt(COSName.COLUMNS, bitmap.width());
            return new Encoded(LineArt.Codec.FLATE, up, COSName.FLATE_DECODE, parameters);
        }
        return direct == null
                ? null
                : new Encoded(LineArt.Codec.FLATE, direct, COSName.FLATE_DECODE, null);
    }

    /**
     * Deflates the rows at the given level, or returns null once the output reaches
     * {@code shorterThan} bytes. Each row is inverted on the way through, and the rows are fed
     * to the deflater in chunks of bounded size.
     */
    private static byte[] deflate(Bitmap bitmap, boolean predicted, int level, long shorterThan) {
        byte[] raw = bitmap.packed();
        int stride = bitmap.stride();
        int height = bitmap.height();
        int tail = bitmap.width() & 7;
        // Mask of the real pixels in a row's last byte: for width 10, tail is 2 and keep is 0xC0.
        byte keep = (byte) (tail == 0 ? 0xFF : (0xFF00 >>> tail) & 0xFF);
        int rowBytes = predicted ? stride + 1 : stride;

        Deflater deflater = new Deflater(level);
        try {
            var out = new ByteArrayOutputStream(4096);
            byte[] buffer = new byte[65536];
            // As many whole rows as fit in 64 KiB, but at least one even when a single row is
            // larger.
            int rows = Math.max(1, buffer.length / rowBytes);
            byte[] chunk = new byte[rows * rowBytes];
            // Starts as zeros, so the first row's up difference equals the row itself.
            byte[] previous = new byte[stride];
            for (int y0 = 0; y0 < height; y0 += rows) {
                LineArt.checkpoint();
                int n = Math.min(rows, height - y0);
                for (int r = 0; r < n; r++) {
                    int src = (y0 + r) * stride;
                    int q = r * rowBytes;
                    if (predicted) {
                        chunk[q++] = 2; // PNG "up": a row repeated below costs as zeros
                    }
                    for (int i = 0; i < stride; i++) {
                        byte v = (byte) ~raw[src + i];
                        if (i == stride - 1) {
                            v &= keep; // keep the padding bits clear in the inverted rendition
                        }
                        // Stores the byte minus the same byte of the row above (mod 256), so
                        // identical rows become runs of zeros.
                        chunk[q + i] = predicted ? (byte) (v - previous[i]) : v;
                        previous[i] = v;
                    }
                }
                deflater.setInput(chunk, 0, n * rowBytes);
                boolean last = y0 + n >= height;
                if (last) {
                    deflater.finish();
                }
                // Between chunks the output is drained until the deflater wants more input; after
                // the last chunk it is drained until the stream is finished.
                while (last ? !deflater.finished() : !deflater.needsInput()) {
                    out.write(buffer, 0, deflater.deflate(buffer));
                    // Checking after every write lets a pass stop as soon as it reaches the bound,
                    // not after the whole image is compressed.
                    if (out.size() >= shorterThan) {
                        return null;
                    }
                }
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }
}
