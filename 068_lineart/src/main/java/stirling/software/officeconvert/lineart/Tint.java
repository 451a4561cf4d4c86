package stirling.software.officeconvert.lineart;

/** One bit per block of the page marking the blocks that were flagged, packed into rows of 64-bit
 *  words, with a flag per row and one for the whole grid. */
final class Tint {

    /** The block edge in pixels. */
    static final int BLOCK = 8;

    private final int words;

    private final long[] blocks;

    private final boolean[] rows;

    private boolean any;

    /**
     * height counts block rows, as mark and row index them. Width 1000 gives 125 blocks, so 2
     * words per row.
     */
    Tint(int width, int height) {
        // multiplyExact rejects a grid too large for one array rather than allocating it short.
        words = Math.ceilDiv(Math.ceilDiv(width, BLOCK), 64);
        blocks = new long[Math.multiplyExact(words, height)];
        rows = new boolean[height];
    }

    void mark(int blockRow, int block) {
        // Java keeps only the low 6 bits of a long shift count, so block 70 sets bit 6 of word 1.
        blocks[blockRow * words + (block >>> 6)] |= 1L << block;
        // Row and grid flags are set by mark and never cleared.
        rows[blockRow] = true;
        any = true;
    }

    /** Whether any block in the row is marked. */
    boolean row(int blockRow) {
        return rows[blockRow];
    }

    boolean block(int blockRow, int block) {
        return (blocks[blockRow * words + (block >>> 6)] & 1L << block) != 0;
    }

    long word(int blockRow, int word) {
        // Bit i of the word is block word * 64 + i.
        return blocks[blockRow * words + word];
    }

    int words() {
        return words;
    }

    boolean any() {
        return any;
    }
}
