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

    /** Starts storing a new folder: the caller fills the injection's working folder, then uploads it. */
    Injection injectFolder();

    /** Starts storing a new file: the caller writes the injection's working file, then uploads it. */
    Injection injectFile();

    /** The size in bytes of a stored object (a folder's files summed). */
    long getItemSize(String dataId);

    /** Where a stored object lies in the store's primary storage. */
    String resolveFileLocationInPrimaryProvider(String dataId);
}
