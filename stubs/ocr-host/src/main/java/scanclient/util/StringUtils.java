// Stand-in for the host's string helpers.
package scanclient.util;

public final class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean nullOrEmpty(String s)
    {
        return s == null || s.isEmpty();
    }
}
