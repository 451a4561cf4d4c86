package dalmelia.cexport.api.process.print;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * 도장·서명 이미지 정규화. 업로드 파일(PNG/JPG/PDF)→투명배경 PNG.
 * - 흰색/아이보리 배경을 알파로 제거하고 콘텐츠 영역으로 크롭.
 * - PDF도장은 첫 페이지를 200DPI 래스터 변환. 디코딩 실패 시 null.
 */
@Slf4j
public final class StampImageUtil {

    private StampImageUtil() {}

    /**
     * 도장·직인 전용 정규화 — 흰 배경을 알파로 제거하고 정사각 투명 패딩.
     */
    public static byte[] normalize(byte[] bytes) {
        // Returns null for empty or undecodable input, and callers then leave the stamp blank.
        return toPng(bytes, true);
    }

    /**
     * 서명 전용 정규화 — 흰 배경을 알파로 제거하고, 정사각 패딩 대신
     * 원본 가로세로비를 유지한 채 서명 박스에 맞춰 스케일. 도장(인감)은 {@link #normalize} 사용.
     */
    public static byte[] normalizeSignature(byte[] bytes) {
        return toPng(bytes, false);
    }

    // 서명 박스 크기.
    private static final int SIGN_BOX_W = 287;
    private static final int SIGN_BOX_H = 100;

    // 서명 업스케일 배율. 서명 픽셀을 박스 크기보다 3배로 미리 키워 확대 표시 시에도 선이 선명하게.
    private static final int SIGN_SUPERSAMPLE = 3;

    /**
     * 서명 이미지를 원본 가로세로비를 유지하며 {@link #SIGN_BOX_W}×{@link #SIGN_BOX_H} 박스 안에 맞도록
     * 스케일하고 {@link #SIGN_SUPERSAMPLE} 배로 키운다.
     */
    private static BufferedImage fitToSignatureBox(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        if (w <= 0 || h <= 0) return src;
        // Example: a 600×300 image gives fit = min(0.478, 0.333) = 0.333, so 200×100, times 3, is
        // 600×300. The size is unchanged and src is returned as is.
        double fit = Math.min((double) SIGN_BOX_W / w, (double) SIGN_BOX_H / h);
        int tw = Math.max(1, (int) Math.round(w * fit * SIGN_SUPERSAMPLE));
        int th = Math.max(1, (int) Math.round(h * fit * SIGN_SUPERSAMPLE));
        // Redrawing is skipped when the target already matches, which avoids a needless resample.
        if (tw == w && th == h) return src;
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,
                java.awt.RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(src, 0, 0, tw, th, null);
        g.dispose();
        return out;
    }

    /**
     * 도장/서명 이미지 → 투명배경 PNG. square 이면 정사각 패딩, 아니면 서명 박스에 맞춰 스케일.
     */
    private static byte[] toPng(byte[] bytes, boolean square) {
        if (bytes == null || bytes.length == 0) return null;
        BufferedImage img = decode(bytes);
        if (img == null) {
            log.warn("[StampImageUtil] 도장 정규화 실패 — 날인 생략(빈칸)");
            return null;
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Cropping runs before padding or fitting, so both measure only the ink and ignore the
            // margins.
            BufferedImage processed = removeBackgroundAndCrop(img);
            if (square) processed = padToSquare(processed);
            else processed = fitToSignatureBox(processed);
            ImageIO.write(processed, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            log.warn("[StampImageUtil] PNG 인코딩 실패: {}", e.getMessage());
            return null;
        }
    }

    private static BufferedImage decode(byte[] bytes) {
        // Only the first page is used. A PDF with no pages, or one that fails to render, gives
        // null and is never retried through ImageIO.
        if (isPdf(bytes)) {
            try (PDDocument pdf = PDDocument.load(bytes)) {
                if (pdf.getNumberOfPages() > 0) {
                    return new PDFRenderer(pdf).renderImageWithDPI(0, 200f, ImageType.ARGB);
                }
            } catch (Exception e) {
                log.warn("[StampImageUtil] PDF 도장 래스터라이즈 실패: {}", e.getMessage());
            }
            return null;
        }
        try {
            // ImageIO.read returns null for unsupported formats, and toPng treats that as a failed
            // decode.
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            log.warn("[StampImageUtil] 도장 이미지 디코딩 실패: {}", e.getMessage());
            return null;
        }
    }

    /**
     * 흰/아이보리 배경 픽셀을 투명하게 만들고, 불투명 콘텐츠가 닿는 최소 사각형으로 잘라낸다.
     */
    private static BufferedImage removeBackgroundAndCrop(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src.getRGB(x, y);
                // The unsigned shift keeps alpha in the range 0..255.
                int a = (p >>> 24) & 0xff, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // The darkest channel decides whiteness, so a saturated red stamp with low G and B
                // stays opaque.
                int min = Math.min(r, Math.min(g, b));
                // 어두운 색 → 불투명, 흰색 → 투명, 중간색 → 비례(글씨 가장자리)
                int outA = min >= 245 ? 0 : min <= 215 ? a : (a * (245 - min) / 30);
                argb.setRGB(x, y, (outA << 24) | (r << 16) | (g << 8) | b);
                // The alpha threshold of 16 stops faint haze from widening the crop.
                if (outA > 16) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // A fully blank image comes back full size and entirely transparent.
        if (maxX < 0) return argb;  // 콘텐츠를 못 찾은 경우 — 크롭 없이 반환
        // The bounds are inclusive, hence +1. For example, minX 10 and maxX 19 give a width of 10.
        return argb.getSubimage(minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    /** 내부 콘텐츠를 가운데 두고 폭·높이를 같게 투명 패딩 (둥근 도장용) */
    private static BufferedImage padToSquare(BufferedImage content) {
        int cw = content.getWidth(), ch = content.getHeight();
        if (cw == ch) return content;
        int side = Math.max(cw, ch);
        BufferedImage square = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D gg = square.createGraphics();
        // Example: 100×60 content becomes a 100px square with the content offset 20px down.
        gg.drawImage(content, (side - cw) / 2, (side - ch) / 2, null);
        gg.dispose();
        return square;
    }

    private static boolean isPdf(byte[] bytes) {
        // The check requires more than four bytes, so a bare "%PDF" is not treated as a PDF.
        return bytes.length > 4
                && bytes[0] == '%' && bytes[1] == 'P' && bytes[2] == 'D' && bytes[3] == 'F';
    }
}
