package stirling.software.officeconvert.lineart;

import java.util.Arrays;

/// Estimates how bright the blank paper is across a page. Each tile's level is a high percentile
/// of the brightness inside it; that level is spread to the brightest one within a round reach of
/// tiles, box-blurred over the tiles around it, and blended between tiles for every pixel.
///
/// Rows are fed in order through a ring; the levels of a row can be read once the rows up to
/// [#lookahead(int, int, int)] further down have been fed.
///
/// @see Sauvola#rows
final class Paper {
  /**
   * Solid paper is this fraction of the paper level; paper at 240 gives a solid level of 144.
   */
  static final double SOLID = 0.6;
  static final double FLAT = 12.0;
  /**
   * This budget caps the reach, not the lookahead itself. On a page so wide that the reach falls
   * to one, the lookahead can exceed it.
   */
  static final long LOOKAHEAD_PIXELS = 2_000_000L;

  private static final int BINS = 64;
  /**
   * Each bin spans four eight-bit levels: 64 bins << 2 covers 0 to 255, and a chosen bin b reports
   * its middle, 4b + 2.
   */
  private static final int SHIFT = 2;
  private static final double PERCENTILE = 0.90;
  /**
   * Brightness from 0 up to 65536 maps onto the 64 bins, 1024 values per bin; anything outside is
   * clamped to the end bins.
   */
  private static final float BIN_SCALE = BINS / 65536.0f;
  /**
   * Pixel x counts into lane x & 3, so neighbouring pixels bump separate counters. LANES must be a
   * power of two for that mask, and percentile sums the lanes back together.
   */
  private static final int LANES = 4;
  /**
   * The tile size is chosen so the page holds about this many tiles at most.
   */
  private static final long MAX_TILES = 65_536L;
  private final int width;
  private final int height;
  private final int tile;
  private final int across;
  private final int down;
  private final int reach;
  private final int soften;
  private final int[] widened; // percentile level of each tile
  private final int[] raised; // that, spread over a round square of tiles
  private final boolean[] raisedReady; // tile rows whose raised levels are computed
  private final float[] level; // paper level of each tile after the blur
  private final boolean[] ready; // tile rows whose blurred levels are computed
  private final int[] histogram; // one histogram per tile across, in interleaved lanes
  private final int[] bin; // which histogram and lane each pixel counts into
  private final int[] left; // the leftmost tile each pixel is blended by
  private final float[] blend; // how far between its two tiles each pixel sits
  private final int[] segmentEnd; // where a run of pixels blended by one tile ends
  private final float[] column; // a row's paper level across the tiles
  private final int[] bright; // scratch: a tile row's percentile levels
  private final int[] forward; // scratch: a line of tiles padded, for the widening
  private final int[] prefix; // scratch: running maxima within blocks, for the widening
  private int fed;

  /// Builds the plan for a page: how it is cut into tiles, and how far around each tile the
  /// level is spread.
  ///
  /// @param width the page width, in pixels
  /// @param height the page height, in pixels
  /// @param window the smallest tile edge, in pixels
  Paper(int width, int height, int window) {
    this.width = width;
    this.height = height;
    this.tile = tile(width, height, window);
    this.across = Math.ceilDiv(width, tile);
    this.down = Math.ceilDiv(height, tile);
    this.reach = reach(width, height, tile);
    this.soften = soften(reach);
    this.widened = new int[across * down];
    this.raised = new int[across * down];
    this.raisedReady = new boolean[down];
    this.level = new float[across * down];
    this.ready = new boolean[down];
    this.histogram = new int[across * BINS * LANES];
    this.bin = new int[width];
    this.left = new int[width];
    this.blend = new float[width];
    this.segmentEnd = new int[across];
    this.column = new float[across];
    this.bright = new int[across];
    this.forward = new int[across + 2 * reach + 1];
    this.prefix = new int[across + 2 * reach + 1];
    for (var x = 0; x < width; x++) {
      // Each tile column gets 256 slots: every bin holds its four lane counters side by side, and
      // feed adds the bin times LANES.
      bin[x] = (x / tile) * (BINS * LANES) + (x & (LANES - 1));
      // Position in tiles from the first tile's centre, clamped so pixels beyond the outer centres
      // take their tile's level unblended. With tile 32, x = 63 gives 1.484: left 1, blend 0.484.
      var fraction = Math.clamp((x + 0.5) / tile - 0.5, 0, across - 1);
      left[x] = (int) fraction;
      blend[x] = (float) (fraction - left[x]);
      // left never decreases with x, so this ends one past the last pixel blended from that tile;
      // row() walks these runs.
      segmentEnd[left[x]] = x + 1;
    }
  }

  /// Rows to keep ahead of the page so that a paper level it reports already accounts for what is
  /// written further down the page, to the extent that the rows kept ahead can hold it.
  ///
  /// @param width the page width, in pixels
  /// @param height the page height, in pixels
  /// @param window the smallest tile edge, in pixels
  /// @return rows to keep ahead, never more than the page holds
  static int lookahead(int width, int height, int window) {
    var tile = tile(width, height, window);
    var reach = reach(width, height, tile);
    // Beyond a row's own tile, row() needs reach rows for raisedRow, soften for the blur, one for
    // the tile row blended below, and one because a tile row completes only at its last row. With
    // tile 40, reach 12 and soften 6, that is 800 rows.
    return (int) Math.min(height, ((long) reach + soften(reach) + 2L) * tile);
  }

  /// The tile size to fit [#MAX_TILES] at most on the page, but never less than the window.
  ///
  /// @param width the page width, in pixels
  /// @param height the page height, in pixels
  /// @param window the smallest tile edge, in pixels
  /// @return the tile edge
  static int tile(int width, int height, int window) {
    // A 10000 × 10000 page with a smaller window gets 40-pixel tiles, 250 × 250 = 62,500 of them.
    return Math.max(window, (int) Math.ceil(Math.sqrt(((double) width * height) / MAX_TILES)));
  }

  private static int soften(int reach) {
    return Math.ceilDiv(reach, 2);
  }

  /// How many tiles around each tile its level is spread: a third of the page's shorter side, at
  /// least two tiles, as far as the lookahead affords.
  ///
  /// The lookahead holds [#LOOKAHEAD_PIXELS] pixels; two tile rows of it are kept as slack, and the
  /// reach together with its blur, half the reach again, must fit in the rest.
  private static int reach(int width, int height, int window) {
    // Here window is the tile edge. A 2480 × 3508 page with 40-pixel tiles wants ceil(826 / 40) =
    // 21 tiles.
    var wanted = Math.ceilDiv(Math.max(2 * window, Math.min(width, height) / 3), window);
    // Tile rows the budget holds, less two of slack, times two thirds so reach plus half of it
    // fits: 2,000,000 / (2480 × 40) = 20, less 2 is 18, giving 12.
    var affordable = ((LOOKAHEAD_PIXELS / ((long) width * window) - 2) * 2) / 3;
    // A page too wide for the budget still gets a reach of one.
    return (int) Math.max(1, Math.min(wanted, affordable));
  }

  /// Counts the next rows into one histogram per tile across, finishing a tile row's levels each
  /// time a tile's last row comes in.
  ///
  /// @param rows the brightness rows, sharing a ring of stride rows
  /// @param stride the number of rows the ring keeps
  /// @param until the row to feed up to, exclusive
  void feed(float[] rows, int stride, int until) {
    for (var y = fed; y < until; y++) {
      // The ring must still hold row y.
      var offset = (y % stride) * width;
      for (var x = 0; x < width; x++) {
        histogram[
                          bin[x]
                              + Math.clamp((int) (rows[offset + x] * BIN_SCALE), 0, BINS - 1)
                                  * LANES]++;
      }
      // A tile row is done at its last pixel row, or at the page's last row when the bottom tiles
      // are short.
      if ((y + 1) % tile == 0 || y + 1 == height) {
        finishRow(y / tile);
      }
    }
    // Taking the max keeps fed from moving back when until is below it; fed rows are never counted
    // twice.
    fed = Math.max(fed, until);
  }

  /// The paper level of every pixel in a row, blended between the tiles around it.
  ///
  /// @param y the brightness row
  /// @param out where the levels go, one per pixel
  void row(int y, float[] out) {
    // The same centre-based blend as across, here between tile rows. Both rows' levels must be
    // computable, or raisedRow throws.
    var fraction = Math.clamp((y + .5) / tile - .5, 0, down - 1);
    var low = (int) fraction;
    var high = Math.min(down - 1, low + 1);
    var level = (float) (fraction - low);
    var below = levels(low);
    var above = levels(high);
    for (var tx = 0; tx < across; tx++) {
      column[tx] = this.level[below + tx] + (this.level[above + tx] - this.level[below + tx]) * level;
    }
    for (var x = 0; x < width; ) {
      var tx = left[x];
      var value = column[tx];
      // At the last tile the step is zero; its pixels have blend zero anyway.
      var step = column[Math.min(across - 1, tx + 1)] - value;
      for (var end = segmentEnd[tx]; x < end; x++) {
        out[x] = value + step * blend[x];
      }
    }
  }

  private void finishRow(int ty) {
    for (var tx = 0; tx < across; tx++) {
      bright[tx] = percentile(tx * (BINS * LANES));
    }
    // Every tile in the row finishes at the same pixel row, so the whole histogram is cleared for
    // the next tile row.
    Arrays.fill(histogram, 0);
    System.arraycopy(bright, 0, widened, ty * across, across);
  }

  /**
   * Computes a tile row's raised levels on first use and caches them. Tile rows up to reach below
   * must already be fed, or it throws IllegalStateException.
   */
  private int raisedRow(int ty) {
    var offset = ty * across;
    if (!raisedReady[ty]) {
      var last = Math.min(down - 1, ty + reach);
      if (fed < Math.min(height, (last + 1) * tile)) {
        throw new IllegalStateException("tile row " + last + " is not complete");
      }
      // Zero is the starting maximum; percentile levels are never negative.
      Arrays.fill(raised, offset, offset + across, 0);
      for (var t = Math.max(0, ty - reach); t <= last; t++) {
        var dy = t - ty;
        // Half-width of the round reach at this row offset. With reach 3, rows 2 away take
        // sqrt(5), so 2 tiles either side; the farthest rows take only the tile itself.
        widen(t * across, (int) Math.sqrt(((double) reach) * reach - dy * dy), offset);
      }
      raisedReady[ty] = true;
    }
    return offset;
  }

  /// Raises a line of tiles to the brightest level within span tiles on either side. The padded
  /// line is cut into blocks of the window's width, so each window covers the end of one block and
  /// the start of the next: a suffix maximum of the one and a prefix maximum of the other.
  ///
  /// @param row the offset of the tile row in the percentile levels
  /// @param span the reach in tiles along this row
  /// @param into the offset of the row the raised levels go into
  private void widen(int row, int span, int into) {
    var size = across + 2 * span;
    var block = 2 * span + 1;
    // forward is reused in place: it holds the padded line, then each block's suffix maxima.
    var padded = forward;
    for (int i = 0; i < size; i++) {
      var x = i - span;
      padded[i] = x < 0 || x >= across ? 0 : widened[row + x];
    }
    for (var start = 0; start < size; start += block) {
      var end = Math.min(size, start + block);
      // Prefix maxima must be taken from padded before the suffix pass below overwrites the same
      // block.
      for (int i = start, best = 0; i < end; i++) {
        best = Math.max(best, padded[i]);
        prefix[i] = best;
      }
      for (int i = end - 1, best = 0; i >= start; i--) {
        best = Math.max(best, padded[i]);
        padded[i] = best;
      }
    }
    for (var tx = 0; tx < across; tx++) {
      // This covers padded[tx .. tx + 2·span]: the suffix max to its block's end plus the prefix
      // max of the next block up to tx + 2·span. When tx starts a block, both cover that block.
      // With span 0 this copies the level.
      var windowMax = Math.max(padded[tx], prefix[tx + block - 1]);
      raised[into + tx] = Math.max(raised[into + tx], windowMax);
    }
  }

  /**
   * Caches a tile row's blurred level: the mean of raised levels over up to (2·soften + 1)² tiles,
   * fewer at the page edges.
   */
  private int levels(int ty) {
    var offset = ty * across;
    if (!ready[ty]) {
      var from = Math.max(0, ty - soften);
      var to = Math.min(down - 1, ty + soften);
      var sums = new float[across];
      for (var t = from; t <= to; t++) {
        var row = raisedRow(t);
        for (int tx = 0; tx < across; tx++) {
          sums[tx] += raised[row + tx];
        }
      }
      var rows = to - from + 1;
      for (int tx = 0; tx < across; tx++) {
        var x0 = Math.max(0, tx - soften);
        var x1 = Math.min(across - 1, tx + soften);
        var total = 0f;
        for (var x = x0; x <= x1; x++) {
          total += sums[x];
        }
        // Divides by the tiles actually covered; with soften 2, tx 0 averages three columns, not
        // five.
        level[offset + tx] = total / (rows * (x1 - x0 + 1));
      }
      ready[ty] = true;
    }
    return offset;
  }

  /**
   * Sums each bin's four lanes into slot b in place. Slot offset + b lies at or before bin b's own
   * lanes, already read, and before every later bin's lanes. The histogram is cleared afterwards.
   */
  private int percentile(int offset) {
    for (var b = 0; b < BINS; b++) {
      var at = offset + b * LANES;
      var total = 0;
      for (var lane = 0; lane < LANES; lane++) {
        total += histogram[at + lane];
      }
      histogram[offset + b] = total;
    }
    var count = 0L;
    for (var b = 0; b < BINS; b++) {
      count += histogram[offset + b];
    }
    // An empty tile reports full white.
    if (count == 0) {
      return 255;
    }
    // Bins run dark to bright. With 1600 pixels the target is the 1440th, and the level is that
    // bin's middle, 4b + 2.
    var target = (long) Math.ceil(PERCENTILE * count);
    var seen = 0L;
    for (var b = 0; b < BINS; b++) {
      seen += histogram[offset + b];
      if (seen >= target) {
        return (b << SHIFT) + (1 << SHIFT) / 2;
      }
    }
    return 255;
  }

  /// Grows the core ink by the radius, in cells of several pixels, and adds the edge pixels that
  /// the grown area covers to the output.
  ///
  /// @param out the target that will receive the growth
  /// @param core the detected ink, which is never changed
  /// @param edge the pixels that become ink where the grown core reaches them
  /// @param radius the range of the growth, in pixels
  static void grow(Bitmap out, Bitmap core, Bitmap edge, int radius) {
    var w = core.width();
    var h = core.height();
    // Cells are an eighth of the radius wide, at least one pixel; radius 20 gives 2-pixel cells
    // and 10 steps of one cell each.
    var block = Math.max(1, radius / 8);
    var cw = Math.ceilDiv(w, block);
    var ch = Math.ceilDiv(h, block);
    var words = (cw + 63) >>> 6;
    var near = cells(core, block, cw, ch, words);
    var wide = new long[near.length];
    var spare = new long[near.length];
    // Mask of the valid bits in each row's last word; all ones when cw fills it exactly.
    var last = (cw & 63) == 0 ? -1L : (1L << (cw & 63)) - 1;
    var steps = Math.ceilDiv(radius, block);
    for (var step = 0; step < steps; step++) {
      LineArt.checkpoint();
      for (var row = 0; row < near.length; row += words) {
        for (var i = 0; i < words; i++) {
          var n = near[row + i];
          // Carries across word boundaries: bit 63 of the previous word moves into bit 0, bit 0 of
          // the next into bit 63.
          var before = i > 0 ? near[row + i - 1] >>> 63 : 0;
          var after = i + 1 < words ? near[row + i + 1] << 63 : 0;
          var grown = n | n << 1 | before | n >>> 1 | after;
          // Clearing bits past cw keeps growth out of cells that do not exist.
          wide[row + i] = i + 1 == words ? grown & last : grown;
        }
      }
      // Alternating between the widened and the unwidened rows grows an octagon rather than a square.
      var vertical = step % 2 == 0 ? wide : near;
      for (var c = 0; c < near.length; c++) {
        spare[c] = wide[c] | (c >= words ? vertical[c - words] : 0) | (c + words < near.length ? vertical[c + words] : 0);
      }
      var swap = near;
      near = spare;
      spare = swap;
    }
    var ink = out.packed();
    var dark = edge.packed();
    var stride = core.stride();
    var mask = new byte[stride];
    for (var cy = 0; cy < ch; cy++) {
      Arrays.fill(mask, (byte) 0);
      var any = false;
      for (var i = 0; i < words; i++) {
        for (var bits = near[cy * words + i]; bits != 0; ) {
          var c = i * 64 + Long.numberOfTrailingZeros(bits);
          bits &= bits - 1;
          // Bitmap bytes are MSB first: pixel x is bit 7 − (x & 7) of byte x / 8.
          for (int x = c * block, end = Math.min(w, x + block); x < end; x++) {
            mask[x >>> 3] |= (byte) (1 << (7 - (x & 7)));
          }
          any = true;
        }
      }
      if (any) {
        for (int y = cy * block, end = Math.min(h, y + block); y < end; y++) {
          var row = y * stride;
          for (var i = 0; i < stride; i++) {
            // Only edge pixels under grown cells are added; out keeps what it had.
            ink[row + i] |= (byte) (dark[row + i] & mask[i]);
          }
        }
      }
    }
  }

  private static long[] cells(Bitmap core, int block, int cw, int ch, int words) {
    var w = core.width();
    var h = core.height();
    var stride = core.stride();
    var cores = core.packed();
    var near = new long[words * ch];
    var merged = new byte[stride];
    for (var cy = 0; cy < ch; cy++) {
      Arrays.fill(merged, (byte) 0);
      for (int y = cy * block, end = Math.min(h, y + block); y < end; y++) {
        var row = y * stride;
        for (var i = 0; i < stride; i++) {
          merged[i] |= cores[row + i];
        }
      }
      var offset = cy * words;
      for (var i = 0; i < stride; i++) {
        int bits = merged[i] & 0xFF;
        while (bits != 0) {
          // Pixel bits are MSB first, so leading zeros give the pixel's offset within the byte.
          var bit = Integer.numberOfLeadingZeros(bits) - 24;
          bits &= ~(0x80 >>> bit);
          var c = (i * 8 + bit) / block;
          // Java takes a long shift mod 64, so this sets bit c & 63 of word c >>> 6.
          near[offset + (c >>> 6)] |= 1L << c;
        }
      }
    }
    return near;
  }
}
