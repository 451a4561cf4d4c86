/* Stand-in for the discovery engine's ProbeStorage: named files a probe keeps between runs, in one folder. */
package com.fennerix.discovery;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class ProbeStorage {

    private final Path folder;

    public ProbeStorage(Path folder) {
        this.folder = folder;
    }

    public void save(InputStream in, String name) throws IOException {
        Files.createDirectories(folder);
        Path tmp = Files.createTempFile(folder, name, ".part");
        Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
        Files.move(tmp, folder.resolve(name), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Null when there is no such file. */
    public InputStream load(String name) throws IOException {
        Path file = folder.resolve(name);
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }

    /** Last change in epoch milliseconds, or null when there is no such file. */
    public Long modifyDate(String name) throws IOException {
        Path file = folder.resolve(name);
        return Files.isRegularFile(file) ? Files.getLastModifiedTime(file).toMillis() : null;
    }
}
