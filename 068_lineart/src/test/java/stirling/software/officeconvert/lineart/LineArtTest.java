/*
 * Drives line-art conversion end to end on PDFs built in a temporary directory, then reopens the
 * output with PDFBox and compares its image pixel by pixel with what LineArt.binarize gives for
 * the same picture. The helpers build one shared 420 by 260 picture, embed it, find the lone image
 * on page 0 and turn a decoded image back into a Bitmap, so most tests share the same path. Other
 * tests send each coder's bytes through PDFBox's own decoders, check the Group4 size bound, and
 * check that failures leave the target file untouched. Encrypted input is also covered.
 */
package stirling.software.officeconvert.lineart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDInlineImage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class LineArtTest {

    /**
     * JUnit gives each test a fresh directory, which is why the tests can count its files to spot
     * a leftover part file.
     */
    @TempDir Path dir;

    /** A scan-like picture: lines of repeated words, a frame and a grey gradient. */
    static BufferedImage picture() {
        // The size 420 by 260 is also written into rgb, pdf and the inline image parameters, so
        // changing it means changing all of them.
        var image = new BufferedImage(420, 260, BufferedImage.TYPE_INT_RGB);
        var g = image.createGraphics();
        for (int x = 0; x < 420; x++) {
            // The background runs from (255, 250, 240) at x = 0 to (151, 167, 240) at x = 419,
            // since 419 / 4 = 104 and 419 / 5 = 83.
            g.setColor(new Color(255 - x / 4, 250 - x / 5, 240));
            g.drawLine(x, 0, x, 259);
        }
        g.setColor(new Color(20, 20, 60));
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 18));
        // Six text lines with baselines at 40, 70, 100, 130, 160 and 190.
        for (int line = 0; line < 6; line++) {
            g.drawString("line art line art " + line, 20, 40 + line * 30);
        }
        g.setStroke(new BasicStroke(3));
        g.drawRect(8, 8, 400, 240);
        g.dispose();
        return image;
    }

    /** The picture's pixels as 8-bit RGB samples, row by row. */
    static byte[] rgb(BufferedImage image) {
        // Three bytes per pixel; pixel i sits at column i % 420 and row i / 420.
        var rgb = new byte[420 * 260 * 3];
        for (int i = 0; i < 420 * 260; i++) {
            int pixel = image.getRGB(i % 420, i / 420);
            // getRGB packs the pixel as ARGB, so the shifts pick out red, green and blue and the
            // byte cast keeps the low 8 bits.
            rgb[3 * i] = (byte) (pixel >> 16);
            rgb[3 * i + 1] = (byte) (pixel >> 8);
            rgb[3 * i + 2] = (byte) pixel;
        }
        return rgb;
    }

    Path pdf(BufferedImage image) throws IOException {
        Path in = dir.resolve("in.pdf");
        try (var doc = new PDDocument()) {
            var page = new PDPage();
            doc.addPage(page);
            // LosslessFactory keeps the pixels exact, so binarizing the in-memory picture must
            // give what the converter sees after decoding.
            var xobject = LosslessFactory.createFromImage(doc, image);
            try (var content = new PDPageContentStream(doc, page)) {
                content.drawImage(xobject, 50, 400, 420, 260);
            }
            doc.save(in.toFile());
        }
        return in;
    }

    /**
     * Takes the first XObject name on the first page; the cast fails if that name is a form rather
     * than an image.
     */
    static PDImageXObject onlyImage(PDDocument doc) throws IOException {
        var resources = doc.getPage(0).getResources();
        var name = resources.getXObjectNames().iterator().next();
        return (PDImageXObject) resources.getXObject(name);
    }

    static Bitmap read(PDImageXObject image) throws IOException {
        var decoded = image.getImage();
        var bitmap = Bitmap.blank(decoded.getWidth(), decoded.getHeight());
        for (int y = 0; y < decoded.getHeight(); y++) {
            for (int x = 0; x < decoded.getWidth(); x++) {
                // A 1-bit grey image decodes to only black or white, so the low (blue) byte alone
                // decides ink against paper.
                if ((decoded.getRGB(x, y) & 0xFF) < 128) {
                    bitmap.set(x, y);
                }
            }
        }
        return bitmap;
    }

    @ParameterizedTest
    @EnumSource(LineArt.Codec.class)
    void convertsAPdfsPictureToLineArtWithEachCodec(LineArt.Codec codec) throws IOException {
        var image = picture();
        Path in = pdf(image);
        Path out = dir.resolve("out.pdf");
        var options = LineArt.Options.defaults().codec(codec);

        var result = LineArt.convert(in, out, options);

        assertEquals(1, result.images());
        assertEquals(1, result.converted());
        assertTrue(result.warnings().isEmpty(), result.warnings().toString());
        var expected = LineArt.binarize(image, options);
        // Guards against a blank picture, which would make the pixel comparison below meaningless.
        assertTrue(expected.inkCount() > 1000);
        try (var doc = Loader.loadPDF(out.toFile())) {
            var converted = onlyImage(doc);
            assertEquals(1, converted.getBitsPerComponent());
            // SMALLEST reports whichever codec won, so the reported codec is only checked when a
            // fixed one was asked for.
            if (codec != LineArt.Codec.SMALLEST) {
                assertEquals(codec, result.codecs().keySet().iterator().next());
            }
            assertEquals(expected, read(converted));
        }
        // The two files are in.pdf and out.pdf; a .part file left by the write would make a third.
        try (var files = Files.list(dir)) {
            assertEquals(2, files.count(), "no part file is left behind");
        }
    }

    /** Noise and wide runs reach the arithmetic coder's carries and the fax make-up codes. */
    @ParameterizedTest
    @EnumSource(value = LineArt.Codec.class, names = {"JBIG2", "CCITT_G4"})
    void codersRoundTripThroughTheirDecoders(LineArt.Codec codec) throws IOException {
        // The width exceeds 2560, so a run of 3000 takes the extended make-up path: 3000 > 2623
        // gives one 2560 code leaving 440, then make-up 384 (440 / 64 = 6) and a terminating 56.
        int w = 5300;
        int h = 40;
        // A fixed seed keeps the bitmap, and any failure, reproducible.
        var random = new Random(7);
        var bitmap = Bitmap.blank(w, h);
        for (int y = 0; y < h; y++) {
            int x = 0;
            boolean ink = y % 3 == 0;
            while (x < w) {
                // Rows with y % 4 == 1 get 1 to 4 pixel noise; other even rows get runs up to 3000
                // and other odd rows up to 90.
                int run = y % 4 == 1 ? 1 + random.nextInt(4) : 1 + random.nextInt(y % 2 == 0 ? 3000 : 90);
                // The last run of a row is cut off at the width.
                for (int i = x; i < Math.min(w, x + run); i++) {
                    if (ink) {
                        bitmap.set(i, y);
                    }
                }
                x += run;
                ink = !ink;
            }
        }
        var encoded = Codecs.encode(bitmap, codec);
        try (var doc = new PDDocument()) {
            COSStream stream = doc.getDocument().createCOSStream();
            // The raw stream skips any filter, so the coded bytes are stored exactly as produced.
            try (var raw = stream.createRawOutputStream()) {
                raw.write(encoded.data());
            }
            stream.setItem(COSName.TYPE, COSName.XOBJECT);
            stream.setItem(COSName.SUBTYPE, COSName.IMAGE);
            stream.setInt(COSName.WIDTH, w);
            stream.setInt(COSName.HEIGHT, h);
            stream.setInt(COSName.BITS_PER_COMPONENT, 1);
            stream.setItem(COSName.COLORSPACE, COSName.DEVICEGRAY);
            stream.setItem(COSName.FILTER, encoded.filter());
            // Some codecs need no decode parameters, so /DecodeParms is only written when one is
            // given.
            if (encoded.parameters() != null) {
                stream.setItem(COSName.DECODE_PARMS, encoded.parameters());
            }
            // Decoding goes through PDFBox's own filter for the declared codec, independently of
            // the encoder being tested.
            var image = new PDImageXObject(new org.apache.pdfbox.pdmodel.common.PDStream(stream), null);
            assertEquals(bitmap, read(image));
        }
    }

    /** Page content arrays and annotation arrays usually hold indirect references. */
    @Test
    void findsPicturesBehindIndirectContentsAndAnnotations() throws IOException {
        var image = picture();
        var rgb = rgb(image);
        var parameters = new COSDictionary();
        // Inline images use the abbreviated keys W, H, BPC and CS, and RGB for DeviceRGB.
        parameters.setInt(COSName.W, 420);
        parameters.setInt(COSName.H, 260);
        parameters.setInt(COSName.BPC, 8);
        parameters.setItem(COSName.CS, COSName.RGB);
        Path in = dir.resolve("in.pdf");
        try (var doc = new PDDocument()) {
            var page = new PDPage();
            doc.addPage(page);
            // An empty first content stream and then an appended one give the page a content array
            // rather than a single stream.
            new PDPageContentStream(doc, page).close();
            try (var content = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true)) {
                // The inline image carries the uncompressed RGB samples with no filter.
                content.drawImage(new PDInlineImage(parameters, rgb, null), 50, 400, 420, 260);
            }
            // The second copy of the picture is only reachable through this appearance stream's
            // resources, via the annotation.
            var appearance = new PDAppearanceStream(doc);
            appearance.setBBox(new PDRectangle(420, 260));
            appearance.setResources(new PDResources());
            try (var content = new PDPageContentStream(doc, appearance)) {
                content.drawImage(LosslessFactory.createFromImage(doc, image), 0, 0, 420, 260);
            }
            var annotation = new PDAnnotationRubberStamp();
            annotation.setRectangle(new PDRectangle(50, 50, 420, 260));
            annotation.setAppearance(new PDAppearanceDictionary());
            annotation.getAppearance().setNormalAppearance(appearance);
            page.getAnnotations().add(annotation);
            doc.save(in.toFile());
        }

        var result = LineArt.convert(in, dir.resolve("out.pdf"));

        // One image is inline in the page content and the other is an XObject in the annotation
        // appearance, so both must be found.
        assertEquals(2, result.converted(), result.warnings().toString());
    }

    /** A filter named twice in the chain decodes twice. */
    @Test
    void aPictureCompressedTwiceWithFlateIsDecodedTwice() throws IOException {
        var image = picture();
        var rgb = rgb(image);
        byte[] data = rgb;
        // Deflates the samples twice, matching the two FlateDecode entries declared below; with no
        // /DecodeParms the chain passes StrictFilters.
        for (int pass = 0; pass < 2; pass++) {
            var buffer = new ByteArrayOutputStream();
            try (var deflate = new DeflaterOutputStream(buffer)) {
                deflate.write(data);
            }
            data = buffer.toByteArray();
        }
        Path in = dir.resolve("in.pdf");
        try (var doc = new PDDocument()) {
            var page = new PDPage();
            doc.addPage(page);
            COSStream stream = doc.getDocument().createCOSStream();
            try (var raw = stream.createRawOutputStream()) {
                raw.write(data);
            }
            stream.setItem(COSName.TYPE, COSName.XOBJECT);
            stream.setItem(COSName.SUBTYPE, COSName.IMAGE);
            stream.setInt(COSName.WIDTH, 420);
            stream.setInt(COSName.HEIGHT, 260);
            stream.setInt(COSName.BITS_PER_COMPONENT, 8);
            stream.setItem(COSName.COLORSPACE, COSName.DEVICERGB);
            var filters = new COSArray();
            // Both entries are needed; naming FlateDecode once would leave the data still
            // compressed once.
            filters.add(COSName.FLATE_DECODE);
            filters.add(COSName.FLATE_DECODE);
            stream.setItem(COSName.FILTER, filters);
            var xobject = new PDImageXObject(new org.apache.pdfbox.pdmodel.common.PDStream(stream), null);
            try (var content = new PDPageContentStream(doc, page)) {
                content.drawImage(xobject, 50, 400, 420, 260);
            }
            doc.save(in.toFile());
        }
        Path out = dir.resolve("out.pdf");

        var result = LineArt.convert(in, out);

        assertEquals(1, result.converted(), result.warnings().toString());
        try (var doc = Loader.loadPDF(out.toFile())) {
            assertEquals(LineArt.binarize(image, LineArt.Options.defaults()), read(onlyImage(doc)));
        }
    }

    @Test
    void group4GivesUpOnceItCannotBeatTheBound() {
        var bitmap = Bitmap.blank(64, 64);
        for (int i = 0; i < 64; i++) {
            bitmap.set(i, i);
        }
        // With an unreachable bound the full coding is returned.
        byte[] full = Group4.encode(bitmap, Integer.MAX_VALUE);
        // One byte of slack is enough, since the result only has to be strictly shorter, and the
        // bytes are the same.
        assertArrayEquals(full, Group4.encode(bitmap, full.length + 1));
        // A bound equal to the coded length fails, because the result must be strictly shorter.
        assertNull(Group4.encode(bitmap, full.length));
    }

    @Test
    void aFailedConversionLeavesTheTargetAsItWas() throws IOException {
        Path in = dir.resolve("broken.pdf");
        Files.writeString(in, "not a pdf");
        Path out = dir.resolve("out.pdf");
        // The earlier content must survive the failed conversion.
        Files.writeString(out, "previous");

        assertThrows(IOException.class, () -> LineArt.convert(in, out));
        assertEquals("previous", Files.readString(out));
        try (var files = Files.list(dir)) {
            // Only broken.pdf and out.pdf remain, so no part file is left over.
            assertEquals(2, files.count());
        }
        // An input that does not exist also fails with an IOException.
        assertThrows(IOException.class, () -> LineArt.convert(dir.resolve("missing.pdf"), out));
    }

    @Test
    void anEncryptedPdfNeedsItsPasswordAndComesOutDecrypted() throws IOException {
        Path in = pdf(picture());
        try (var doc = Loader.loadPDF(in.toFile())) {
            // The second argument is the user password that the conversion must later be given.
            var policy = new StandardProtectionPolicy("owner", "secret", new AccessPermission());
            doc.protect(policy);
            doc.save(in.toFile());
        }
        Path out = dir.resolve("out.pdf");

        // Without options the empty password is tried and the document refuses to open.
        assertThrows(InvalidPasswordException.class, () -> LineArt.convert(in, out));
        var result = LineArt.convert(in, out, LineArt.Options.defaults().password("secret"));

        assertEquals(1, result.converted());
        // The first warning reports that the output is no longer encrypted.
        assertTrue(result.warnings().get(0).contains("encryption was removed"));
        // Loading without any password succeeds only because the output was saved decrypted.
        try (var doc = Loader.loadPDF(out.toFile())) {
            assertEquals(1, onlyImage(doc).getBitsPerComponent());
        }
    }
}
