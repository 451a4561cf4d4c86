/*
 * Rewrites PNG or JPEG byte arrays so their pixels match the EXIF orientation tag, and can also
 * shrink the result and re-encode it as JPEG. Both public methods filter by file extension, get
 * the tag through readOrientation, decode with ImageIO, rotate or mirror through transform, then
 * re-encode. Any exception in that chain makes them return the input array as is, so callers
 * always get usable bytes. The class keeps no state.
 */
package dalmelia.cexport.global.image;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

/**
 * EXIF Orientation 메타데이터를 읽어 픽셀 자체를 회전한 뒤 재인코딩한다.
 */
@Slf4j
public final class ImageOrientationUtil {

    /**
     * Static helpers only; no instances.
     */
    private ImageOrientationUtil() {}

    public static byte[] applyExifOrientation(byte[] bytes, String filename) {
        // Null, empty or unnamed input comes back untouched; the extension alone decides the
        // output format, not the actual byte content.
        if (bytes == null || bytes.length == 0 || filename == null) return bytes;
        String lower = filename.toLowerCase();
        boolean isPng = lower.endsWith(".png");
        boolean isJpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        if (!isPng && !isJpeg) return bytes;

        try {
            int orientation = readOrientation(bytes);
            // The orientation is read before decoding, so images with tag 1 or no tag skip the
            // costly decode and re-encode.
            if (orientation <= 1) return bytes;

            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            // ImageIO.read returns null when no installed reader recognises the data.
            if (src == null) return bytes;

            BufferedImage out = transform(src, orientation);
            // The original container is kept, so a .jpeg file comes back as JPEG and a .png as
            // PNG.
            String fmt = isPng ? "png" : "jpg";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(out, fmt, baos);
            log.info("[ImageOrientation] EXIF orientation={} 보정 적용 ({}x{})",
                    orientation, out.getWidth(), out.getHeight());
            return baos.toByteArray();
        } catch (Exception e) {
            log.warn("[ImageOrientation] 보정 실패, 원본 사용: {}", e.getMessage());
            return bytes;
        }
    }

    /**
     * EXIF Orientation 적용 + 긴 변을 maxDim 이하로 축소 후 JPEG(RGB) 로 재인코딩.
     */
    public static byte[] orientAndDownscaleToJpeg(byte[] bytes, String filename, int maxDim) {
        if (bytes == null || bytes.length == 0 || filename == null) return bytes;
        String lower = filename.toLowerCase();
        boolean isPng = lower.endsWith(".png");
        boolean isJpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        if (!isPng && !isJpeg) return bytes;

        try {
            // Here the image is decoded even without an orientation tag, because resizing and RGB
            // conversion still apply.
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src == null) return bytes;
            int orientation = readOrientation(bytes);
            BufferedImage oriented = orientation > 1 ? transform(src, orientation) : src;

            int w = oriented.getWidth();
            int h = oriented.getHeight();
            int longest = Math.max(w, h);
            BufferedImage rendered;
            if (longest > maxDim) {
                // Example: a 4000x3000 image with maxDim 2000 gives scale 0.5 and a 2000x1500
                // result; Math.max(1, ...) keeps very thin images at least one pixel wide.
                double scale = (double) maxDim / (double) longest;
                int nw = Math.max(1, (int) Math.round(w * scale));
                int nh = Math.max(1, (int) Math.round(h * scale));
                rendered = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rendered.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(oriented, 0, 0, nw, nh, null);
                g.dispose();
            } else if (oriented.getType() != BufferedImage.TYPE_INT_RGB) {
                rendered = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rendered.createGraphics();
                g.drawImage(oriented, 0, 0, null);
                g.dispose();
            } else {
                rendered = oriented;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(rendered, "jpg", baos);
            return baos.toByteArray();
        } catch (Exception e) {
            log.warn("[ImageOrientation] orient+downscale 실패, 원본 사용: {}", e.getMessage());
            return bytes;
        }
    }

    private static int readOrientation(byte[] bytes) {
        try {
            Metadata md = ImageMetadataReader.readMetadata(new ByteArrayInputStream(bytes));
            ExifIFD0Directory dir = md.getFirstDirectoryOfType(ExifIFD0Directory.class);
            // A missing IFD0 directory or tag means the normal orientation, 1.
            if (dir == null || !dir.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) return 1;
            return dir.getInt(ExifIFD0Directory.TAG_ORIENTATION);
        } catch (Exception e) {
            // Unreadable metadata also counts as 1, which makes the callers skip correction.
            return 1;
        }
    }

    /**
     * Builds the transform for EXIF values 2 to 8; transforms added later act on points first.
     */
    private static BufferedImage transform(BufferedImage src, int orientation) {
        int w = src.getWidth();
        int h = src.getHeight();
        AffineTransform tx = new AffineTransform();
        int dstW = w, dstH = h;
        boolean swap = false;
        switch (orientation) {
            case 2 -> { tx.scale(-1, 1); tx.translate(-w, 0); }
            case 3 -> { tx.translate(w, h); tx.rotate(Math.PI); }
            case 4 -> { tx.scale(1, -1); tx.translate(0, -h); }
            case 5 -> { tx.rotate(Math.PI / 2); tx.scale(1, -1); swap = true; }
            // Example for 6 with a 400x300 source: rotating 90 degrees sends (x,y) to (-y,x), and
            // the shift by h gives (300-y,x), so the corner (399,299) lands at (1,399) inside a
            // 300x400 canvas.
            case 6 -> { tx.translate(h, 0); tx.rotate(Math.PI / 2); swap = true; }
            case 7 -> { tx.scale(-1, 1); tx.translate(-h, 0); tx.translate(0, w); tx.rotate(-Math.PI / 2); swap = true; }
            case 8 -> { tx.translate(0, w); tx.rotate(-Math.PI / 2); swap = true; }
            // Any other value, including unknown tags above 8, returns the source image unchanged.
            default -> { return src; }
        }
        // Values 5 to 8 turn the image a quarter turn, so width and height trade places.
        if (swap) { dstW = h; dstH = w; }

        BufferedImage dst = new BufferedImage(dstW, dstH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, tx, null);
        g.dispose();
        return dst;
    }
}
