// Stand-in for the host's OCR model: one recognized word and its characters.
package daltetec.model.ocr;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class OcrWord extends OcrUnit
{
    private final String text;
    private final List<OcrChar> chars = new ArrayList<>();

    private OcrWord(String text)
    {
        this.text = text;
    }

    /** A word holding the given text, trimmed when trim is true; it has no characters until generateChildren. */
    public static OcrWord createOcrWordFromText(String text, boolean trim)
    {
        return new OcrWord(trim ? text.trim() : text);
    }

    public String getText()
    {
        return text;
    }

    public List<OcrChar> getChars()
    {
        return chars;
    }

    /**
     * Makes one character per letter of the text: the word box split into equal widths, each with
     * the word's baseline, confidence and text attributes.
     */
    public void generateChildren()
    {
        chars.clear();
        Rectangle2D.Double box = getbBox();
        double w = box.width / Math.max(1, text.length());
        for (int i = 0; i < text.length(); i++)
        {
            OcrChar c = new OcrChar(text.charAt(i));
            c.setbBox(new Rectangle2D.Double(box.x + i * w, box.y, w, box.height));
            if (getBaseLine() != null)
            {
                c.setBaseLine(getBaseLine());
            }
            c.setConfidence(getConfidence());
            c.copyTextAttrs(this);
            chars.add(c);
        }
    }
}
