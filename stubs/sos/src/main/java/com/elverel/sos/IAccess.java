package com.elverel.sos;

import java.io.File;

/**
 * Stand-in (stubs/sos) for the access to one type of stored object: files and folders are stored under a new data
 * id, and copied back out by that id; "virtual folders" are folders stored per site.
 */
public interface IAccess {
    String putFile(File file);

    String putFolder(File folder);

    String putVirtualFolder(int siteId, File folder);

    File copyFile(String dataId);

    File copyVirtualFolder(int siteId, String dataId);
}
