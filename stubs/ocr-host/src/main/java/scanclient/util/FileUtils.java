// Stand-in for the host's file helpers.
package scanclient.util;

import java.io.IOException;
import java.io.InputStream;

public final class FileUtils
{
    private FileUtils()
    {
    }

    public static byte[] readBytes(InputStream in) throws IOException
    {
        return in.readAllBytes();
    }
}
