// Stand-in for the host's contract of an engine that recognizes the text of one page image.
package daltetec.extract;

import java.awt.Dimension;

import daltetec.model.ocr.OcrPageInfo;
import daltetec.util.resource.Resource;
import scanclient.util.FileType;

public interface ExternalOcrEngine extends ExternalEngine
{
    OcrPageInfo getPage(Resource inImage) throws OcrException;

    long getMaxFileSize();

    boolean hasDimensionLimitations();

    Dimension getMaxDimensions();

    Dimension getMinDimensions();

    boolean hasPixelLimitations();

    long getMaxPixelCount();

    int getMaxPageCount();

    FileType multipageType();
}
