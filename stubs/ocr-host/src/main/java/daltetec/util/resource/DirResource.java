// Stand-in for the host's folder resource, where results are saved.
package daltetec.util.resource;

import java.io.File;

public class DirResource extends Resource
{
    public DirResource(File dir)
    {
        super(dir);
    }
}
