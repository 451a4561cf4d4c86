package stirling.software.officeconvert.lineart;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;
import java.util.Arrays;

/// Decides which pixels of a rendered page are ink, with Sauvola's threshold over a square window
/// read from running column sums of eight-bit values and their squares.
///
/// A window that is clearly flat is decided against the paper level instead: clearly brighter than
/// solid paper is paper, clearly darker is core ink. Every pixel gets three bits: ink; core, for
/// flat windows darker than solid paper; and edge, for pixels that are not ink but darker than
/// solid paper in a window that is not flat.
///
/// @see Paper#row
/// @see Tint#row
final class Sauvola {
  /**
   * count²·variance < 143·count² means variance under 143, just inside the deviation-below-12
   * (144) flat rule of code(). Any window flat here is flat there too.
   */
  private static final long SURELY_FLAT = 0b1000_1111L;
  /**
   * These margins keep float ties out of the shortcuts; such windows go to code().
   */
  private static final double ABOVE = 1 + 1e-9, BELOW = 1 - 1e-9;
  private static final VarHandle EIGHT_CODES =
      MethodHandles.byteArrayViewVarHandle(long[].class, ByteOrder.LITTLE_ENDIAN);
  private static final long LOW_BITS = 0x0101_0101_0101_0101L;
  /**
   * Multiplying the low bit of each byte by this lands byte j's bit at bit 63 − j with no carries.
   * After >>> 56, pixel j is bit 7 − j, the bitmap's MSB-first order.
   */
  private static final long GATHER = 0x8040_2010_0804_0201L;
  private static final double BLUE_DEFICIT_WEIGHT = 0.2;
  private static final float PAPER_LIFT_PER_BLUE_DEFICIT = 1f / 3;
  private final int width, height, radius, span;
  private final double k, paperCeiling;
  private final byte[] ring;
  private final Tint tint;
  private final float[] paper;
  private final int[] columnSum, columnSquares, spans;
  private final long[] counts, flatLimits;
  private final int pad;
  private final byte[] codes;
  private int counted = -1;
  private int next = -1;

  /// Builds the detector for a page held in a ring of rows of float pixels.
  ///
  /// @param width the page width, in pixels
  /// @param height the page height, in pixels
  /// @param window the window size, in pixels
  /// @param k the detection factor
  /// @param tint the bluish runs whose paper level is lifted, or `null` for none
  Sauvola(int width, int height, int window, double k, Tint tint) {
    this.width = width;
    this.height = height;
    radius = window / 2;
    // span is at least 2·radius + 1, so each window row keeps its own slot. For an even window the
    // entering row reuses the leaving row's slot, which slide reads before writing.
    span = window + 1;
    this.k = k;
    this.tint = tint;
    // multiplyExact throws rather than wrapping on a huge page.
    this.ring = new byte[Math.multiplyExact(span, width)];
    this.paper = new float[width];
    // Zero columns on both sides let the sliding window read past the page edges.
    pad = radius + 1;
    this.columnSum = new int[width + 2 * pad];
    this.columnSquares = new int[width + 2 * pad];
    this.spans = new int[width];
    this.counts = new long[width];
    this.flatLimits = new long[width];
    // Rounded up to whole words so the eight-byte read in classify never leaves the array; bytes
    // past width stay zero.
    codes = new byte[((width + 7) & ~7)];
    // The level is mean·(1 − k·(1 − deviation/128)), and a deviation below 12 makes 1 −
    // deviation/128 exceed 232/256. So in a surely flat window, v above mean·paperCeiling is never
    // ink. The 1e-6 margin sends borderline pixels to code().
    paperCeiling = (1 - (k * 232) / 256) * (1 + 1e-6);
    for (var x = 0; x < width; x++) {
      // Columns the window covers, clipped to the page: radius 5 at x = 2 covers 8.
      spans[x] = Math.min(width - 1, x + radius) - Math.max(0, x - radius) + 1;
    }
  }

  /// Classifies rows from through to, drawing the rows from the ring the raster keeps, and setting
  /// the bits of out, core and edge. When from is where the previous call stopped, the window
  /// keeps sliding; otherwise it is rebuilt around from.
  ///
  /// @param rows the brightness rows, sharing a ring of stride rows
  /// @param stride the number of rows the ring keeps
  /// @param from the first unclassified row
  /// @param to the unclassified row to stop before
  /// @param surface the page's paper levels
  /// @param out the ink pixels
  /// @param core the flat pixels darker than solid paper
  /// @param edge the pixels that are not ink but darker than solid paper in a varied window
  void rows(
      float[] rows,
      int stride,
      int from,
      int to,
      Paper surface,
      Bitmap out,
      Bitmap core,
      Bitmap edge) {
    var r = radius;
    // The first call always rebuilds, since next starts at -1.
    if (from != next) {
      Arrays.fill(columnSum, 0);
      Arrays.fill(columnSquares, 0);
      for (var y = Math.max(0, from - r); y <= Math.min(height - 1, from + r); y++) {
        LineArt.checkpoint();
        enter(rows, (y % stride) * width, y);
      }
    } else {
      // Moves the window from row from − 1 to from; later rows slide inside the loop.
      slide(rows, stride, from);
    }
    for (var y = from; y < to; y++) {
      LineArt.checkpoint();
      if (y > from) slide(rows, stride, y);
      // Throws if the paper has not been fed far enough ahead of y.
      surface.row(y, paper);
      // Lifting after row() changes only this row's copy of the paper level.
      if (tint != null && tint.row(y)) lift(rows, (y % stride) * width, y);
      classify(
          y,
          Math.min(height - 1, y + r) - Math.max(0, y - r) + 1,
          y * out.stride(),
          out.packed(),
          core.packed(),
          edge.packed());
    }
    next = to;
  }

  private void lift(float[] rows, int offset, int y) {
    var words = tint.words();
    for (var i = 0; i < words; i++) {
      for (var bits = tint.word(y, i); bits != 0; ) {
        var from = Long.numberOfTrailingZeros(bits);
        // Length of the run of ones starting at from.
        var count = Long.numberOfTrailingZeros(~(bits >>> from));
        // 1L << 64 is 1 in Java, so a full 64-bit run is cleared separately.
        bits &= count == 64 ? 0 : ~(((1L << count) - 1) << from);
        var start = (i * 64 + from) * 8;
        for (int x = start, end = Math.min(width, start + count * 8); x < end; x++) {
          // Each tint bit covers eight pixels; their paper level rises with the blue deficit.
          paper[x] += PAPER_LIFT_PER_BLUE_DEFICIT * Binarizer.blueDeficit(rows[offset + x]);
        }
      }
    }
  }

  private void slide(float[] rows, int stride, int y) {
    var leaving = y - radius - 1;
    var entering = y + radius;
    if (entering >= height) {
      // The bottom of the page has come; only the window's top remains to shed.
      if (leaving >= 0) leave(leaving);
      return;
    }
    if (leaving < 0) {
      // The top of the page is still filling.
      enter(rows, (entering % stride) * width, entering);
      return;
    }
    var row = (entering % stride) * width;
    var in = (entering % span) * width;
    var out = (leaving % span) * width;
    // Replace the leaving row's values with the entering row's in the column sums.
    for (var x = 0; x < width; x++) {
      var v = Binarizer.eight(rows[row + x]);
      var old = ring[out + x] & 0xFF;
      ring[in + x] = (byte) v;
      columnSum[pad + x] += v - old;
      columnSquares[pad + x] += v * v - old * old;
    }
  }

  private void enter(float[] rows, int row, int y) {
    var slot = (y % span) * width;
    for (var x = 0; x < width; x++) {
      var v = Binarizer.eight(rows[row + x]);
      ring[slot + x] = (byte) v;
      columnSum[pad + x] += v;
      columnSquares[pad + x] += v * v;
    }
  }

  private void leave(int y) {
    var slot = (y % span) * width;
    for (var x = 0; x < width; x++) {
      var v = ring[slot + x] & 0xFF;
      columnSum[pad + x] -= v;
      columnSquares[pad + x] -= v * v;
    }
  }

  private void classify(int y, int rows, int bits, byte[] ink, byte[] cores, byte[] edges) {
    // Counts and flat limits depend only on how many rows the window holds, which changes only
    // near the top and bottom.
    if (rows != counted) {
      for (var x = 0; x < width; x++) {
        var count = (long) rows * spans[x];
        counts[x] = count;
        flatLimits[x] = SURELY_FLAT * count * count;
      }
      counted = rows;
    }
    // The window's width in columns and the column tables, held in locals for the loop.
    var w = width;
    var reach = 2 * radius + 1;
    var sums = columnSum;
    var squaresByColumn = columnSquares;
    var values = (y % span) * w;
    long sum = 0, squares = 0;
    // Primes the sum with columns 0 to radius − 1; the first step adds column radius, completing x
    // = 0's window.
    for (var x = 0; x < Math.min(radius, w); x++) {
      sum += sums[pad + x];
      squares += squaresByColumn[pad + x];
    }
    for (var x = 0; x < w; x++) {
      // Adds column x + radius and drops x − radius − 1, both shifted by pad; padding columns are
      // zero.
      sum += sums[x + reach] - sums[x];
      squares += squaresByColumn[x + reach] - squaresByColumn[x];
      var v = ring[values + x] & 0xFF;
      var count = counts[x];
      var solid = Paper.SOLID * paper[x];
      int code;
      // count·squares − sum² is count² times the variance, kept in integers.
      if (squares * count - sum * sum < flatLimits[x]) {
        var edge = solid * count;
        // A mean above solid rules out core, and v above mean·paperCeiling is above the level, so
        // code() would give 0 too.
        if (sum > edge * ABOVE && v * count > sum * paperCeiling) {
          code = 0;
        } else if (sum < edge * BELOW) {
          // A mean below solid in a flat window is core and so ink, as code() would give.
          code = 3;
        } else {
          code = code(sum, squares, count, v, solid);
        }
      } else {
        code = code(sum, squares, count, v, solid);
      }
      codes[x] = (byte) code;
    }
    // A code byte has one bit per plane; eight classified pixels at once are one word whose low
    // bits stack together by a multiply. Bytes that reach into the padding classify nothing.
    var stride = (w + 7) >>> 3;
    for (var i = 0; i < stride; i++) {
      var word = (long) EIGHT_CODES.get(codes, i * 8);
      ink[bits + i] |= (byte) (((word & LOW_BITS) * GATHER) >>> 56);
      cores[bits + i] |= (byte) (((word >>> 1 & LOW_BITS) * GATHER) >>> 56);
      edges[bits + i] |= (byte) (((word >>> 2 & LOW_BITS) * GATHER) >>> 56);
    }
  }

  private int code(long sum, long squares, double count, int v, double solid) {
    var mean = sum / count;
    var deviation = Math.sqrt(Math.max(0, squares / count - mean * mean));
    var level = mean * (1 + k * (deviation / 128 - 1));
    var flat = deviation < Paper.FLAT;
    // Core forces ink, so a core pixel is never edge.
    var core = flat & mean <= solid;
    //noinspection ConditionCoveredByFurtherCondition
    var ink = core | (v <= level);
    var edge = !ink & !flat & v <= solid;
    // Bit 1 is ink, 2 core, 4 edge; classify splits them into the three planes.
    return (ink ? 1 : 0) | (core ? 2 : 0) | (edge ? 4 : 0);
  }
}
