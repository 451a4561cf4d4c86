/*
 * Saves PDFs to the local cloud's Microsoft drive through the connected-account drive/save route
 * and reads back what landed there. A save with parentId and name creates a file. A save with
 * itemId and the eTag from an earlier reply replaces that file, and an eTag that is out of date
 * gives 409 with code "conflict" while the stored content stays as it was. The second test maps
 * bad requests to status codes: a missing eTag, an id containing "..", a name with a colon, and a
 * Google account.
 */
package stirling.software.proprietary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConnectedDriveSaveTest extends HostTest {

    @Test
    void createThenReplaceAFileOnTheConnectedDrive() throws Exception {
        long id = connect("microsoft");
        var graph = CLOUD.microsoft();
        String folder = graph.folder(null, "Edited");
        // Above Spring's 1 MB multipart default: the host's settings let real file sizes through.
        byte[] first = Arrays.copyOf("%PDF-1.7 first".getBytes(StandardCharsets.US_ASCII), 3 << 20);

        // first is 3 << 20 = 3,145,728 bytes, made of the short PDF header text followed by zero
        // padding from Arrays.copyOf.
        var created = send(multipart("/api/v1/connected-accounts/" + id + "/drive/save",
                Map.of("driveId", graph.driveId(), "parentId", folder, "name", " report.pdf "), "report.pdf", first));
        assertEquals(200, created.statusCode(), created.body());
        String itemId = json(created).path("itemId").asString();
        assertArrayEquals(first, graph.content(itemId));

        byte[] second = "%PDF-1.7 second".getBytes(StandardCharsets.US_ASCII);
        // This eTag belongs to the created version. Once this replace succeeds, the same eTag no
        // longer matches, which is what makes the next save a conflict.
        var replaced = send(multipart("/api/v1/connected-accounts/" + id + "/drive/save",
                Map.of("driveId", graph.driveId(), "itemId", itemId, "eTag", json(created).path("eTag").asString()),
                "report.pdf", second));
        assertEquals(200, replaced.statusCode(), replaced.body());
        assertArrayEquals(second, graph.content(itemId));

        // Saving over a version that has changed since is a conflict, and the file stays.
        var stale = send(multipart("/api/v1/connected-accounts/" + id + "/drive/save",
                Map.of("driveId", graph.driveId(), "itemId", itemId, "eTag", json(created).path("eTag").asString()),
                "report.pdf", first));
        // The stale save carries the created version's eTag after the content has already been
        // replaced, so the drive keeps the second bytes.
        assertEquals(409, stale.statusCode());
        assertEquals("conflict", json(stale).path("code").asString());
        assertArrayEquals(second, graph.content(itemId));
    }

    @Test
    void badRequestsNeverReachTheDrive() throws Exception {
        long id = connect("microsoft");
        byte[] pdf = "%PDF".getBytes(StandardCharsets.US_ASCII);
        String path = "/api/v1/connected-accounts/" + id + "/drive/save";
        // A replace by itemId without an eTag gives 428.
        assertEquals(428, send(multipart(path, Map.of("driveId", "drive-1", "itemId", "m1"), "a.pdf", pdf)).statusCode());
        // A driveId containing "/../" gives 400.
        assertEquals(400, send(multipart(path, Map.of("driveId", "drive/../x", "itemId", "m1", "eTag", "e"), "a.pdf", pdf)).statusCode());
        // A name with a colon gives 400.
        assertEquals(400, send(multipart(path, Map.of("driveId", "drive-1", "parentId", "m1", "name", "a:b.pdf"), "a.pdf", pdf)).statusCode());
        // A Google account has no Microsoft drive to save to.
        long google = connect("google");
        // The route answers 404 for an account of the wrong provider.
        assertEquals(404, send(multipart("/api/v1/connected-accounts/" + google + "/drive/save",
                Map.of("driveId", "drive-1", "parentId", "m1", "name", "a.pdf"), "a.pdf", pdf)).statusCode());
    }
}
