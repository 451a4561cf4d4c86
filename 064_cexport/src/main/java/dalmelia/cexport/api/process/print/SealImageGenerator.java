/*
 * Draws a seal image for a name on a 480x480 transparent canvas and returns PNG bytes, or null for
 * a blank name or any failure. generate draws an outer ring and builds the label. layout then
 * supplies one center point per character, and drawGlyph scales each character's outline to fill
 * its cell around that point. loadFont supplies the typeface from the classpath, falling back to a
 * logical Serif font.
 */
package dalmelia.cexport.api.process.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import lombok.extern.slf4j.Slf4j;

/**
 * 이름으로 붉은 인감 이미지(PNG)를 자체생성.
 * - 큰 원 테두리 + 글자수별 배치(1·2·3·4자).
 * - 서체 로드 실패 시 Serif 폴백. 빈 이름이면 null 반환.
 */
@Slf4j
public final class SealImageGenerator {

    private SealImageGenerator() {}

    private static final String FONT_PATH = "/fonts/NanumMyeongjo-Regular.ttf";
    private static final Color INK = new Color(0xE3, 0x26, 0x22);

    public static byte[] generate(String name) {
        if (name == null || name.isBlank()) return null;
        try {
            int size = 480;
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            g.setColor(INK);

            // 큰 원 테두리(일획) — 안쪽 글자를 감싸는 형태
            float ring = size * 0.050f;
            g.setStroke(new BasicStroke(ring, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            // Half the stroke width plus a margin keeps the thick ring inside the canvas: a 24px
            // ring gives 12 + 26.4 = 38.4px, a circle 403.2px across.
            double inset = ring / 2.0 + size * 0.055;
            g.draw(new java.awt.geom.Ellipse2D.Double(inset, inset, size - inset * 2, size - inset * 2));

            // 이름에서 공백 제거, 3자 이하면 '인'을 붙인다.
            String safe = name.replaceAll("\\s+", "");
            if (safe.isEmpty()) safe = "인";
            // Because safe is non-empty, the label always has at least two characters:
            // two-character names become three, three become four, and four or more stay as they
            // are.
            String label = safe.length() <= 3 ? safe + "인" : safe;

            // The size actually drawn is set later by drawGlyph's scaling, not by this nominal
            // 100pt.
            Font f = loadFont().deriveFont(Font.BOLD, 100f);
            g.setStroke(new BasicStroke(size * 0.008f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            // 안쪽 글자 영역(원 인셋 안)
            double box = size * 0.66;                    // 글자 바운딩 정사각
            double ax = (size - box) / 2.0;
            double ay = (size - box) / 2.0;

            Point2D.Double[] c = layout(label.length(), ax, ay, box);
            // layout returns at most four points, so the i < c.length bound leaves characters past
            // the fourth undrawn.
            for (int i = 0; i < label.length() && i < c.length; i++) {
                drawGlyph(g, f, String.valueOf(label.charAt(i)), c[i], box, label.length());
            }
            g.dispose();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "PNG", baos);
            return baos.toByteArray();
        } catch (Exception e) {
            log.warn("[SealImageGenerator] 인감 생성 실패 name={}: {}", name, e.getMessage());
            return null;
        }
    }

    // 글자수별 배치 — ax,ay에서 box 크기 영역(원 안쪽).
    private static Point2D.Double[] layout(int n, double ax, double ay, double box) {
        // Columns and rows sit at 28%, 50% and 72% of the box, about 170.3, 240 and 309.7px here.
        // Two characters stack vertically. Three put two on top and one centered below. Four or
        // more form a 2x2 grid filled left-to-right, top-to-bottom.
        double lx = ax + box * 0.28, rx = ax + box * 0.72, cx = ax + box * 0.50;
        double ty = ay + box * 0.28, by = ay + box * 0.72, my = ay + box * 0.50;
        if (n <= 1) return new Point2D.Double[] { new Point2D.Double(cx, my) };
        if (n == 2) return new Point2D.Double[] { new Point2D.Double(cx, ty), new Point2D.Double(cx, by) };
        if (n == 3) return new Point2D.Double[] { new Point2D.Double(lx, ty), new Point2D.Double(rx, ty), new Point2D.Double(cx, by) };
        return new Point2D.Double[] { new Point2D.Double(lx, ty), new Point2D.Double(rx, ty), new Point2D.Double(lx, by), new Point2D.Double(rx, by) };
    }

    private static void drawGlyph(Graphics2D g, Font f, String ch, Point2D.Double c, double box, int n) {
        FontRenderContext frc = g.getFontRenderContext();
        GlyphVector gv = f.createGlyphVector(frc, ch);
        Shape glyph = gv.getOutline();
        java.awt.geom.Rectangle2D gb = glyph.getBounds2D();
        // 글자가 배치 셀을 꽉 채우도록 스케일. 셀 크기는 글자수에 따라 box*k.
        double cell = (n <= 1) ? box * 0.66 : (n == 2) ? box * 0.54 : box * 0.50;
        // The smaller ratio keeps the glyph's aspect ratio so its longer side fills the cell; the
        // 1e-6 floor prevents division by zero for an empty outline.
        double s = Math.min(cell / Math.max(1e-6, gb.getWidth()), cell / Math.max(1e-6, gb.getHeight()));

        // The transforms apply in reverse order: the outline's center moves to the origin, is
        // scaled by s, then moved to c, centering each character on its point.
        AffineTransform at = new AffineTransform();
        at.translate(c.x, c.y);
        at.scale(s, s);
        at.translate(-gb.getCenterX(), -gb.getCenterY());
        Shape shaped = at.createTransformedShape(glyph);
        g.fill(shaped);
        // Stroking the filled outline with the thin round pen thickens every line slightly.
        g.draw(shaped);
    }

    private static Font loadFont() throws Exception {
        try (InputStream is = SealImageGenerator.class.getResourceAsStream(FONT_PATH)) {
            // A missing resource falls through to Serif; malformed font data throws, which
            // generate catches and turns into null.
            if (is != null) return Font.createFont(Font.TRUETYPE_FONT, is);
        }
        // 폰트 없을 때 Serif 폴백.
        return new Font("Serif", Font.BOLD, 100);
    }
}
