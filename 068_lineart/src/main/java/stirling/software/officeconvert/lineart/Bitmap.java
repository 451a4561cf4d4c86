package stirling.software.officeconvert.lineart;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * A 1-bit raster of width by height pixels, whose packed rows are height lines of
 * {@code (width + 7) / 8} bytes, most significant bit first.
 * A set bit is ink.
 */
public final class Bitmap {

    private final int width;
    private final int height;
    private final int stride;
    private final byte[] bits;
    private final int inkRgb;

    Bitmap(int width, int height, byte[] bits, int inkRgb) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException(
                    "A bitmap needs a positive size, was " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.stride = (width + 7) >>> 3;
        // The product is taken as a long so an overflowing stride times height cannot match a
        // short array.
        if (bits.length != (long) stride * height) {
            throw new IllegalArgumentException("Expected "
                    + (long) stride * height
                    + " bytes, got "
                    + bits.length);
        }
        this.bits = bits;
        // Alpha is dropped; only the low 24 bits are kept.
        this.inkRgb = inkRgb & 0xFFFFFF;
    }

    /** A bitmap with nothing drawn. */
    static Bitmap blank(int width, int height) {
        return new Bitmap(width, height, new byte[((width + 7) >>> 3) * height], 0);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Bytes per row. */
    public int stride() {
        return stride;
    }

    public boolean ink(int x, int y) {
        // For x 10, this reads byte 1 of the row with mask 0x20.
        return (bits[y * stride + (x >>> 3)] & (0x80 >>> (x & 7))) != 0;
    }

    /** The RGB value the set bits stand for in the original image. */
    public int inkRgb() {
        return inkRgb;
    }

    /** The number of set bits. */
    public long inkCount() {
        long n = 0;
        int last = lastByteMask();
        for (int y = 0; y < height; y++) {
            int row = y * stride;
            for (int i = 0; i < stride; i++) {
                int b = bits[row + i] & 0xFF;
                n += Integer.bitCount(i == stride - 1 ? b & last : b);
            }
        }
        return n;
    }

    /**
     * Mask for the last byte of each row, so padding bits are never counted. Width 10 gives tail
     * 2 and mask 0xC0.
     */
    private int lastByteMask() {
        int tail = width & 7;
        return tail == 0 ? 0xFF : (0xFF00 >>> tail) & 0xFF;
    }

    /** A copy of the packed rows. */
    public byte[] rows() {
        return bits.clone();
    }

    void set(int x, int y) {
        bits[y * stride + (x >>> 3)] |= 0x80 >>> (x & 7);
    }

    /**
     * This is the live array, not a copy, so writes to it change this bitmap.
     */
    byte[] packed() {
        return bits;
    }

    /**
     * The new bitmap shares this byte array, so a set on either one shows in both.
     */
    Bitmap withInk(int rgb) {
        return new Bitmap(width, height, bits, rgb);
    }

    /** Renders this onto a 1-bit image, set bits black. */
    public BufferedImage toImage() {
        var image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        byte[] data =
                ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < bits.length; i++) {
            // TYPE_BYTE_BINARY reads 0 as black and 1 as white. Each byte is therefore inverted so
            // ink is drawn black. The raster rows use the same packed layout.
            data[i] = (byte) ~bits[i];
        }
        return image;
    }

    @Override
    public boolean equals(Object o) {
        // Only pixels are compared, so padding bits and inkRgb never affect equality.
        if (!(o instanceof Bitmap other)
                || other.width != width
                || other.height != height) {
            return false;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (ink(x, y) != other.ink(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 31 * width + height;
        // Padding bits in the last byte of each row are masked off, matching equals.
        int last = lastByteMask();
        for (int i = 0; i < bits.length; i++) {
            h = 31 * h + (i % stride == stride - 1 ? bits[i] & last : bits[i] & 0xFF);
        }
        return h;
    }
}
