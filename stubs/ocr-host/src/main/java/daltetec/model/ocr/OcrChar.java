// Stand-in for the host's OCR model: one recognized character.
package daltetec.model.ocr;

public class OcrChar extends OcrUnit
{
    private final char value;

    public OcrChar(char value)
    {
        this.value = value;
    }

    public char getValue()
    {
        return value;
    }
}
