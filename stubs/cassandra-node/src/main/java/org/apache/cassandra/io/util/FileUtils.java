/* Stand-in for the node's FileUtils: the fork's java.io.File members the backup service calls. */
package org.apache.cassandra.io.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.io.FSWriteError;

public final class FileUtils
{
    private FileUtils() {}

    /** The directory a setting names; the setting's name is used in the error for an empty value. */
    public static File getDirectory(String settingName, String path)
    {
        if (path == null || path.isEmpty())
            throw new ConfigurationException(String.format("%s must be set", settingName), false);
        File dir = new File(path).getAbsoluteFile();
        if (dir.exists() && !dir.isDirectory())
            throw new ConfigurationException(String.format("%s: '%s' is not a directory", settingName, dir), false);
        return dir;
    }

    public static void verifyFullPermissions(File dir)
    {
        if (!dir.canRead() || !dir.canWrite() || !dir.canExecute())
            throw new ConfigurationException(String.format("Insufficient permissions on directory %s", dir), false);
    }

    public static void closeQuietly(AutoCloseable c)
    {
        try
        {
            if (c != null)
                c.close();
        }
        catch (Exception e)
        {
            // closing is best effort
        }
    }

    public static void deleteRecursive(File dir, boolean unchecked)
    {
        File[] children = dir.isDirectory() ? dir.listFiles() : null;
        if (children != null)
            for (File child : children)
                deleteRecursive(child, unchecked);
        try
        {
            Files.deleteIfExists(dir.toPath());
        }
        catch (IOException e)
        {
            throw new FSWriteError(e, dir);
        }
    }
}
