/* Stand-in for the node's FSWriteError, which takes a java.io.File beyond cassandra-all 4.1's. */
package org.apache.cassandra.io;

import java.io.File;

public class FSWriteError extends FSError
{
    public FSWriteError(Throwable cause, File path)
    {
        super(cause, path.toPath());
    }

    public FSWriteError(Throwable cause, java.nio.file.Path path)
    {
        super(cause, path);
    }
}
