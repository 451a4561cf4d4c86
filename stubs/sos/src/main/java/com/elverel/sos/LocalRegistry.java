package com.elverel.sos;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in (stubs/sos) for the object store: each type keeps its objects under {@code <sos.local.root>/<type>/},
 * a file or folder per data id (virtual folders under {@code site-<id>/}). Reads copy the object to a new temp
 * location, as the store's clients expect to own (and delete) what they get.
 */
@Component
public class LocalRegistry implements IRegistry {
    private final Path m_root;

    public LocalRegistry(@Value("${sos.local.root:#{systemProperties['java.io.tmpdir']}/sos}") String root) {
        m_root = Path.of(root);
    }

    @Override
    public IAccess getAccess(String typeName) {
        return new LocalAccess(m_root.resolve(typeName));
    }

    private static final class LocalAccess implements IAccess {
        private final Path m_dir;

        LocalAccess(Path dir) {
            m_dir = dir;
        }

        @Override
        public String putFile(File file) {
            String dataId = UUID.randomUUID().toString();
            copy(file.toPath(), m_dir.resolve(dataId));
            return dataId;
        }

        @Override
        public String putFolder(File folder) {
            return putFile(folder);
        }

        @Override
        public String putVirtualFolder(int siteId, File folder) {
            String dataId = UUID.randomUUID().toString();
            copy(folder.toPath(), m_dir.resolve("site-" + siteId).resolve(dataId));
            return dataId;
        }

        @Override
        public File copyFile(String dataId) {
            return copyOut(m_dir.resolve(dataId));
        }

        @Override
        public File copyVirtualFolder(int siteId, String dataId) {
            return copyOut(m_dir.resolve("site-" + siteId).resolve(dataId));
        }

        @Override
        public Injection injectFolder() {
            return inject();
        }

        @Override
        public Injection injectFile() {
            return inject();
        }

        private Injection inject() {
            String dataId = UUID.randomUUID().toString();
            Path working;
            try {
                working = Files.createTempDirectory("sos-inject").resolve(dataId);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Path dest = m_dir.resolve(dataId);
            Injection.Locations locations = new Injection.Locations(working.toFile(), dest.toFile());
            return new Injection() {
                @Override
                public String getId() {
                    return dataId;
                }

                @Override
                public Injection.Locations getLocations() {
                    return locations;
                }

                @Override
                public void upload() {
                    copy(working, dest);
                }
            };
        }

        @Override
        public long getItemSize(String dataId) {
            Path stored = m_dir.resolve(dataId);
            if (!Files.exists(stored)) {
                throw new IllegalArgumentException("No stored object " + dataId);
            }
            try (Stream<Path> paths = Files.walk(stored)) {
                return paths.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public String resolveFileLocationInPrimaryProvider(String dataId) {
            return m_dir.resolve(dataId).toAbsolutePath().toString();
        }

        private static File copyOut(Path stored) {
            if (!Files.exists(stored)) {
                throw new IllegalArgumentException("No stored object " + stored.getFileName());
            }
            try {
                Path target = Files.createTempDirectory("sos").resolve(stored.getFileName());
                copy(stored, target);
                return target.toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static void copy(Path source, Path target) {
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path to = target.resolve(source.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(to);
                    } else {
                        Files.createDirectories(to.getParent());
                        Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
