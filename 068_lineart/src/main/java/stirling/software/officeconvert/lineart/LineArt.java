package stirling.software.officeconvert.lineart;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDSeparation;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import stirling.software.officeconvert.extract.PdfFiles;
import stirling.software.officeconvert.extract.StrictFilters;
import stirling.software.officeconvert.jpx.JpxImageIO;
import stirling.software.officeconvert.memory.Admission;

/**
 * Converts a PDF's pictures to 1-bit line art. Every image XObject and inline image is rewritten
 * where it sits; text, layout, vectors and structure are untouched.
 *
 * <p>Images are binarized in row bands ({@link Source}) under the {@link Admission shared memory
 * budget}, and a picture that is already bilevel is kept as it was when its rewrite would not come
 * out smaller.
 */
public final class LineArt {

  /** The default per-image pixel limit: one gigapixel. */
  public static final long DEFAULT_MAX_PIXELS = 1_000_000_000L;

  /** The input size cap in bytes (1 GiB). */
  public static final long MAX_INPUT_BYTES = 1L << 30;

  /** Binarization methods. */
  public enum Method {
    /** Gradient magnitude: line-art outlines. */
    EDGES,
    /** Luminance against a fixed threshold. */
    FIXED,
    /** Whole-image Otsu threshold. */
    OTSU,
    /** Adaptive Sauvola threshold. */
    SAUVOLA
  }

  /** Output codecs. */
  public enum Codec {
    /** Encode with every available codec and keep whichever comes out smallest. */
    SMALLEST,
    /** JBIG2. */
    JBIG2,
    /** CCITT Group 4 (T.6). */
    CCITT_G4,
    /** FlateDecode zlib. */
    FLATE
  }

  /**
   * How one conversion behaves. {@link #threshold} is a percentage from 0 to 100 and {@link
   * #edgeLevel} is 1, 2 or 3; {@link #window} (0 for automatic) and {@link #k} parameterize the
   * Sauvola method; {@link #codec} SMALLEST keeps the smallest encoding; {@link #inkColour} keeps
   * each image's own line colour instead of black.
   */
  public record Options(
      Method method,
      double threshold,
      int edgeLevel,
      int window,
      double k,
      Codec codec,
      boolean inkColour,
      long maxPixels,
      String password) {

    public Options {
      Objects.requireNonNull(method, "method");
      Objects.requireNonNull(codec, "codec");
      // Written as a negated range test so that NaN fails it too and is rejected; a plain "< 0 ||
      // > 100" test would let NaN through.
      if (!(threshold >= 0 && threshold <= 100)) {
        throw new IllegalArgumentException("threshold must be from 0 to 100, was " + threshold);
      }
      if (edgeLevel < 1 || edgeLevel > 3) {
        throw new IllegalArgumentException("edgeLevel must be 1, 2 or 3, was " + edgeLevel);
      }
      // 0 asks for an automatic window; any explicit window must be from 3 to 1001 pixels, so 1
      // and 2 are refused.
      if (window != 0 && (window < 3 || window > 1001)) {
        throw new IllegalArgumentException(
            "window must be 0 (automatic) or from 3 to 1001 pixels, was " + window);
      }
      // Negated like the threshold test, so a NaN k is refused as well.
      if (!(k >= 0 && k <= 1)) {
        throw new IllegalArgumentException("k must be from 0 to 1, was " + k);
      }
      if (maxPixels < 1) {
        throw new IllegalArgumentException("maxPixels must be 1 or more, was " + maxPixels);
      }
    }

    /** The defaults: sauvola, the smallest codec, black ink, the one-gigapixel guard. */
    public static Options defaults() {
      return new Options(Method.SAUVOLA, 50, 1, 0, 0.5, Codec.SMALLEST, false, DEFAULT_MAX_PIXELS, null);
    }

    /** The defaults with the EDGES method at the given level. */
    public static Options imageMagickEdges(int level) {
      return defaults().method(Method.EDGES).edgeLevel(level);
    }

    public Options method(Method to) {
      return new Options(
          to, threshold, edgeLevel, window, k, codec, inkColour, maxPixels, password);
    }

    public Options threshold(double to) {
      return new Options(
          method, to, edgeLevel, window, k, codec, inkColour, maxPixels, password);
    }

    public Options edgeLevel(int to) {
      return new Options(
          method, threshold, to, window, k, codec, inkColour, maxPixels, password);
    }

    public Options window(int to) {
      return new Options(
          method, threshold, edgeLevel, to, k, codec, inkColour, maxPixels, password);
    }

    public Options k(double to) {
      return new Options(
          method, threshold, edgeLevel, window, to, codec, inkColour, maxPixels, password);
    }

    public Options codec(Codec to) {
      return new Options(
          method, threshold, edgeLevel, window, k, to, inkColour, maxPixels, password);
    }

    public Options inkColour(boolean to) {
      return new Options(method, threshold, edgeLevel, window, k, codec, to, maxPixels, password);
    }

    public Options maxPixels(long to) {
      return new Options(
          method, threshold, edgeLevel, window, k, codec, inkColour, to, password);
    }

    public Options password(String to) {
      return new Options(method, threshold, edgeLevel, window, k, codec, inkColour, maxPixels, to);
    }

    @Override
    public String toString() {
      // The password itself is never printed; only whether one was given.
      return "Options[method=" + method + ", threshold=" + threshold + ", edgeLevel=" + edgeLevel
          + ", window=" + window + ", k=" + k + ", codec=" + codec + ", inkColour="
          + inkColour + ", maxPixels=" + maxPixels + ", password=" + (password == null ? "none" : "given") + "]";
    }
  }

  /** What a conversion did. */
  public record Result(
      int images,
      int converted,
      long bytesBefore,
      long bytesAfter,
      Map<Codec, Integer> codecs,
      List<String> warnings) {

    public Result {
      // Building the EnumMap from the class rather than from the given map lets an empty codec map
      // through, and the unmodifiable copy stops callers changing the counts later.
      var copy = new EnumMap<Codec, Integer>(Codec.class);
      copy.putAll(codecs);
      codecs = Collections.unmodifiableMap(copy);
      warnings = List.copyOf(warnings);
    }

    /** How many pictures were left exactly as they were. */
    public int skipped() {
      // Counts inline images as well, because images and converted both include the inline
      // tallies.
      return images - converted;
    }
  }

  private LineArt() {}

  /**
   * Binarizes one image with the given options, refusing images above the pixel limit.
   */
  public static Bitmap binarize(BufferedImage image, Options options) {
    Objects.requireNonNull(image, "image");
    Objects.requireNonNull(options, "options");
    // Multiplied as long: a 50000x50000 image has 2.5 billion pixels, which would overflow an int.
    var pixels = (long) image.getWidth() * image.getHeight();
    if (pixels > options.maxPixels()) {
      throw new IllegalArgumentException(
          "The image has " + pixels + " pixels; the limit is " + options.maxPixels());
    }
    return Binarizer.binarize(image, options);
  }

  /**
   * Line-arts a PDF file into the given output path, with the default options.
   *
   * @throws IOException for unreadable input or unwritable output
   */
  public static Result convert(Path source, Path target) throws IOException {
    return convert(source, target, Options.defaults());
  }

  /**
   * Line-arts a PDF file into the given output path.
   *
   * <p>The input size is checked first ({@link PdfFiles#checkSize}), and the result streams to a
   * temporary sibling, so an internal failure can never clobber the target.
   *
   * @throws IOException for unreadable input or unwritable output
   */
  public static Result convert(Path in, Path out, Options options) throws IOException {
    return Admission.readmitting(() -> convertOnce(in, out, options));
  }

  private static Result convertOnce(Path in, Path out, Options options) throws IOException {
    Objects.requireNonNull(in, "in");
    Objects.requireNonNull(out, "out");
    Objects.requireNonNull(options, "options");
    // The size cap is checked before the document is opened.
    PdfFiles.checkSize(in);
    // Streams straight to the part file and moves it over the target at the end, so a failure
    // can never clobber the output.
    return PdfFiles.writeThenMove(
        out,
        ".lineart-",
        part -> {
          Result result;
          try (var doc = PdfFiles.open(in, options.password())) {
            result = convert(doc, options);
            if (doc.isEncrypted()) {
              // The document cannot be saved under its old keys; lift the encryption before
              // saving and say so.
              doc.setAllSecurityToBeRemoved(true);
              var warnings = new ArrayList<>(result.warnings());
              warnings.add(
                  "The PDF's encryption was removed: it cannot be rewritten with the same keys");
              result =
                  new Result(
                      result.images(),
                      result.converted(),
                      result.bytesBefore(),
                      result.bytesAfter(),
                      result.codecs(),
                      warnings);
            }
            // A 64 KiB buffer in front of the part file.
            try (var os =
                new BufferedOutputStream(Files.newOutputStream(part), 1 << 16)) {
              PdfSave.save(doc, os);
            }
          }
          return result;
        });
  }

  /**
   * Line-arts an already-loaded document in place. Every image XObject that actually gets converted
   * is replaced by its 1-bit counterpart on the same dictionary, so references to it follow without
   * being touched.
   */
  public static Result convert(PDDocument document, Options options) throws IOException {
    Objects.requireNonNull(document, "document");
    Objects.requireNonNull(options, "options");
    PdfFiles.checkOpen(document);
    PdfFiles.stopIfInterrupted();
    JpxImageIO.install();

    ImageWalk.Walk walk = ImageWalk.walk(document);
    List<ImageWalk.Found> found = walk.images();
    Map<Codec, Integer> codecs = new EnumMap<>(Codec.class);
    List<String> warnings = new ArrayList<>();
    long before = 0;
    long after = 0;
    int converted = 0;
    boolean jbig2 = false;

    for (var item : found) {
      PdfFiles.stopIfInterrupted();
      var stream = item.stream();
      // Read before conversion, because conversion rewrites this same stream in place and its
      // length then becomes the new one.
      long originalLength = stream.getLength();
      Codecs.Encoded encoded;
      try {
        encoded = convert(document, item, options, warnings);
      } catch (IOException | RuntimeException corrupt) {
        // A cancellation must propagate, not become a collected warning.
        rethrowCancelled(corrupt);
        // One image that cannot be read must not abort the others; it is left as it was.
        if (tooLarge(corrupt)) {
          warnings.add(
              "Page "
                  + item.page()
                  + ": a "
                  + stream.getInt(COSName.WIDTH)
                  + "x"
                  + stream.getInt(COSName.HEIGHT)
                  + " image decodes to far more data than its size needs and was left as it"
                  + " was");
        } else {
          warnings.add(
              "Page "
                  + item.page()
                  + ": an image could not be read and was left as it was ("
                  + corrupt.getMessage()
                  + ")");
        }
        continue;
      }
      if (encoded == null) {
        continue;
      }
      converted++;
      // Bytes before are summed only for converted images, so before and after compare like with
      // like.
      before += originalLength;
      after += encoded.data().length;
      codecs.merge(encoded.codec(), 1, Integer::sum);
      jbig2 |= encoded.codec() == Codec.JBIG2;
    }

    // Inline images live in content streams, not the resource tree, and are converted there.
    long[] inlineTally = new long[4];
    for (var content : walk.contents()) {
      try {
        InlineImages.convert(content, options, codecs, inlineTally, warnings);
      } catch (IOException | RuntimeException corrupt) {
        // Same discipline as the resource images: a cancellation propagates, one unreadable
        // stream does not take the others with it.
        rethrowCancelled(corrupt);
        warnings.add(
            "Page "
                + content.page()
                + ": a content stream could not be read for inline images ("
                + corrupt.getMessage()
                + ")");
      }
    }

    PdfFiles.stopIfInterrupted();
    // JBIG2Decode needs PDF 1.4, so an older header is raised; a newer one is kept.
    if (jbig2 && document.getVersion() < 1.4f) {
      document.setVersion(1.4f);
    }
    return new Result(
        found.size() + (int) inlineTally[0],
        converted + (int) inlineTally[1],
        before + inlineTally[2],
        after + inlineTally[3],
        codecs,
        warnings);
  }

  /**
   * A cancellation check for code that cannot throw checked exceptions: an interruption is raised
   * as an {@link UncheckedIOException} wrapping the {@link InterruptedIOException}.
   */
  static void checkpoint() {
    try {
      PdfFiles.stopIfInterrupted();
    } catch (IOException stopped) {
      throw new UncheckedIOException(stopped);
    }
  }

  private static boolean tooLarge(Exception error) {
    Throwable cause = error;
    // The depth cap ends the walk even on a looping or very long cause chain.
    for (int depth = 0; cause != null && depth < 32; depth++, cause = cause.getCause()) {
      if (cause instanceof TooLarge) {
        return true;
      }
    }
    return false;
  }

  /**
   * Re-throws a cancellation, found by walking the cause chain, since coders may wrap an {@link
   * InterruptedIOException} in their own exception types.
   */
  static void rethrowCancelled(Exception error) throws IOException {
    Throwable cause = error;
    for (int depth = 0; cause != null && depth < 32; depth++, cause = cause.getCause()) {
      if (cause instanceof InterruptedIOException stopped) {
        throw stopped;
      }
    }
    // With no wrapped interruption found, the thread's own interrupt state is still honoured.
    PdfFiles.stopIfInterrupted();
  }

  /** Returns null when the image was left exactly as it was. */
  private static Codecs.Encoded convert(
      PDDocument document, ImageWalk.Found item, Options options, List<String> warnings)
      throws IOException {
    var stream = item.stream();
    // Stencil masks, external streams and filters that cannot be decoded make the method return
    // null, so the image counts as left as it was.
    if (stream.getBoolean(COSName.IMAGE_MASK, false)
        || stream.getDictionaryObject(COSName.F) != null
        || !StrictFilters.decodable(stream)) {
      // Stencil masks, external streams and undecodable filters are left alone.
      return null;
    }
    // Wraps the existing stream rather than a copy, so the rewrite lands on the dictionary that
    // the pages already reference.
    var image = new PDImageXObject(new PDStream(stream), item.resources());
    var pixels = (long) image.getWidth() * image.getHeight();
    // A zero or negative dimension leaves the image alone; the product above is only used after
    // this test.
    if (image.getWidth() <= 0 || image.getHeight() <= 0) {
      return null;
    }
    if (pixels > options.maxPixels()) {
      warnings.add(
          "Page "
              + item.page()
              + ": a "
              + image.getWidth()
              + "x"
              + image.getHeight()
              + " image is larger than "
              + options.maxPixels()
              + " pixels and was left as it was");
      return null;
    }
    // A picture that is already 1-bit grey is only kept rewritten if its new encoding is smaller,
    // unless the EDGES method redraws it.
    PDColorSpace colorSpace = image.getColorSpace();
    // EDGES redraws even bilevel input, so its result is always kept.
    boolean alreadyBilevel = image.getBitsPerComponent() == 1
        && colorSpace.getNumberOfComponents() == 1
        && options.method() != Method.EDGES;
    // A soft mask with /Matte means the image was pre-blended; the source resolves it, and the
    // rewritten soft mask drops the /Matte key.
    var softMask = stream.getDictionaryObject(COSName.SMASK) instanceof COSStream s ? s : null;
    boolean matte = softMask != null && softMask.getDictionaryObject(COSName.MATTE) != null;
    long budget = bandBudget();
    int width = image.getWidth();
    int height = image.getHeight();
    // Rows per band for the budget. A banded EDGES run also holds the whole edge plane, so when
    // it fits, its bytes come out of the band budget instead of on top of it.
    int context = Binarizer.context(options, width, height);
    int rows = Source.bandRows(width, height, context, budget);
    long band = Source.bandBytes(width, height, context, rows);
    long edges = 0;
    // Only tried when the bands do not already cover the whole height and the edge plane needs no
    // more than a quarter of the budget.
    if (options.method() == Method.EDGES && rows < height && Binarizer.edgeBytes(width, height) <= budget / 4) {
      int fewer = Source.bandRows(width, height, context, budget - Binarizer.edgeBytes(width, height));
      long smaller = Source.bandBytes(width, height, context, fewer);
      // If the smaller bands plus the edge plane still overflow the budget, the plain banding
      // above is kept and edges stays 0.
      if (smaller + Binarizer.edgeBytes(width, height) <= budget) {
        rows = fewer;
        band = smaller;
        edges = Binarizer.edgeBytes(width, height);
      }
    }
    if (band > budget) {
      // Even the smallest band does not fit the memory available.
      warnings.add(
          "Page "
              + item.page()
              + ": a "
              + width
              + "x"
              + height
              + " image has rows too wide to convert in the memory available and was left as"
              + " it was");
      return null;
    }
    Source source = Source.of(image, item.resources(), matte);
    // The destination bitmap and its encoded copies are live beside the band working set.
    var ticket = Admission.jvm().enter(pixels / 8 * 4 + band + edges);
    try {
      Bitmap bitmap = Binarizer.binarize(source, options, rows, rows >= height || edges > 0);
      Codecs.Encoded encoded = Codecs.encode(bitmap, options.codec());
      // The stream has not been rewritten yet, so this compares against the original encoded
      // length; a tie keeps the original.
      if (alreadyBilevel && encoded.data().length >= stream.getLength()) {
        return null;
      }
      // A colour-key /Mask range no longer matches the 1-bit samples; it becomes a stencil mask
      // built from the decoded alpha.
      COSStream keyMask = softMask == null && stream.getDictionaryObject(COSName.MASK) instanceof COSArray
          ? keyMask(document, source, rows, options.codec())
          : null;
      rewrite(stream, encoded, colour(bitmap, colorSpace, options.inkColour()), null);
      if (keyMask != null) {
        stream.setItem(COSName.MASK, keyMask);
      }
      if (matte) {
        stream.setItem(COSName.SMASK, withoutMatte(document, softMask));
      }
      return encoded;
    } finally {
      // Closed on every exit, including the early null return when a bilevel rewrite is not
      // smaller.
      ticket.close();
    }
  }

  /**
   * The band working-set budget for one image: half the JVM budget, clamped to 28 MiB at the
   * bottom and 112 MiB at the top.
   */
  static long bandBudget() {
    // Half the JVM budget, kept within 28 to 112 MiB. For example, 100 MiB gives 50 MiB, 40 MiB
    // gives 28 MiB, and 400 MiB gives 112 MiB.
    return Math.clamp(Admission.jvm().budget() / 2, 28L << 20, 112L << 20);
  }

  /** A copy of the soft mask with /Matte gone. */
  private static COSStream withoutMatte(PDDocument document, COSStream softMask)
      throws IOException {
    var copy = document
        .getDocument()
        .createCOSStream();
    for (var key : softMask.keySet()) {
      // /Length is left out because the raw output stream below sets the new length.
      if (!COSName.MATTE.equals(key) && !COSName.LENGTH.equals(key)) {
        copy.setItem(key, softMask.getItem(key));
      }
    }
    // Raw streams copy the encoded bytes as they are, so the /Filter and /DecodeParms copied above
    // still describe them.
    try (var in = softMask.createRawInputStream();
        var out = copy.createRawOutputStream()) {
      in.transferTo(out);
    }
    return copy;
  }

  /**
   * A 1-bit stencil mask that masks out every pixel whose decoded alpha is zero, replacing a
   * colour-key /Mask.
   */
  private static COSStream keyMask(
      PDDocument document, Source source, int rows, Codec codec) throws IOException {
    int width = source.width;
    int height = source.height;
    Bitmap masked = Bitmap.blank(width, height);
    var alpha = new int[width];
    source.bands(
        rows,
        true,
        (bandTop, keyed) -> {
          var lane = keyed.getAlphaRaster();
          // A band without an alpha raster marks nothing, so its rows stay unmasked.
          if (lane == null) {
            return;
          }
          for (int y = 0; y < keyed.getHeight(); y++) {
            lane.getSamples(0, y, width, 1, 0, alpha);
            for (int x = 0; x < width; x++) {
              if (alpha[x] == 0) {
                masked.set(x, bandTop + y);
              }
            }
          }
        });
    Codecs.Encoded encoded = Codecs.encode(masked, codec);
    var keyMask = document.getDocument().createCOSStream();
    keyMask.setItem(COSName.TYPE, COSName.XOBJECT);
    keyMask.setItem(COSName.SUBTYPE, COSName.IMAGE);
    keyMask.setInt(COSName.WIDTH, width);
    keyMask.setInt(COSName.HEIGHT, height);
    keyMask.setBoolean(COSName.IMAGE_MASK, true);
    // No colour space is passed, and the decode array is inverted for the mask samples.
    rewrite(keyMask, encoded, null, inverted());
    // An image mask carries no colour space.
    keyMask.removeItem(COSName.COLORSPACE);
    return keyMask;
  }

  /**
   * The colour space for the 1-bit image: DeviceGray, or with keepInk a two-entry Indexed space
   * whose ink is the original /Separation at full tint or the bitmap's ink colour over white.
   */
  static COSBase colour(
      Bitmap bitmap, PDColorSpace original, boolean keepInk) {
    if (!keepInk) {
      return COSName.DEVICEGRAY;
    }
    COSBase base;
    byte[] palette;
    if (original instanceof PDSeparation) {
      base = original.getCOSObject();
      // With one tint component per entry, index 0 is full tint (0xFF) and index 1 is no tint.
      palette = new byte[] {(byte) 0xFF, 0};
    } else {
      int rgb = bitmap.inkRgb();
      int r = (rgb >>> 16) & 255;
      int g = (rgb >>> 8) & 255;
      int b = rgb & 255;
      // An ink whose channels lie within 32 of each other is treated as black.
      if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) >= 32) {
        palette = new byte[] {(byte) r, (byte) g, (byte) b, (byte) 255, (byte) 255, (byte) 255};
      } else {
        palette = new byte[] {0, 0, 0, (byte) 255, (byte) 255, (byte) 255};
      }
      base = COSName.DEVICERGB;
    }
    var space = new COSArray();
    space.add(COSName.INDEXED);
    space.add(base);
    // A highest index of 1 gives the palette exactly two entries, ink then white.
    space.add(COSInteger.ONE);
    space.add(new COSString(palette));
    return space;
  }

  static COSArray inverted() {
    var decode = new COSArray();
    decode.add(COSInteger.ONE);
    decode.add(COSInteger.ZERO);
    return decode;
  }

  private static final COSName DL = COSName.getPDFName("DL");

  /**
   * Every stream hint that describes the source representation is obsolete after these filters and
   * parameters become the stream representation.
   */
  private static final COSName[] STALE = {
    COSName.FILTER,
    COSName.DECODE_PARMS,
    COSName.DECODE,
    COSName.F,
    COSName.F_FILTER,
    COSName.F_DECODE_PARMS,
    DL,
    COSName.SMASK_IN_DATA
  };

  /**
   * Replaces the pixel stream, its filter and parameters, and sets the bit depth and, when given,
   * the colour space and decode array; other entries such as /Mask are kept.
   */
  private static void rewrite(
      COSStream stream,
      Codecs.Encoded encoded,
      COSBase colourSpace,
      COSArray decode)
      throws IOException {
    for (COSName key : STALE) {
      stream.removeItem(key);
    }
    try (var out = stream.createRawOutputStream()) {
      out.write(encoded.data());
    }
    stream.setItem(COSName.FILTER, encoded.filter());
    COSDictionary parameters = encoded.parameters();
    // An empty parameter dictionary is left out rather than written.
    if (parameters != null && parameters.size() > 0) {
      stream.setItem(COSName.DECODE_PARMS, parameters);
    }
    // Bit depth is always set to 1, even when no colour space is given.
    stream.setInt(COSName.BITS_PER_COMPONENT, 1);
    if (colourSpace != null) {
      stream.setItem(COSName.COLORSPACE, colourSpace);
    }
    if (decode != null) {
      stream.setItem(COSName.DECODE, decode);
    }
  }
}
