// Stand-in for the host's list of Textract APIs a profile can choose.
package daltetec.extract;

public enum AmazonTextractApi
{
    TEXT, ANALYSIS, EXPENSE
}
