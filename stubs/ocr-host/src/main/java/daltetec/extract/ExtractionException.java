// Stand-in for the host's extraction failure.
package daltetec.extract;

public class ExtractionException extends Exception
{
    public ExtractionException(String message)
    {
        super(message);
    }
}
