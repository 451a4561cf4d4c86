// Stand-in for the host's OCR profile: a recognition profile that also says whether it is an
// extraction ("intelligent") profile and what results it wants, read from its parameters
// intelligent, includes_entities, includes_ocr and includes_response (true/false).
package scanclient.model.index;

import java.util.Properties;

public class OCRProfile extends RecognitionProfile
{
    public OCRProfile(Properties parameters)
    {
        super(parameters);
    }

    public boolean isIntelligent()
    {
        return Boolean.parseBoolean(getParameter("intelligent"));
    }

    public boolean isIncludesEntities()
    {
        return Boolean.parseBoolean(getParameter("includes_entities"));
    }

    public boolean isIncludesOcr()
    {
        return Boolean.parseBoolean(getParameter("includes_ocr"));
    }

    public boolean isIncludesResponse()
    {
        return Boolean.parseBoolean(getParameter("includes_response"));
    }
}
