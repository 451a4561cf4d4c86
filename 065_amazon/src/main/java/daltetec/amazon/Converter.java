/*
 * Converts the Textract blocks of one page into the OcrPage model. Blocks are indexed by id, and
 * LINE blocks are kept in input order. The page angle comes from the longest line, and a G2DHelper
 * built from that angle maps Textract's normalized polygons into upright page coordinates. Each
 * line's child words become OcrWords with defaulted font attributes, and then the page derives
 * boxes, confidences, spaces and baselines. convert has to run before getWord or getBBox, because
 * they use the helper it creates.
 */
package daltetec.amazon;

import com.imagetrust.tc.model.object.NuanceOcrConfig;
import com.imagetrust.tc.model.object.RenditionInfo;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import daltetec.extract.OcrException;
import daltetec.geom.Vector2D;
import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.util.G2DHelper;
import daltetec.util.G2DUtils;

import software.amazon.awssdk.services.textract.model.Block;
import software.amazon.awssdk.services.textract.model.BlockType;
import software.amazon.awssdk.services.textract.model.Point;
import software.amazon.awssdk.services.textract.model.Relationship;
import software.amazon.awssdk.services.textract.model.RelationshipType;

class Converter
{
    /**
     * Fraction of a box's height taken as the baseline position, and also the share of the height
     * counted as glyph size in calcPoints.
     */
    private final static float BASELINE_RATIO = 0.8f;

    private Map<String, Block> _blocks;
    private final List<Block> _lines;
    private final int _width;
    private final int _height;
    private final double _dpiX;
    private final double _dpiY;
    private G2DHelper _helper;
    private boolean _swapDims;

    // construct
    private Converter(List<Block> blocks, int width, int height, double dpiX, double dpiY)
    {
        _width = width;
        _height = height;
        _dpiX = dpiX;
        _dpiY = dpiY;

        // Id index used by getLine to resolve child ids; if an id repeats, the later block
        // replaces the earlier one.
        _blocks = new HashMap<>(blocks.size());
        for (Block b : blocks)
        {
            _blocks.put(b.id(), b);
        }

        // Keeps the lines in input order, which is the order they are added to the single zone.
        _lines = blocks.stream().filter(b -> b.blockType() == BlockType.LINE).collect(Collectors.toList());
    }


    // construct
    private Converter(List<Block> blocks, RenditionInfo ri)
    {
        this(blocks, ri.getWidth(), ri.getHeight(), ri.getDpiX(), ri.getDpiY());
    }

    /**
     * Static Method Accessor
     *
     * @param blocks - Textract Blocks
     * @param ri     - Rendition Info of the page
     * @return OcrPageInfo
     * @throws OcrException in case of errors
     */
    public static OcrPageInfo convert(List<Block> blocks, RenditionInfo ri) throws OcrException
    {
        Converter c = new Converter(blocks, ri);
        return c.convert();
    }

    /**
     * Main conversion method
     *
     * @return - OcrPageInfo
     * @throws OcrException - in case of conversion error
     */

    public OcrPageInfo convert() throws OcrException
    {
        // Page language
        int plang = 0;

        // Get page angle and change dimensions if 90|270
        double angle = getPageAngle();
        // A rotation of 90 or 270 swaps width and height, e.g. a 1000x2000 rendition at 90 degrees
        // becomes a 2000x1000 page; the helper gets -angle so that coordinates are rotated back
        // upright.
        int rot = G2DUtils.getOrientation(angle);
        boolean swapDims = rot % 180 > 0;
        _swapDims = swapDims;
        _helper = new G2DHelper(swapDims ? _height : _width, swapDims ? _width : _height, -angle);

        // Create a new Ocr page, translate height and width to adjust the page angle
        OcrPage ocrPage = new OcrPage();
        // The page box is the unit square because all word and line boxes stay in normalized 0..1
        // coordinates.
        ocrPage.setbBox(new Rectangle2D.Double(0, 0, 1, 1));
        ocrPage.setWidth(swapDims ? _height : _width);
        ocrPage.setHeight(swapDims ? _width : _height);
        ocrPage.setDpiX(swapDims ? _dpiY : _dpiX);
        ocrPage.setDpiY(swapDims ? _dpiX : _dpiY);
        ocrPage.setLanguage(plang);
        // The Unicode replacement character marks characters that could not be recognized.
        ocrPage.setRejectChar('\ufffd');

        // Create zone and traverse children adding to zone
        OcrZone ocrZone = new OcrZone();
        ocrZone.setOrientation(OcrZone.ZoneOrientation.Normal);
        ocrPage.add(ocrZone);

        for (Block l : _lines)
        {
            ocrZone.add(getLine(l));
        }

        // A page without lines skips all post-processing and is returned with one empty zone.
        if (!_lines.isEmpty())
        {
            ocrPage.determineBoxes(false);
            ocrPage.adjustBBoxes();
            ocrPage.adjustConfidences();
            ocrPage.addMissingSpaces();
            fixFontstuff(ocrPage);
            ocrPage.determineTextAttrs();
        }

        // The supplier hands back the page already built here, and the detected angle travels with
        // it.
        return new OcrPageInfo(() -> ocrPage, angle);
    }

    /**
     * Child Traversal
     *
     * @param l - a line
     * @return OcrLine
     * @throws OcrException in case of conversion error
     */
    private OcrLine getLine(Block l) throws OcrException
    {
        Optional<Relationship> chilren = l.relationships().stream().filter(r -> r.type() == RelationshipType.CHILD)
                .findFirst();

        // Only the first CHILD relationship is read; its ids give the words in the order Textract
        // lists them.
        List<String> rels = chilren.get().ids();
        OcrLine ocrLine = new OcrLine();
        ocrLine.setbBox(getBBox(l));

        for (String r : rels)
        {
            Block w = _blocks.get(r);
            // A missing or non-WORD child aborts the whole page with OcrException instead of
            // skipping that child.
            if (w == null)
            {
                throw new OcrException(String.format("Line child not found (%s)", r));
            }

            if (w.blockType() != BlockType.WORD)
            {
                throw new OcrException(String.format("Line child is not a word (%s)", w.blockType()));
            }

            OcrWord ocrWord = getWord(w);
            if (ocrWord != null)
            {
                ocrLine.add(ocrWord);
            }
        }

        return ocrLine;
    }

    /**
     * Convert a word
     *
     * @param w - the word
     * @return a word or null
     */
    private OcrWord getWord(Block w)
    {
        // Empty words have no use
        String text = w.text();
        if (text.isEmpty())
        {
            return null;
        }

        // Get word outline
        Rectangle2D bbox = getBBox(w);

        // Words of 7 px height or less have no use
        double pxHeight = bbox.getHeight() * _helper.getHeightRot();
        // Converts the normalized height to pixels on the rotated page; e.g. 0.005 of a 1200 px
        // height is 6 px, so the word is dropped.
        if (pxHeight <= 7)
        {
            return null;
        }

        float ptSize = calcPoints(bbox);

        // create word and properties
        OcrWord ocrWord = OcrWord.createOcrWordFromText(text, true);
        ocrWord.setbBox(bbox);
        // Puts the word's baseline 80% of the way down its box, in normalized units.
        ocrWord.setBaseLine(bbox.getY() + (bbox.getHeight() * BASELINE_RATIO)); // default
        ocrWord.setPointSize(ptSize);
        ocrWord.setConfidence(w.confidence());

        // Handle defaults
        ocrWord.setBold(false);
        ocrWord.setFontType(OcrUnit.FontType.Serif);
        ocrWord.setItalic(false);
        // Every word is tagged English, whatever its text.
        ocrWord.setLanguage(NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId());
        ocrWord.setSmallcaps(false);
        ocrWord.setStrikethrough(false);
        ocrWord.setUnderline(false);
        ocrWord.generateChildren();
        return ocrWord;
    }

    /**
     * Get Word normalized bbox adjusted for angle
     *
     * @param w - the word
     * @return Rectangle2D
     */
    private Rectangle2D getBBox(Block w)
    {
        // Textract polygon points are fractions of the page size; the helper maps them into the
        // upright page frame, and the bounds make a tilted outline into its axis-aligned hull.
        Path2D path = G2DUtils.toPath(w.geometry().polygon().stream()
                .map(p -> new Point2D.Double(p.x(), p.y()))
                .collect(Collectors.toList()));

        Shape box = _helper.untranslateRelShape(path);
        return box.getBounds2D();
    }

    /**
     * Compute point size of font
     *
     * @param bbox - bounding box of word
     * @return float
     */
    private float calcPoints(Rectangle2D bbox)
    {
        // Example: a height of 0.02 on a 3300 px page is 66 px, and 80% of that is 52.8 px; at 300
        // dpi one point is 300 / 72 ≈ 4.167 px, giving 12.67 pt, which rounds to 12.5.
        double pxHeight = bbox.getHeight() * (_swapDims ? _width : _height);
        pxHeight *= BASELINE_RATIO;
        double px = (_swapDims ? _dpiX : _dpiY) / 72.0;

        // Point sizes are not whole, always halfs
        double ptSize = pxHeight / px;
        // Doubling, rounding and halving snaps to the nearest half point, e.g. 12.67 * 2 = 25.34,
        // which rounds to 25 and gives 12.5.
        ptSize = Math.round(ptSize * 2) / 2f;
        return (float) ptSize;
    }

    /**
     * Determine page angle from the longest line
     *
     * @return double
     */
    public double getPageAngle()
    {
        Vector2D vp = null;

        // Keeps the longest line measured in pixels; with the strict comparison, the first of
        // equally long lines wins.
        for (Block l : _lines)
        {
            Vector2D v = getVector(l);
            if (vp == null || v.getLength() > vp.getLength())
            {
                vp = v;
            }
        }

        if (vp != null)
        {
            return Math.toDegrees(vp.getAngle());
        }

        // With no lines, the page is treated as unrotated.
        return 0;
    }

    /**
     * Vector between the first two outline points of a block, used to compute the angle
     *
     * @param b - any block
     * @return Vector
     */
    private Vector2D getVector(Block b)
    {
        Point p1 = b.geometry().polygon().get(0);
        Point p2 = b.geometry().polygon().get(1);

        // Scaling by the page size measures the edge in pixels, so on a non-square page the angle
        // is not distorted by normalized coordinates.
        return new Vector2D(_width * (p2.x() - p1.x()), _height * (p2.y() - p1.y()));
    }

    /**
     * Set missing baselines of lines, words and chars, defaulting to 80% of the line height
     *
     * @param ocrPage - the page to adjust
     */
    private void fixFontstuff(OcrPage ocrPage)
    {
        // Lines without a baseline get one at 80% of their box height; a line that already has one
        // passes it on. Any word or character still lacking a baseline then inherits its line's
        // value.
        double baseline;
        List<OcrLine> lines = ocrPage.getLines();
        for (OcrLine l : lines)
        {
            Rectangle2D.Double bb = l.getbBox();
            baseline = bb.y + (bb.height * BASELINE_RATIO);

            // Null baseline values indicate defaulting to line - 80% of h
            if (l.getBaseLine() == null)
            {
                l.setBaseLine(baseline);
            }
            else
            {
                // Others inherit it
                baseline = l.getBaseLine();
            }

            List<OcrWord> words = l.getWords();
            for (OcrWord w : words)
            {
                if (w.getBaseLine() == null)
                {
                    w.setBaseLine(baseline);
                }
            }

            List<OcrChar> chars = l.getChars();
            for (OcrChar c : chars)
            {
                if (c.getBaseLine() == null)
                {
                    c.setBaseLine(baseline);
                }
            }
        }
    }
}
