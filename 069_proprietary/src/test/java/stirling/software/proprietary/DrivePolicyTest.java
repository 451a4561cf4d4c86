/*
 * Runs policies through /api/v1/policies/run with drive folders on both sides, moving files
 * between the local cloud's Google and Microsoft drives. run builds the request body: a policy id,
 * plus an input and an output that each give a type and an options map such as accountId,
 * directory and mode. The tests check four things: a file is delivered once and a second run finds
 * nothing new; consume mode removes the source; a clashing output name gets a numbered one; and
 * options the drives cannot use give 400.
 */
package stirling.software.proprietary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The drive input sources and output sinks, run through the host's policy calls. */
class DrivePolicyTest extends HostTest {

    /**
     * Builds {policyId, input: {type, options}, output: {type, options}}. Map.of rejects null keys
     * and values, so every argument must be non-null.
     */
    Map<String, Object> run(long policyId, String inType, Map<String, Object> in, String outType, Map<String, Object> out) {
        return Map.of("policyId", policyId,
                "input", Map.of("type", inType, "options", in),
                "output", Map.of("type", outType, "options", out));
    }

    @Test
    void filesMoveFromAGoogleFolderToOneDriveOnceEach() throws Exception {
        long google = connect("google");
        long microsoft = connect("microsoft");
        var drive = CLOUD.google();
        String inbox = drive.folder(null, "Inbox 1");
        byte[] scan = "%PDF-1.4 scan".getBytes(StandardCharsets.US_ASCII);
        drive.file(inbox, "scan.pdf", scan);
        // The dot-named file sits in the same folder, yet the run below reports one result and
        // writes only scan.pdf, so it is not picked up.
        drive.file(inbox, ".hidden.pdf", scan);
        String outbox = CLOUD.microsoft().folder(null, "Outbox 1");

        var policy = run(1, "googledrive", Map.of("accountId", google, "directory", "Inbox 1"),
                "onedrive", Map.of("accountId", microsoft, "directory", "Outbox 1"));
        var first = postJson("/api/v1/policies/run", policy);
        assertEquals(200, first.statusCode(), first.body());
        // The run's JSON reply has one entry per delivered file, so size() here counts files
        // written to the output.
        assertEquals(1, json(first).size());
        String written = CLOUD.microsoft().find(outbox, "scan.pdf");
        assertNotNull(written);
        assertArrayEquals(scan, CLOUD.microsoft().content(written));

        // The ledger remembers the file: a second run delivers nothing.
        assertEquals(0, json(postJson("/api/v1/policies/run", policy)).size());
    }

    @Test
    void consumeModeTakesTheFileAndNamesNeverClash() throws Exception {
        long microsoft = connect("microsoft");
        long google = connect("google");
        var graph = CLOUD.microsoft();
        String inbox = graph.folder(null, "Inbox 2");
        String source = graph.file(inbox, "a.pdf", "%PDF a".getBytes(StandardCharsets.US_ASCII));
        String outbox = CLOUD.google().folder(null, "Outbox 2");
        // A one-byte a.pdf placed in the output folder beforehand forces a name clash for the
        // incoming a.pdf.
        CLOUD.google().file(outbox, "a.pdf", new byte[] {1});

        var response = postJson("/api/v1/policies/run",
                run(2, "onedrive", Map.of("accountId", microsoft, "directory", "Inbox 2", "mode", "consume"),
                        "googledrive", Map.of("accountId", google, "directory", "Outbox 2")));
        assertEquals(200, response.statusCode(), response.body());
        // The name was taken, so the output went in under a numbered one.
        assertEquals(1, json(response).size());
        // The delivered file is found under "a (1).pdf", and get(0) takes the first file by that
        // name.
        assertArrayEquals("%PDF a".getBytes(StandardCharsets.US_ASCII),
                CLOUD.google().contents(outbox, "a (1).pdf").get(0));
        // content returns null once the source item has been removed from the drive.
        assertNull(graph.content(source), "consumed input is removed");
    }

    @Test
    void optionsTheDrivesCannotUseAreRefused() throws Exception {
        long google = connect("google");
        var bad = postJson("/api/v1/policies/run",
                run(3, "googledrive", Map.of("accountId", google, "directory", "a/../b"),
                        "onedrive", Map.of("accountId", google)));
        // A directory containing "/../" is refused with 400.
        assertEquals(400, bad.statusCode());
        var someoneElses = postJson("/api/v1/policies/run",
                run(3, "googledrive", Map.of("accountId", 999999), "googledrive", Map.of("accountId", google)));
        // An account id that the admin has no account under is refused with 400.
        assertEquals(400, someoneElses.statusCode());
        var missingFolder = postJson("/api/v1/policies/run",
                run(3, "googledrive", Map.of("accountId", google, "directory", "No such folder"),
                        "googledrive", Map.of("accountId", google)));
        // A directory that the drive does not have also gives 400.
        assertEquals(400, missingFolder.statusCode());
    }
}
