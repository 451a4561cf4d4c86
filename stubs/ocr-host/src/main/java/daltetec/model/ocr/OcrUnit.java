// Stand-in for the host's OCR model: what every unit of a recognized page (page, zone, line,
// word, character) carries. Boxes and baselines are in page units (the page box is 0..1).
package daltetec.model.ocr;

import java.awt.geom.Rectangle2D;

public abstract class OcrUnit
{
    public enum FontType
    {
        Serif
    }

    private Rectangle2D.Double bBox;
    private Double baseLine;
    private Float confidence;
    private float pointSize;
    private FontType fontType;
    private int language;
    private boolean bold;
    private boolean italic;
    private boolean smallcaps;
    private boolean strikethrough;
    private boolean underline;

    public Rectangle2D.Double getbBox()
    {
        return bBox;
    }

    public void setbBox(Rectangle2D box)
    {
        bBox = box == null ? null : new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }

    public Double getBaseLine()
    {
        return baseLine;
    }

    public void setBaseLine(double baseLine)
    {
        this.baseLine = baseLine;
    }

    public Float getConfidence()
    {
        return confidence;
    }

    public void setConfidence(Float confidence)
    {
        this.confidence = confidence;
    }

    public float getPointSize()
    {
        return pointSize;
    }

    public void setPointSize(float pointSize)
    {
        this.pointSize = pointSize;
    }

    public FontType getFontType()
    {
        return fontType;
    }

    public void setFontType(FontType fontType)
    {
        this.fontType = fontType;
    }

    public int getLanguage()
    {
        return language;
    }

    public void setLanguage(int language)
    {
        this.language = language;
    }

    public boolean isBold()
    {
        return bold;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public boolean isItalic()
    {
        return italic;
    }

    public void setItalic(boolean italic)
    {
        this.italic = italic;
    }

    public void setSmallcaps(boolean smallcaps)
    {
        this.smallcaps = smallcaps;
    }

    public void setStrikethrough(boolean strikethrough)
    {
        this.strikethrough = strikethrough;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    /** Copies the text attributes (not box, baseline or confidence) from another unit. */
    void copyTextAttrs(OcrUnit from)
    {
        pointSize = from.pointSize;
        fontType = from.fontType;
        language = from.language;
        bold = from.bold;
        italic = from.italic;
        smallcaps = from.smallcaps;
        strikethrough = from.strikethrough;
        underline = from.underline;
    }
}
