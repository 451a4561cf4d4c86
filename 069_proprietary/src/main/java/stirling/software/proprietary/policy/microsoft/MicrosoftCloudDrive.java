/*
 * Exposes OneDrive and SharePoint locations to the generic cloud-drive layer under the types
 * "onedrive" and "sharepoint". resolve turns the source options into a MicrosoftDriveConfig
 * through the connection resolver. Every other operation passes that config to GraphDriveClient,
 * which resolves and caches the drive on first use. Hashes are computed as QuickXorHash, the same
 * hash the client reads from Graph's file metadata.
 */
package stirling.software.proprietary.policy.microsoft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import stirling.software.proprietary.policy.remote.CloudDrive;
import stirling.software.proprietary.policy.remote.ContentHasher;

/**
 * The OneDrive and SharePoint sources, as one {@link CloudDrive}.
 *
 * <p>A SharePoint location reduces to a different Graph drive id and nothing else, so the two types
 * share everything below {@link #resolve}.
 */
@Component
@RequiredArgsConstructor
public class MicrosoftCloudDrive implements CloudDrive<MicrosoftDriveConfig, DriveFile> {

    /**
     * Insertion order keeps "onedrive" ahead of "sharepoint" wherever the types are listed.
     */
    private static final Set<String> TYPES =
            new LinkedHashSet<>(List.of(MicrosoftDrive.ONEDRIVE.sourceType(), MicrosoftDrive.SHAREPOINT.sourceType()));

    private final MicrosoftConnectionResolver resolver;

    private final GraphDriveClient graph;

    @Override
    public Set<String> types() {
        return TYPES;
    }

    @Override
    public MicrosoftDriveConfig resolve(String type, Map<String, Object> options, String owner) {
        // An unrecognised type maps to null, which the resolver takes as the generic field and so
        // skips its drive-type check.
        return resolver.resolve(options, MicrosoftDrive.fromOption(type), owner);
    }

    @Override
    public void checkReadable(MicrosoftDriveConfig location) throws IOException {
        // A non-recursive listing of the top folder; any Graph, permission or path failure
        // surfaces as the IOException.
        graph.list(location.withRecursive(false));
    }

    @Override
    public void checkWritable(MicrosoftDriveConfig location) throws IOException {
        // Only resolves the drive or linked folder and caches it; nothing is written, so missing
        // write permission shows up only at upload.
        graph.root(location);
    }

    @Override
    public List<DriveFile> list(MicrosoftDriveConfig location) throws IOException {
        return graph.list(location);
    }

    @Override
    public Optional<DriveFile> stat(MicrosoftDriveConfig location, DriveFile file)
            throws IOException {
        return graph.stat(location, file);
    }

    @Override
    public InputStream open(MicrosoftDriveConfig location, DriveFile file) throws IOException {
        return graph.open(location, file);
    }

    @Override
    public boolean remove(MicrosoftDriveConfig location, DriveFile file) throws IOException {
        return graph.delete(location, file);
    }

    @Override
    public String outputIdentity(MicrosoftDriveConfig location, String name) throws IOException {
        DriveRoot root = graph.root(location);
        // Built from the same drive id, root key and child path that an upload of this name would
        // record, so it can be matched before anything is uploaded.
        return MicrosoftDriveIdentities.identity(
                root.driveId(), root.key(), MicrosoftDriveIdentities.childPath(location.directory(), name));
    }

    @Override
    public ContentHasher newHasher() {
        // A new hash state for each hasher, so each content stream is hashed on its own; the
        // Base64 digest is passed to gate for comparison with the quickXorHash stored on listed
        // files.
        QuickXorHash hash = new QuickXorHash();
        return new ContentHasher() {
            @Override
            public void update(byte[] bytes, int offset, int length) {
                hash.update(bytes, offset, length);
            }

            @Override
            public String gate() {
                return MicrosoftDriveIdentities.gate(hash.digestBase64(), null);
            }
        };
    }

    @Override
    public Optional<DriveFile> upload(MicrosoftDriveConfig location, String name, Path content)
            throws IOException {
        // Uploads into the location's own directory; an existing file of the same name gives
        // empty.
        return graph.upload(location, location.directory(), name, content);
    }

    @Override
    public String label() {
        return "OneDrive/SharePoint";
    }
}
