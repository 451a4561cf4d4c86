/*
 * Reads the host OS and architecture from system properties once, at class load, and uses them to
 * adapt path separators, executable and library file names, and the library search variable to
 * Windows, macOS or any other system. The lookup methods build the platform file name with those
 * helpers, then probe each prefix and path pair on disk, returning the first existing file in
 * canonical form or null. lookupEnvOrProp reads a setting from a system property first and the
 * environment second.
 */
package com.vallalor.loom.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nonnull;

public class OsUtils {
    final static public String architecture = System.getProperty("os.arch");
    final static public boolean isWindows = System.getProperty("os.name").startsWith("Windows");
    final static public boolean isOsx = System.getProperty("os.name").startsWith("Mac");
    /**
     * True only when the OS name starts with Mac and os.arch is exactly aarch64.
     */
    final static public boolean isAppleSilicon = isOsx && (architecture.equals("aarch64"));

    static public File file(String path) {
        return new File(makeSlashesCorrect(path));
    }

    static public String makeSlashesCorrect(String path) {
        // Only Windows rewrites separators, turning "a/b" into "a\b"; on other systems the path is
        // returned as is.
        return isWindows ? path.replace('/', '\\') : path;
    }

    static public String makeSlashesUnique(String path) {
        return isWindows ? path.replace('\\', '/') : path;
    }

    static public String makeExeFileName(String exeName) {
        return isWindows ? exeName + ".exe" : exeName;
    }

    static public String makeLibFileName(String libName) {
        // For "foo" this gives foo.dll on Windows, libfoo.dylib on macOS and libfoo.so elsewhere.
        return isWindows ? libName + ".dll" : (isOsx ? ("lib" + libName + ".dylib") : ("lib" + libName + ".so"));
    }

    static public String getLibraryLoadEnv() {
        return isWindows ? "PATH" : isOsx ? "DYLD_LIBRARY_PATH" : "LD_LIBRARY_PATH";
    }

    static public File lookupExe(Path[] prefixes, Path[] paths, String exeName) {
        return lookupFile(prefixes, paths, makeExeFileName(exeName));
    }

    static public File lookupExe(File path, String exeName) {
        // The single-directory overloads search relative to the current directory. An absolute
        // path still wins, because resolve returns an absolute argument unchanged.
        Path[] prefixes = {Paths.get(".")};
        Path[] paths = {path.toPath()};
        return lookupFile(prefixes, paths, makeExeFileName(exeName));
    }

    static public File lookupLib(Path[] prefixes, Path[] paths, String libName) {
        return lookupFile(prefixes, paths, makeLibFileName(libName));
    }

    static public File lookupLib(File path, String exeName) {
        Path[] prefixes = {Paths.get(".")};
        Path[] paths = {path.toPath()};
        return lookupFile(prefixes, paths, makeLibFileName(exeName));
    }

    static public File lookupFile(Path[] prefixes, Path[] paths, String fileName) {
        // Prefixes form the outer loop, so every path under the first prefix is tried before the
        // second prefix is used.
        for ( Path prefix : prefixes ) {
            File file = lookupFile(prefix, paths, fileName);
            if ( file != null ) {
                return file;
            }
        }
        return null;
    }

    static public File lookupFile(Path prefix, Path[] paths, String fileName) {
        for ( Path curr : paths ) {
            // The candidate is prefix/curr/fileName; if curr is absolute, the prefix is dropped.
            File currFile = prefix.resolve(curr).resolve(fileName).toFile();
            if ( currFile.exists() ) {
                try {
                    return currFile.getCanonicalFile();  // resolve symlinks - take the real one.
                }
                catch(IOException ioe) {
                    throw new RuntimeException(ioe);
                }
            }
        }
        return null;
    }

    @Nonnull
    static public String lookupEnvOrProp(final String property, final String defaultValue) {
        // The default is used only when both the system property and the environment variable are
        // absent.
        String retValue = lookupEnvOrProp(property);
        return (retValue != null) ? retValue : defaultValue;
    }

    static public String lookupEnvOrProp(final String property) {
        String value = System.getProperty(property);
        // A system property takes precedence over an environment variable of the same name.
        return (value != null) ? value : System.getenv(property);
    }
}
