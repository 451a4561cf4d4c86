// Stand-in for the host's checksum helper.
package scanclient.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Checksum
{
    private MD5Checksum()
    {
    }

    /** The MD5 digest of the file's bytes. */
    public static byte[] createChecksum(File file)
    {
        try (InputStream in = Files.newInputStream(file.toPath()))
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
            {
                md.update(buf, 0, n);
            }
            return md.digest();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
