// Stand-in for the host's OCR result of one page: the page, built on demand, and the rotation of
// the image it was read from, in degrees.
package daltetec.model.ocr;

import java.util.function.Supplier;

public class OcrPageInfo
{
    private final Supplier<OcrPage> page;
    private final double imageRotation;

    public OcrPageInfo(Supplier<OcrPage> page, double imageRotation)
    {
        this.page = page;
        this.imageRotation = imageRotation;
    }

    public OcrPage getOcrPage()
    {
        return page.get();
    }

    public double getImageRotation()
    {
        return imageRotation;
    }
}
