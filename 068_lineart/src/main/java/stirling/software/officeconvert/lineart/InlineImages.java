/*
 * Rewrites the inline images of one content stream as one-bit images. convert decodes the stream
 * under a 32 MB cap, returns early when the bytes BI never occur, and asks locate for each image's
 * byte span. Each span then goes through the two replacement methods, which check size and memory,
 * decode, binarize and encode the image, and write a new BI ... ID ... EI block. Finally the
 * stream is rebuilt Flate-encoded, with the new blocks spliced between the untouched bytes.
 */
package stirling.software.officeconvert.lineart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.filter.DecodeResult;
import org.apache.pdfbox.filter.FilterFactory;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.graphics.image.PDInlineImage;

import stirling.software.officeconvert.extract.PdfFiles;
import stirling.software.officeconvert.memory.Admission;

/**
 * Re-encodes the images written inline with {@code BI ... ID ... EI} into their containing content
 * stream.
 */
final class InlineImages {

    private record Spot(int start, int end, COSDictionary parameters, byte[] data) {}

    private InlineImages() {}

    /** A quick check before parsing: a stream without these bytes has no inline image. */
    private static final byte[] BI = {'B', 'I'};

    /** Bounds one content stream's decoded form; a larger one is skipped with a warning. */
    static final int MAX_CONTENT_BYTES = 32 * 1024 * 1024;

    /**
     * totals is updated in place: slot 0 counts images found, 1 images replaced, 2 their original
     * data bytes and 3 their new data bytes; codecs counts replacements per codec.
     */
    static void convert(
            ImageWalk.Content content,
            LineArt.Options options,
            Map<LineArt.Codec, Integer> codecs,
            long[] totals,
            List<String> warnings)
            throws IOException {
        COSStream stream = content.stream();
        byte[] bytes;
        try {
            // TooLarge arrives when any decoding stage would pass MAX_CONTENT_BYTES; other
            // IOExceptions propagate to the caller.
            bytes = decoded(stream);
        } catch (TooLarge large) {
            warnings.add(
                    "Page "
                            + content.page()
                            + ": a content stream is larger than 32 MB, so it was not searched for"
                            + " inline images");
            return;
        }
        // A miss proves there is no inline image; a hit may still sit inside a name, string or
        // image data, so locate decides.
        if (indexOf(bytes, BI, 0) < 0) {
            return;
        }
        List<Spot> spots = locate(bytes);
        // null from locate means its byte scan and the parser disagreed; the stream is then left
        // untouched rather than edited at uncertain offsets.
        if (spots == null || spots.isEmpty()) {
            return;
        }

        List<Spot> replaced = new ArrayList<>();
        List<byte[]> pieces = new ArrayList<>();
        for (Spot spot : spots) {
            PdfFiles.stopIfInterrupted();
            // Counts every located image, including those later skipped or failing.
            totals[0]++;
            byte[] replacement;
            try {
                replacement = replacement(spot, content, options, codecs, totals, warnings);
            } catch (IOException | RuntimeException cannot) {
                LineArt.rethrowCancelled(cannot);
                // An image that cannot be read is left as it was; the rest go on.
                warnings.add(
                        "Page "
                                + content.page()
                                + ": an inline image could not be read and was left as it was ("
                                + cannot.getMessage()
                                + ")");
                replacement = null;
            }
            // null means the image was skipped on purpose, with or without a warning, and its
            // original bytes stay.
            if (replacement != null) {
                replaced.add(spot);
                pieces.add(replacement);
            }
        }
        if (replaced.isEmpty()) {
            return;
        }

        // Rebuild the stream from the decoded pieces, so the whole edit rides one flate filter.
        stream.removeItem(COSName.DECODE_PARMS);
        stream.removeItem(COSName.getPDFName("DL"));
        try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
            int from = 0;
            // Spots come from a left-to-right scan, so they are ascending and never overlap. For a
            // 100-byte stream with one replaced spot from 10 to 40, bytes 0 to 9 are written, then
            // the new block, then bytes 40 to 99.
            for (int i = 0; i < replaced.size(); i++) {
                Spot spot = replaced.get(i);
                out.write(bytes, from, spot.start() - from);
                out.write(pieces.get(i));
                from = spot.end();
            }
            out.write(bytes, from, bytes.length - from);
        }
    }

    /** The decoded bytes, through the same bound whether or not the stream is filtered. */
    private static byte[] decoded(COSStream stream) throws IOException {
        // null means the stream's filter entry is malformed.
        List<COSName> filters = Source.filters(stream);
        if (filters == null) {
            throw new IOException("The content stream has a malformed filter list");
        }
        Capped decoded = new Capped(MAX_CONTENT_BYTES);
        // With no filters the bytes still pass through a Capped sink, so the same limit applies.
        if (filters.isEmpty()) {
            try (InputStream in = stream.createInputStream()) {
                in.transferTo(decoded);
            }
            return decoded.toByteArray();
        }
        // Filters run one at a time from the raw bytes. Each stage writes to a fresh Capped, so
        // every intermediate result is held to the limit, and its output becomes the next stage's
        // input. The index i lets each filter read its own DecodeParms entry.
        InputStream input = stream.createRawInputStream();
        try {
            for (int i = 0; i < filters.size(); i++) {
                PdfFiles.stopIfInterrupted();
                decoded = new Capped(MAX_CONTENT_BYTES);
                FilterFactory.INSTANCE.getFilter(filters.get(i)).decode(input, decoded, stream, i);
                // The previous stage's input is closed before it is replaced; the finally block
                // closes the last one.
                input.close();
                input = new ByteArrayInputStream(decoded.toByteArray());
            }
        } finally {
            input.close();
        }
        return decoded.toByteArray();
    }

    private static byte[] replacement(
            Spot spot,
            ImageWalk.Content content,
            LineArt.Options options,
            Map<LineArt.Codec, Integer> codecs,
            long[] totals,
            List<String> warnings)
            throws IOException {
        COSDictionary given = spot.parameters();
        // The abbreviated keys are read first and the full names as fallback; -1 marks a missing
        // size.
        int width = given.getInt(COSName.W, COSName.WIDTH, -1);
        int height = given.getInt(COSName.H, COSName.HEIGHT, -1);
        // Image masks and images without a positive width and height are not converted.
        if (given.getBoolean(COSName.IM, COSName.IMAGE_MASK, false)
                || width <= 0
                || height <= 0) {
            return null;
        }
        // The product is taken in long, so 50000 x 50000 = 2,500,000,000 does not overflow int
        // before the comparison.
        long pixels = (long) width * height;
        if (pixels > options.maxPixels()) {
            warnings.add(
                    "Page "
                            + content.page()
                            + ": a "
                            + width
                            + "x"
                            + height
                            + " inline image is larger than "
                            + options.maxPixels()
                            + " pixels and was left as it was");
            return null;
        }
        long budget = LineArt.bandBudget();
        long cost = Source.bandBytes(width, height, Binarizer.context(options, width, height), height);
        if (cost > budget) {
            warnings.add(
                    "Page "
                            + content.page()
                            + ": a "
                            + width
                            + "x"
                            + height
                            + " inline image is too large to convert in the memory available and"
                            + " was left as it was");
            return null;
        }
        // Eight bytes per pixel plus 64 KiB, but never more than the band budget; 1000 x 1000
        // gives 8,065,536. Decoding past it throws, which convert reports as an unreadable image.
        long decodeCap = Math.min(budget, pixels * 8 + 65_536);
        // Reserve memory for the decoded image and its band before converting it.
        Admission.Ticket ticket = Admission.jvm().enter(pixels / 8 * 4 + decodeCap + cost);
        try {
            return replacement(
                    spot,
                    decoded(spot, content, decodeCap),
                    options,
                    codecs,
                    totals);
        } finally {
            // Released in finally, so a failed decode or encode still returns the reservation.
            ticket.close();
        }
    }

    private static PDInlineImage decoded(Spot spot, ImageWalk.Content content, long budget)
            throws IOException {
        COSDictionary given = spot.parameters();
        // The abbreviation F is read first, then Filter; a single name or an array of names is
        // accepted, and no filter leaves the data as it is.
        COSBase filter = given.getDictionaryObject(COSName.F, COSName.FILTER);
        List<COSName> filters = new ArrayList<>();
        if (filter instanceof COSName name) {
            filters.add(name);
        } else if (filter instanceof COSArray array) {
            for (COSBase item : array) {
                if (item instanceof COSName name) {
                    filters.add(name);
                } else {
                    throw new IOException("The inline image has a malformed filter list");
                }
            }
        }
        // The image's parameters start from its own entries; the filters below still read the
        // untouched given dictionary for their DecodeParms.
        COSDictionary parameters = new COSDictionary(given);
        byte[] data = spot.data();
        DecodeResult result = null;
        for (int i = 0; i < filters.size(); i++) {
            // Each stage has its own cap, so no single decoded stage may exceed budget bytes.
            Capped out = new Capped(budget);
            result =
                    FilterFactory.INSTANCE
                            .getFilter(filters.get(i))
                            .decode(new ByteArrayInputStream(data), out, given, i);
            data = out.toByteArray();
        }
        // Keep the parameters the last filter reports along with the image.
        if (result != null) {
            parameters.addAll(result.getParameters());
        }
        // The data is decoded now, so the filter entries no longer apply.
        for (COSName key :
                new COSName[] {COSName.F, COSName.FILTER, COSName.DP, COSName.DECODE_PARMS}) {
            parameters.removeItem(key);
        }
        // The content stream's resources let a named colour space in the image resolve.
        return new PDInlineImage(parameters, data, content.resources());
    }

    private static byte[] replacement(
            Spot spot,
            PDInlineImage image,
            LineArt.Options options,
            Map<LineArt.Codec, Integer> codecs,
            long[] totals)
            throws IOException {
        // Bilevel input is noted so a replacement that is no smaller can be refused; with EDGES
        // the picture changes, so bilevel images are converted anyway.
        boolean alreadyBilevel =
                image.getBitsPerComponent() == 1
                        && image.getColorSpace().getNumberOfComponents() == 1
                        && options.method() != LineArt.Method.EDGES;
        Bitmap bitmap = Binarizer.binarize(image.getImage(), options);

        Codecs.Encoded encoded =
                switch (options.codec()) {
                    case FLATE -> Codecs.flate(bitmap);
                    // Inline images get G4 where JBIG2 is asked for.
                    case JBIG2, CCITT_G4 -> Codecs.g4(bitmap);
                    case SMALLEST -> {
                        Codecs.Encoded g4Candidate = Codecs.g4(bitmap);
                        Codecs.Encoded flate = Codecs.flate(bitmap);
                        yield flate.data().length < g4Candidate.data().length
                                ? flate
                                : g4Candidate;
                    }
                };
        // Do not spend bytes to replace a stream that was already one bit deep and smaller.
        if (alreadyBilevel && encoded.data().length >= spot.data().length) {
            return null;
        }

        // A fresh dictionary with abbreviated keys, so no entry of the old image carries over
        // except Interpolate and Intent.
        COSDictionary parameters = new COSDictionary();
        parameters.setInt(COSName.W, bitmap.width());
        parameters.setInt(COSName.H, bitmap.height());
        parameters.setInt(COSName.BPC, 1);
        COSBase colorSpace = LineArt.colour(bitmap, null, options.inkColour());
        parameters.setItem(COSName.CS, colorSpace);
        parameters.setItem(COSName.F, encoded.filter());
        // DP is written only when the codec supplies a non-empty parameter dictionary.
        if (encoded.parameters() != null && encoded.parameters().size() > 0) {
            parameters.setItem(COSName.DP, encoded.parameters());
        }
        if (image.getInterpolate()) {
            parameters.setBoolean(COSName.I, true);
        }
        COSBase intent = spot.parameters().getDictionaryObject(COSName.INTENT);
        // Intent is kept only as a name; any other value is dropped.
        if (intent instanceof COSName) {
            parameters.setItem(COSName.INTENT, intent);
        }

        // The text ends with a single space after ID, the one separator byte that locate tries
        // first.
        StringBuilder text = new StringBuilder("BI");
        for (Map.Entry<COSName, COSBase> entry : parameters.entrySet()) {
            text.append(' ');
            write(text, entry.getKey());
            text.append(' ');
            write(text, entry.getValue());
        }
        text.append(" ID ");

        ByteArrayOutputStream out = new ByteArrayOutputStream(encoded.data().length + text.length() + 4);
        // ISO-8859-1 maps each char to one byte; every value written here is ASCII, since names
        // are escaped and strings are hex.
        out.writeBytes(text.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(encoded.data());
        // The newline keeps EI a separate token after binary data.
        out.writeBytes("\nEI".getBytes(StandardCharsets.ISO_8859_1));

        totals[1]++;
        totals[2] += spot.data().length;
        totals[3] += encoded.data().length;
        codecs.merge(encoded.codec(), 1, Integer::sum);
        return out.toByteArray();
    }

    private static void write(StringBuilder s, COSBase value) {
        // Serializes one value in content-stream syntax; any other type throws
        // IllegalArgumentException, which convert reports as an unreadable image.
        switch (value) {
            case COSName name -> {
                // Escape EVERYTHING outside the printable range: a raw space or tab that survives
                // shifts the remaining operands by one and scrambles the operation that follows.
                s.append('/');
                for (byte b : name.getName().getBytes(StandardCharsets.UTF_8)) {
                    int c = b & 0xff;
                    // Bytes 0x21 to 0x7E pass unless they are delimiters or #; a name "A B" is
                    // written as /A#20B.
                    if (c > 0x20 && c < 0x7f && "()<>[]{}/%#".indexOf(c) < 0) {
                        s.append((char) c);
                    } else {
                        s.append('#').append(String.format(Locale.ROOT, "%02X", c));
                    }
                }
            }
            case COSBoolean bool -> s.append(bool.getValue());
            // Whole values are written as integers: 2.0 becomes "2", 0.5 stays "0.5".
            case COSNumber number ->
                    s.append(
                            number.intValue() == number.floatValue()
                                    ? Integer.toString(number.intValue())
                                    : Float.toString(number.floatValue()));
            case COSString string ->
                    s.append('<').append(HexFormat.of().formatHex(string.getBytes())).append('>');
            case COSArray array -> {
                s.append('[');
                for (int i = 0; i < array.size(); i++) {
                    if (i > 0) {
                        s.append(' ');
                    }
                    write(s, array.get(i));
                }
                s.append(']');
            }
            case COSDictionary dictionary -> {
                s.append("<<");
                for (Map.Entry<COSName, COSBase> entry : dictionary.entrySet()) {
                    write(s, entry.getKey());
                    s.append(' ');
                    write(s, entry.getValue());
                    // The trailing space keeps each value apart from the next key.
                    s.append(' ');
                }
                s.append(">>");
            }
            default -> throw new IllegalArgumentException("Cannot write " + value);
        }
    }

    /**
     * Every inline image in the stream, by way of the content stream parser so comments and strings
     * cannot be mistaken for one.
     */
    static List<Spot> locate(byte[] bytes) throws IOException {
        // The parser supplies each image's parameters and data; the byte scan below supplies
        // positions, pairing the k-th ID with the k-th parsed BI.
        List<Operator> images = new ArrayList<>();
        PDFStreamParser parser = new PDFStreamParser(bytes);
        for (Object token = parser.parseNextToken(); token != null; token = parser.parseNextToken()) {
            if (token instanceof Operator operator && "BI".equals(operator.getName())) {
                images.add(operator);
            }
        }
        List<Spot> spots = new ArrayList<>();
        int i = 0;
        int n = bytes.length;
        int biStart = -1;
        while (i < n) {
            int c = bytes[i] & 0xff;
            if (whitespace(c)) {
                i++;
                continue;
            }
            // Names are skipped whole, so /BI is never taken as an operator.
            if (c == '/') {
                i++;
                while (i < n && !whitespace(bytes[i] & 0xff) && !delimiter(bytes[i] & 0xff)) {
                    i++;
                }
                continue;
            }
            if (c == '%') {
                while (i < n && bytes[i] != '\n' && bytes[i] != '\r') {
                    i++;
                }
                continue;
            }
            // Literal strings are skipped by parenthesis depth, so a BI inside text does not
            // count.
            if (c == '(') {
                i = string(bytes, i);
                continue;
            }
            // A hex string is skipped to its closing '>'; a '<<' falls through to the delimiter
            // step one byte at a time.
            if (c == '<' && i + 1 < n && bytes[i + 1] != '<') {
                while (i < n && bytes[i] != '>') {
                    i++;
                }
                i++;
                continue;
            }
            if (delimiter(c)) {
                i++;
                continue;
            }
            // A token: read it whole, so 2BI is one token and not a BI.
            int start = i;
            while (i < n && !whitespace(bytes[i] & 0xff) && !delimiter(bytes[i] & 0xff)) {
                i++;
            }
            int length = i - start;
            // BI only marks a start; an ID counts only after one.
            if (length == 2 && c == 'B' && bytes[start + 1] == 'I') {
                biStart = start;
            } else if (length == 2 && c == 'I' && bytes[start + 1] == 'D' && biStart >= 0) {
                // More IDs than parsed images means the two passes disagree.
                if (spots.size() >= images.size()) {
                    return null;
                }
                var op = images.get(spots.size());
                // Missing parser data is treated as empty, which then matches at the first offset.
                byte[] data = op.getImageData() == null ? new byte[0] : op.getImageData();
                // One byte normally separates ID from the data; two are tried as well.
                int dataStart = -1;
                // With ID followed by a CR LF pair, the data starts two bytes after ID.
                for (int offset = 1; offset <= 2 && dataStart < 0; offset++) {
                    int at = i + offset;
                    if (at + data.length <= n
                            && Arrays.equals(bytes, at, at + data.length, data, 0, data.length)) {
                        dataStart = at;
                    }
                }
                if (dataStart < 0) {
                    // Neither interpretation holds the data the parser found.
                    return null;
                }
                int end = dataStart + data.length;
                // Whitespace between the data and EI is skipped.
                while (end < n && whitespace(bytes[end] & 0xff)) {
                    end++;
                }
                // EI must be followed by whitespace, a delimiter or the end of the stream, so EIx
                // does not close the image.
                if (end + 1 >= n
                        || bytes[end] != 'E'
                        || bytes[end + 1] != 'I'
                        || (end + 2 < n
                                && !whitespace(bytes[end + 2] & 0xff)
                                && !delimiter(bytes[end + 2] & 0xff))) {
                    return null;
                }
                spots.add(new Spot(biStart, end + 2, op.getImageParameters(), data));
                biStart = -1;
                // The scan resumes after EI, so image data is never tokenized, where stray bytes
                // could fake a BI or open a string.
                i = end + 2;
                continue;
            }
        }
        // Fewer spots than parsed images also gives null.
        return spots.size() == images.size() ? spots : null;
    }

    /**
     * from points at the opening parenthesis, taking depth to 1. A backslash skips the next byte,
     * so \) does not close the string, and balanced inner pairs are kept: "(a(b)c)" returns the
     * index after the last ')'. An unterminated string returns n and ends the scan.
     */
    private static int string(byte[] bytes, int from) {
        int depth = 0;
        int n = bytes.length;
        for (int i = from; i < n; i++) {
            byte c = bytes[i];
            if (c == '\\') {
                i++;
                continue;
            }
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            }
        }
        return n;
    }

    private static boolean whitespace(int c) {
        // The PDF whitespace bytes: NUL, tab, line feed, form feed, carriage return and space.
        return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
    }

    private static boolean delimiter(int c) {
        return c == '('
                || c == ')'
                || c == '<'
                || c == '>'
                || c == '['
                || c == ']'
                || c == '{'
                || c == '}'
                || c == '/'
                || c == '%';
    }

    /** An output sink that refuses to grow past its limit. */
    private static final class Capped extends OutputStream {
        /**
         * Holds what has been accepted; it never exceeds limit.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final long limit;

        Capped(long limit) {
            this.limit = limit;
        }

        @Override
        public void write(int b) throws IOException {
            check(1);
            bytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            check(len);
            bytes.write(b, off, len);
        }

        byte[] toByteArray() {
            return bytes.toByteArray();
        }

        /**
         * The check runs before any byte is stored, and the sum is taken in long. With limit 10
         * and 8 bytes held, writing 3 gives 11 > 10, so TooLarge is thrown and nothing is written.
         */
        private void check(int more) throws IOException {
            if (bytes.size() + (long) more > limit) {
                throw new TooLarge(limit);
            }
        }
    }

    /**
     * Plain scan from from; -1 when the needle is absent or longer than the rest of the haystack.
     */
    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
