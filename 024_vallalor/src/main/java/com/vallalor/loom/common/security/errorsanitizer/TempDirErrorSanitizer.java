package com.vallalor.loom.common.security.errorsanitizer;

import com.vallalor.loom.rest.api.ErrorSanitizer;

import java.nio.file.Paths;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hides where the server keeps its temporary files: a path under the temporary directory becomes
 * its file name alone.
 */
public class TempDirErrorSanitizer implements ErrorSanitizer {
    private final Pattern tempPath;

    public TempDirErrorSanitizer() {
        this(System.getProperty("java.io.tmpdir"));
    }

    TempDirErrorSanitizer(String tempDir) {
        String dir = Paths.get(tempDir).toAbsolutePath().normalize().toString();
        // the directory, then any run of path characters up to the last separator
        this.tempPath = Pattern.compile(Pattern.quote(dir) + "[^\\s'\"]*[/\\\\]");
    }

    @Override
    public String sanitize(String message, Locale locale) {
        if (message == null) {
            return null;
        }
        return tempPath.matcher(message).replaceAll(Matcher.quoteReplacement(""));
    }
}
