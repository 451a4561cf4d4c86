package stirling.software.officeconvert.lineart;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import stirling.software.officeconvert.extract.PdfFiles;

/** Reads a picture one horizontal slice at a time, so it can be examined row by row without ever
 *  holding the whole picture in memory. */
abstract class Source {

    /** Drawing properties copied from the original image onto each band-sized part. */
    private static final COSName[] CARRIED = {
        COSName.BITS_PER_COMPONENT, COSName.COLORSPACE, COSName.DECODE, COSName.INTENT
    };

    /** The JPEG filter names, full and abbreviated. */
    private static final Set<COSName> DCT = Set.of(COSName.DCT_DECODE, COSName.DCT_DECODE_ABBREVIATION);

    final int width;
    final int height;

    /** Memory a band costs per pixel. */
    static final int BYTES_PER_PIXEL = 28;

    /** Memory a decoded neighbour row costs per pixel. */
    static final int CONTEXT_BYTES_PER_PIXEL = 8;

    Source(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Delivers the picture as horizontal slices, each of at most bandRows rows. */
    abstract void bands(int bandRows, boolean keyed, Band band) throws IOException;

    /** Wraps a picture already resolved whole, delivered in a single slice. */
    static Source of(BufferedImage image) {
        return new Source(image.getWidth(), image.getHeight()) {
            @Override
            void bands(int bandRows, boolean keyed, Band band) throws IOException {
                // bandRows and keyed are ignored. The picture already in memory goes out as one
                // band starting at row 0.
                band.accept(0, image);
            }
        };
    }

    /** Picks the way to a band scan: the filtered stream read a band at a time when all its filters
     *  can stream, the JPEG band reader for a plain grey or RGB JPEG, and otherwise PDFBox's own
     *  region reads. */
    static Source of(PDImageXObject image, PDResources resources, boolean transparencyHonoured) {
        COSStream source = image.getCOSObject();
        List<COSName> filters = filters(source);
        // An empty filter list passes containsAll, so an unfiltered stream is streamed too. A
        // malformed Filter entry (null) never is. Honoured transparency always skips streaming.
        if (!transparencyHonoured && filters != null && Decoded.STREAMING.containsAll(filters)) {
            return new Streamed(image, resources);
        }
        // Built before the JPEG check because the JPEG reader falls back to it for keyed reads and
        // for a first band it cannot serve.
        Source whole = new Regions(image, transparencyHonoured);
        // Only a lone DCT filter qualifies. A JPEG chained behind another filter goes to region
        // reads.
        if (!transparencyHonoured
                && filters != null
                && filters.size() == 1
                && DCT.contains(filters.get(0))) {
            int components = jpegComponents(image);
            if (components > 0) {
                return new Jpeg(image, components, whole);
            }
        }
        return whole;
    }

    /** How many components the JPEG inside the picture carries, or 0 when it cannot be read a band
     * at a time: it has a Decode array or decode parameters, is not 8 bits per component, or is
     * neither DeviceRGB nor DeviceGray. */
    private static int jpegComponents(PDImageXObject image) {
        COSStream source = image.getCOSObject();
        // Decode parameters are looked up under both the full key and the DP abbreviation.
        if (source.getDictionaryObject(COSName.DECODE) != null
                || source.getDictionaryObject(COSName.DECODE_PARMS, COSName.DP) != null
                || image.getBitsPerComponent() != 8) {
            return 0;
        }
        PDColorSpace colourSpace;
        try {
            colourSpace = image.getColorSpace();
        } catch (IOException e) {
            return 0;
        }
        return colourSpace instanceof PDDeviceRGB
                ? 3
                : (colourSpace instanceof PDDeviceGray ? 1 : 0);
    }

    /** The rows of the band starting at y; a band that would leave a single row behind takes it too. */
    int rows(int rows, int y) {
        // A band may hold rows + 1 rows. With height 9 and rows 4, the band at y 4 would leave one
        // row, so it takes 5.
        int n = Math.min(rows, height - y);
        return height - y - n == 1 ? n + 1 : n;
    }

    /** The rows a band can hold so that it, together with contextRows decoded neighbour rows, stays
     *  within budgetBytes. */
    static int bandRows(int width, int height, int contextRows, long budgetBytes) {
        // With width 1000 a row costs 28,000 bytes. Two context rows at height 5000 cost 16,000,
        // so a 1,000,000 budget fits 35 rows.
        long perRow = (long) width * BYTES_PER_PIXEL;
        long fits = (budgetBytes - contextBytes(width, height, contextRows)) / perRow;
        if (fits >= height) {
            return height;
        }
        // One row is held back for the extra row rows() may add, so 35 becomes 34. A budget below
        // the context cost still yields at least 2 rows, or the height when smaller.
        return Math.clamp(fits - 1, Math.min(2, height), height);
    }

    /** The most a band of that size and its decoded neighbours can hold. */
    static long bandBytes(int width, int height, int contextRows, int bandRows) {
        // Counts the extra row rows() may add, never more rows than the picture has.
        long band = Math.min(height, (long) bandRows + 1);
        return band * width * (long) BYTES_PER_PIXEL + contextBytes(width, height, contextRows);
    }

    private static long contextBytes(int width, int height, int contextRows) {
        // Context rows beyond the picture's height are not charged.
        return (long) Math.min(height, contextRows) * width * CONTEXT_BYTES_PER_PIXEL;
    }

    /** The stream's filter names in order, an empty list when it has none, or null when the Filter
     *  entry is malformed. */
    static List<COSName> filters(COSStream source) {
        // An empty array also gives an empty list. Any array entry that is not a name makes the
        // whole result null.
        COSBase declared = source.getDictionaryObject(COSName.FILTER);
        if (declared == null) {
            return List.of();
        }
        if (declared instanceof COSName name) {
            return List.of(name);
        }
        if (declared instanceof COSArray many) {
            List<COSName> names = new ArrayList<>();
            for (COSBase entry : many) {
                if (entry.getCOSObject() instanceof COSName name) {
                    names.add(name);
                } else {
                    return null;
                }
            }
            return names;
        }
        return null;
    }

    /** One horizontal slice and the row it starts at. */
    interface Band {

        /**
         * top is the index, in the full picture, of the first row in rows.
         */
        void accept(int top, BufferedImage rows) throws IOException;
    }

    /** The picture read through PDFBox, whole or one region at a time. */
    private static final class Regions extends Source {

        private final PDImageXObject image;
        private final boolean maskHonoured;

        /** Whether the image's filters have been checked, done on the first band. */
        private boolean checked;

        Regions(PDImageXObject image, boolean maskHonoured) {
            super(image.getWidth(), image.getHeight());
            this.image = image;
            this.maskHonoured = maskHonoured;
        }

        @Override
        void bands(int bandRows, boolean keyed, Band band) throws IOException {
            // A keyed read or an honoured soft mask needs the alpha-carrying image. Otherwise the
            // opaque image is read.
            boolean withAlpha = keyed || maskHonoured;
            // Done once per instance, so repeated bands calls do not check again.
            if (!checked) {
                // The filters are checked before the image is decoded, the soft mask's too when it
                // is going to be read.
                Decoded.check(image);
                PDImageXObject cutout = maskHonoured ? image.getSoftMask() : null;
                if (cutout != null) {
                    Decoded.check(cutout);
                }
                checked = true;
            }
            // A band size covering the whole height reads the picture in one piece, with no
            // region.
            if (bandRows >= height) {
                band.accept(0, withAlpha ? image.getImage() : image.getOpaqueImage(null, 1));
                return;
            }
            // rows() may make the last band one row longer than bandRows.
            for (int top = 0; top < height; ) {
                PdfFiles.stopIfInterrupted();
                int rows = rows(bandRows, top);
                Rectangle region = new Rectangle(0, top, width, rows);
                band.accept(top, withAlpha ? image.getImage(region, 1) : image.getOpaqueImage(region, 1));
                top += rows;
            }
        }
    }

    /** A filtered stream expanded a band of rows at a time. Each band is decoded by handing PDFBox a
     * band-sized picture carrying the original drawing properties. */
    private static final class Streamed extends Source {

        private final PDImageXObject image;
        private final PDResources resources;
        private final int rowBytes;

        Streamed(PDImageXObject image, PDResources resources) {
            super(image.getWidth(), image.getHeight());
            this.image = image;
            this.resources = resources;
            // toIntExact throws instead of wrapping when one decoded row exceeds an int.
            this.rowBytes = Math.toIntExact(Decoded.rowBytes(image));
        }

        @Override
        void bands(int bandRows, boolean keyed, Band band) throws IOException {
            COSStream original = image.getCOSObject();
            bandRows = Math.min(bandRows, height);
            // One extra row of room, because rows() may return bandRows + 1. It is capped at the
            // height. multiplyExact throws on overflow instead of allocating short.
            byte[] buffer = new byte[Math.multiplyExact(rowBytes, Math.min(bandRows + 1, height))];
            // The decoded size of the whole picture is passed along with the filters.
            try (InputStream in = Decoded.open(original, filters(original), (long) rowBytes * height)) {
                for (int y = 0; y < height; ) {
                    PdfFiles.stopIfInterrupted();
                    int rows = rows(bandRows, y);
                    int filled = in.readNBytes(buffer, 0, rowBytes * rows);
                    if (filled < rowBytes * rows) {
                        // A truncated stream leaves the missing rows blank.
                        Arrays.fill(buffer, filled, rowBytes * rows, (byte) 0);
                    }
                    // Done before the last band is handed on, while the stream is still open.
                    if (y + rows >= height) {
                        // After the last band the rest of the stream is read through.
                        Decoded.drain(in);
                    }
                    band.accept(y, decode(original, buffer, rows, keyed));
                    y += rows;
                }
            }
        }

        /** The buffered rows dressed as an image of their own -- the drawing properties carried
         * over, the height set to the band's -- and handed to PDFBox to decode. */
        private BufferedImage decode(
                COSStream original, byte[] buffer, int rows, boolean honourTransparency) throws IOException {
            // The part exists only to decode one band and is closed once its image is returned.
            try (COSStream part = new COSStream()) {
                part.setItem(COSName.TYPE, COSName.XOBJECT);
                part.setItem(COSName.SUBTYPE, COSName.IMAGE);
                // Filter and DecodeParms are not carried: the buffer already holds decoded bytes,
                // so the part is unfiltered.
                part.setInt(COSName.WIDTH, width);
                part.setInt(COSName.HEIGHT, rows);
                for (COSName key : CARRIED) {
                    // getItem copies each entry as stored, without resolving a reference.
                    COSBase value = original.getItem(key);
                    if (value != null) {
                        part.setItem(key, value);
                    }
                }
                // An entry missing from the stream's own dictionary is filled from the image's
                // resolved value.
                if (!part.containsKey(COSName.BITS_PER_COMPONENT)) {
                    part.setInt(COSName.BITS_PER_COMPONENT, image.getBitsPerComponent());
                }
                if (!part.containsKey(COSName.COLORSPACE)) {
                    part.setItem(COSName.COLORSPACE, image.getColorSpace());
                }
                // A colour key mask is carried over for the keyed read.
                if (honourTransparency && original.getDictionaryObject(COSName.MASK) instanceof COSArray key) {
                    part.setItem(COSName.MASK, key);
                }
                try (OutputStream os = part.createOutputStream()) {
                    os.write(buffer, 0, rowBytes * rows);
                }
                PDImageXObject piece = new PDImageXObject(new PDStream(part), resources);
                return honourTransparency ? piece.getImage() : piece.getOpaqueImage(null, 1);
            }
        }
    }

    /** A JPEG decoded a band at a time through an ImageIO reader. Anything the reader cannot serve
     * as expected goes on to the fallback source. */
    private static final class Jpeg extends Source {

        private final PDImageXObject image;
        private final int components;
        private final Source fallback;

        Jpeg(PDImageXObject image, int components, Source fallback) {
            super(image.getWidth(), image.getHeight());
            this.image = image;
            this.components = components;
            this.fallback = fallback;
        }

        @Override
        void bands(int bandRows, boolean keyed, Band band) throws IOException {
            // A keyed read goes to the fallback.
            ImageReader reader = keyed ? null : reader();
            if (reader == null) {
                fallback.bands(bandRows, keyed, band);
                return;
            }
            try {
                byte[] data;
                // The compressed stream is held whole in memory; only the decoded output is
                // banded.
                try (InputStream in = image.getCOSObject().createRawInputStream()) {
                    data = in.readAllBytes();
                }
                // A leading line feed before the JPEG's start of image is stepped over.
                int skip = data.length > 0 && data[0] == '\n' ? 1 : 0;
                try (ImageInputStream in =
                        new MemoryCacheImageInputStream(new ByteArrayInputStream(data, skip, data.length - skip))) {
                    reader.setInput(in);
                    bandRows = Math.min(bandRows, height);
                    int rows = rows(bandRows, 0);
                    BufferedImage first = null;
                    try {
                        // A reader that sees another size or component count leaves first null,
                        // which sends the picture to the fallback.
                        if (matches(reader)) {
                            first = read(reader, 0, rows);
                        }
                    } catch (IOException | RuntimeException e) {
                        // A first band that fails to read sends the whole picture to the fallback.
                        first = null;
                    }
                    if (first == null) {
                        // keyed is always false on this path.
                        fallback.bands(bandRows, false, band);
                        return;
                    }
                    PdfFiles.stopIfInterrupted();
                    band.accept(0, first);
                    // Dropped so the first band can be reclaimed while later bands are read.
                    first = null;
                    // Failures after the first band are not caught, because bands already
                    // delivered rule out restarting on the fallback.
                    for (int y = rows; y < height; ) {
                        PdfFiles.stopIfInterrupted();
                        rows = rows(bandRows, y);
                        band.accept(y, read(reader, y, rows));
                        y += rows;
                    }
                }
            } finally {
                // Disposed on every path once it was obtained, including fallback and failure.
                reader.dispose();
            }
        }

        /** Whether the reader sees an image of this picture's size with the expected number of raw
         * bands. */
        private boolean matches(ImageReader reader) throws IOException {
            if (reader.getNumImages(true) < 1
                    || reader.getWidth(0) != width
                    || reader.getHeight(0) != height) {
                return false;
            }
            ImageTypeSpecifier raw = reader.getRawImageType(0);
            return raw != null && raw.getNumBands() == components;
        }

        private BufferedImage read(ImageReader reader, int top, int rows) throws IOException {
            ImageReadParam param = reader.getDefaultReadParam();
            // A band covering the whole height is read without a source region.
            if (rows < height) {
                param.setSourceRegion(new Rectangle(0, top, width, rows));
            }
            BufferedImage rasters = reader.read(0, param);
            // A decode of any other size or band count throws instead of passing on a band of the
            // wrong shape.
            if (rasters.getWidth() != width
                    || rasters.getHeight() != rows
                    || rasters.getRaster().getNumBands() != components) {
                throw new IOException(
                        "The JPEG decoded to an unexpected " + rasters.getWidth() + "x" + rasters.getHeight() + " picture");
            }
            return rasters;
        }

        private static ImageReader reader() {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("JPEG");
            while (readers.hasNext()) {
                ImageReader reader = readers.next();
                // Only a reader that can read rasters is returned. The search ends at the first
                // one.
                if (reader != null && reader.canReadRaster()) {
                    return reader;
                }
                if (reader != null) {
                    // A reader that cannot read rasters is disposed of rather than kept.
                    reader.dispose();
                }
            }
            return null;
        }
    }
}
