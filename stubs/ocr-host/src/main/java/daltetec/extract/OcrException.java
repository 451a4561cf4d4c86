// Stand-in for the host's OCR failure.
package daltetec.extract;

public class OcrException extends Exception
{
    public OcrException(String message)
    {
        super(message);
    }

    public OcrException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OcrException(Throwable cause)
    {
        super(cause);
    }
}
