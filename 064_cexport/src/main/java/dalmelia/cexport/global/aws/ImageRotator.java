/*
 * Stateless helper that rotates JPG or PNG bytes clockwise in quarter turns, telling the format
 * only from the key's file extension. rotate normalizes the angle, rejects keys without an image
 * extension, decodes with ImageIO, hands the geometry to rotateBuffered and re-encodes in the
 * format the extension names. isImage and contentTypeFor use the same extension test, so a key
 * accepted for rotation maps to image/png or image/jpeg. Failures surface as BusinessException
 * with INVALID_INPUT.
 */
package dalmelia.cexport.global.aws;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 이미지 파일 회전 유틸 — JPG/PNG만 지원 (PDF는 거부).
 */
public final class ImageRotator {

    private ImageRotator() {}

    public static boolean isImage(String key) {
        if (key == null) return false;
        String lower = key.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    public static String contentTypeFor(String key) {
        if (key == null) return "application/octet-stream";
        String lower = key.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /**
     * 이미지를 시계방향 degrees만큼 회전한 새 byte[]를 반환.
     * degrees는 360으로 나눈 나머지가 0(원본 그대로 반환), 90, 180, 270만 허용. 그 외엔 BusinessException.
     */
    public static byte[] rotate(byte[] input, int degrees, String key) {
        // Normalizes any int into 0..359. For example, -90 becomes 270, and 450 becomes 90.
        int d = ((degrees % 360) + 360) % 360;
        // Returns the same array instance and runs before the extension check, so a zero-degree
        // request succeeds for any key.
        if (d == 0) return input;
        if (d != 90 && d != 180 && d != 270) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "회전 각도는 90/180/270만 가능합니다.");
        }
        // The message names PDF, but any key without a .jpg, .jpeg or .png extension is rejected
        // here.
        if (!isImage(key)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "PDF 파일은 회전을 지원하지 않습니다.");
        }
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(input));
            // ImageIO.read returns null when no installed reader recognizes the bytes.
            if (src == null) {
                throw new BusinessException(ErrorCode.INVALID_INPUT, "이미지를 디코딩할 수 없습니다.");
            }
            BufferedImage rotated = rotateBuffered(src, d);
            String format = key.toLowerCase().endsWith(".png") ? "png" : "jpg";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rotated, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "이미지 회전 처리 실패", e);
        }
    }

    private static BufferedImage rotateBuffered(BufferedImage src, int degrees) {
        int w = src.getWidth();
        int h = src.getHeight();
        // Quarter turns swap the dimensions, so a 400x300 image becomes 300x400 at 90 or 270
        // degrees.
        int newW = (degrees == 180) ? w : h;
        int newH = (degrees == 180) ? h : w;
        BufferedImage rotated = new BufferedImage(
                newW, newH,
                src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rotated.createGraphics();
        try {
            AffineTransform at = new AffineTransform();
            // Rotates about the source centre, then shifts that centre onto the new canvas centre.
            // For 400x300 at 90 degrees, the shift is (-50, 50).
            at.translate((newW - w) / 2.0, (newH - h) / 2.0);
            at.rotate(Math.toRadians(degrees), w / 2.0, h / 2.0);
            g.drawRenderedImage(src, at);
        } finally {
            // Releases the graphics context even if drawing throws.
            g.dispose();
        }
        return rotated;
    }
}
