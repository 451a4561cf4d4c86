// Stand-in for the host's OCR model: a zone of lines with one orientation.
package daltetec.model.ocr;

import java.util.ArrayList;
import java.util.List;

public class OcrZone extends OcrUnit
{
    public enum ZoneOrientation
    {
        Normal
    }

    private ZoneOrientation orientation;
    private final List<OcrLine> lines = new ArrayList<>();

    public void setOrientation(ZoneOrientation orientation)
    {
        this.orientation = orientation;
    }

    public ZoneOrientation getOrientation()
    {
        return orientation;
    }

    public void add(OcrLine line)
    {
        lines.add(line);
    }

    public List<OcrLine> getLines()
    {
        return lines;
    }
}
