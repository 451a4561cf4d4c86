// Stand-in for the host's resource: a file the host hands an engine.
package daltetec.util.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Resource
{
    private final File file;

    public Resource(File file)
    {
        this.file = file;
    }

    public String getName()
    {
        return file.getName();
    }

    public File getAsFile()
    {
        return file;
    }

    public long length()
    {
        return file.length();
    }

    public InputStream getInputStream() throws IOException
    {
        return new FileInputStream(file);
    }
}
