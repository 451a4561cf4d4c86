// Stand-in for the host's OCR model: one recognized page, its zones, and the post-processing the
// host runs on a page that an engine has filled with lines and words.
package daltetec.model.ocr;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OcrPage extends OcrUnit
{
    private int width;
    private int height;
    private double dpiX;
    private double dpiY;
    private char rejectChar;
    private final List<OcrZone> zones = new ArrayList<>();

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getWidth()
    {
        return width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getHeight()
    {
        return height;
    }

    public void setDpiX(double dpiX)
    {
        this.dpiX = dpiX;
    }

    public void setDpiY(double dpiY)
    {
        this.dpiY = dpiY;
    }

    public void setRejectChar(char rejectChar)
    {
        this.rejectChar = rejectChar;
    }

    public void add(OcrZone zone)
    {
        zones.add(zone);
    }

    public List<OcrZone> getZones()
    {
        return zones;
    }

    public List<OcrLine> getLines()
    {
        return zones.stream().flatMap(z -> z.getLines().stream()).collect(Collectors.toList());
    }

    /** Gives each line and zone the union of its children's boxes: always when force, else only where it has none. */
    public void determineBoxes(boolean force)
    {
        for (OcrZone z : zones)
        {
            for (OcrLine l : z.getLines())
            {
                if (force || l.getbBox() == null)
                {
                    l.setbBox(union(l.getWords()));
                }
            }
            if (force || z.getbBox() == null)
            {
                z.setbBox(union(z.getLines()));
            }
        }
    }

    /** Clips every box to the page box. */
    public void adjustBBoxes()
    {
        Rectangle2D page = getbBox();
        for (OcrZone z : zones)
        {
            clip(z, page);
            for (OcrLine l : z.getLines())
            {
                clip(l, page);
                for (OcrWord w : l.getWords())
                {
                    clip(w, page);
                    w.getChars().forEach(c -> clip(c, page));
                }
            }
        }
    }

    /** Gives each line the mean confidence of its words, each zone that of its lines. */
    public void adjustConfidences()
    {
        for (OcrZone z : zones)
        {
            for (OcrLine l : z.getLines())
            {
                l.setConfidence(mean(l.getWords()));
            }
            z.setConfidence(mean(z.getLines()));
        }
    }

    /** Ends every word that another word follows on its line with a space character. */
    public void addMissingSpaces()
    {
        for (OcrLine l : getLines())
        {
            List<OcrWord> words = l.getWords();
            for (int i = 0; i + 1 < words.size(); i++)
            {
                OcrWord w = words.get(i);
                List<OcrChar> chars = w.getChars();
                if (!chars.isEmpty() && Character.isWhitespace(chars.get(chars.size() - 1).getValue()))
                {
                    continue;
                }
                Rectangle2D.Double a = w.getbBox();
                Rectangle2D.Double b = words.get(i + 1).getbBox();
                OcrChar space = new OcrChar(' ');
                space.setbBox(new Rectangle2D.Double(a.getMaxX(), a.y, Math.max(0, b.x - a.getMaxX()), a.height));
                space.setConfidence(w.getConfidence());
                space.copyTextAttrs(w);
                chars.add(space);
            }
        }
    }

    /** Gives each line the text attributes of its largest word. */
    public void determineTextAttrs()
    {
        for (OcrLine l : getLines())
        {
            l.getWords().stream().max((a, b) -> Float.compare(a.getPointSize(), b.getPointSize()))
                    .ifPresent(l::copyTextAttrs);
        }
    }

    /** The page's text, one line a row. */
    public String getText()
    {
        return getLines().stream().map(OcrLine::getText).collect(Collectors.joining("\n"));
    }

    private static Rectangle2D union(List<? extends OcrUnit> units)
    {
        Rectangle2D r = null;
        for (OcrUnit u : units)
        {
            if (u.getbBox() != null)
            {
                r = r == null ? (Rectangle2D) u.getbBox().clone() : r.createUnion(u.getbBox());
            }
        }
        return r;
    }

    private static void clip(OcrUnit u, Rectangle2D page)
    {
        if (u.getbBox() != null && page != null)
        {
            u.setbBox(u.getbBox().createIntersection(page));
        }
    }

    private static Float mean(List<? extends OcrUnit> units)
    {
        double sum = 0;
        int n = 0;
        for (OcrUnit u : units)
        {
            if (u.getConfidence() != null)
            {
                sum += u.getConfidence();
                n++;
            }
        }
        return n == 0 ? null : (float) (sum / n);
    }
}
