package stirling.software.proprietary.policy.remote;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The provider-specific parts of one cloud file store: {@link CloudDriveInputSource} picks up and
 * fetches files through it, and {@code CloudDriveOutputSink} delivers outputs through it.
 *
 * @param <L> the validated location
 * @param <F> the file as the provider lists and fetches it
 */
public interface CloudDrive<L extends CloudLocation, F extends CloudFile> {

    /** The most files one listing is expected to return. */
    int MAX_FILES = 10_000;

    /** The source/output types this drive serves; the first one is the primary type. */
    Set<String> types();

    /**
     * Parse the options into the location this drive works in. {@code owner} is the owner of the
     * policy, or null when only validating. Throws {@link IllegalArgumentException} for anything the
     * drive cannot work with.
     */
    L resolve(String type, Map<String, Object> options, String owner);

    /** Verify an input location can be read. */
    void checkReadable(L location) throws IOException;

    /** Verify an output location can be written. */
    void checkWritable(L location) throws IOException;

    /** Files under the location. */
    List<F> list(L location) throws IOException;

    /** The file's current state, or empty when it can no longer be read. */
    Optional<F> stat(L location, F file) throws IOException;

    /** Pull a file's content down. The caller closes the stream. */
    InputStream open(L location, F file) throws IOException;

    /**
     * Remove a file that was consumed.
     *
     * @return whether the provider removed the file
     */
    boolean remove(L location, F file) throws IOException;

    /**
     * Stored identity of the output a name within a location would create, known before the
     * upload. Must match the identity of the uploaded file.
     */
    String outputIdentity(L location, String name) throws IOException;

    /** A hasher for output content as it is staged. */
    ContentHasher newHasher();

    /**
     * Create the output as a file of that name. Present when it was written; empty when the name is
     * already taken — the caller retries under another name.
     */
    Optional<F> upload(L location, String name, Path staged) throws IOException;

    /** The provider's name, for logs and messages. */
    String label();
}
