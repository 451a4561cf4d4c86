/*
 * Starts the packaged web app in a Payara Micro child process, backed by the local PostgreSQL
 * database is1 and an S3Store server over a temp directory, then exercises the import, history,
 * download and admin endpoints over HTTP. start() must finish first: it picks ports, waits for the
 * server's ready line, opens a JDBC connection and creates tokens for three users. Tests check the
 * HTTP replies and then look straight into the database and the store directory. Names and dates
 * include this run's random tag and a shared counter, so rows from other tests or earlier runs do
 * not collide.
 */
package ru.pelrator.is1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.s3.S3Store;

/**
 * Runs target/is1.war in Payara Micro against the PostgreSQL database is1 and an S3 store stand-in,
 * and drives the jobs over HTTP.
 */
class ImportJobsTest {

    /**
     * Passed to the server as JWT_SECRET and used to sign test tokens; it must be at least 32
     * bytes or the server's JwtUtil fails to start.
     */
    private static final String SECRET = "test-secret-for-import-jobs-0123456789abcdef";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Masking keeps the low 32 bits, so the tag has at most eight hex digits and separates this
     * run's bands and users from earlier runs.
     */
    private static final String RUN = Long.toHexString(ThreadLocalRandom.current().nextLong() & 0xffffffffL);
    /**
     * One counter shared by name() and nextDate(), so no two calls in a run return the same name
     * or the same date.
     */
    private static final AtomicInteger BANDS = new AtomicInteger();
    /**
     * Starts from 1900-01-01 UTC plus up to 50,000,000 minutes, roughly 95 years, so dates from
     * separate runs are unlikely to overlap.
     */
    private static final OffsetDateTime FIRST_DATE = OffsetDateTime.of(1900, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC)
            .plusMinutes(ThreadLocalRandom.current().nextLong(50_000_000));

    private static S3Store store;
    private static Path storeDir;
    private static Process payara;
    private static Connection db;
    private static String api;
    private static String alice;
    private static String bob;
    private static String admin;

    @BeforeAll
    static void start() throws Exception {
        // The store keeps objects as files under this directory, which the tests walk and inspect.
        storeDir = Files.createTempDirectory("s3-store");
        store = S3Store.start(new InetSocketAddress("127.0.0.1", 0), storeDir);
        int port;
        // Binds port 0 to get a free port from the OS, then closes the socket so Payara can bind
        // the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path log = Path.of("target", "payara-test.log");
        // Starts Payara Micro with the JVM running the tests, deploys the war on the chosen port,
        // and sends all output to target/payara-test.log.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "target/payara-micro.jar", "--deploy", "target/is1.war", "--port", String.valueOf(port),
                "--nocluster", "--prebootcommandfile", "src/main/payara/preboot.asadmin")
                .redirectErrorStream(true).redirectOutput(log.toFile());
        // Points the server's S3 client at the local store.
        builder.environment().put("S3_ENDPOINT", "http://127.0.0.1:" + store.port());
        builder.environment().put("JWT_SECRET", SECRET);
        payara = builder.start();
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(180);
        // ISO-8859-1 decodes any byte, so reading a partly written log never throws; the loop
        // fails if the process exits or 180 seconds pass.
        while (!Files.readString(log, StandardCharsets.ISO_8859_1).contains(" ready in ")) {
            if (!payara.isAlive() || System.nanoTime() > deadline) {
                throw new IllegalStateException("Payara Micro did not start, see " + log);
            }
            Thread.sleep(500);
        }
        // The war is served under /is1 and RestApplication adds /api.
        api = "http://127.0.0.1:" + port + "/is1/api";
        db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/is1", "is1", "is1");
        // Each token call inserts or updates a users row, so the user ids the server finds match
        // the tokens.
        alice = token("alice-" + RUN, "USER");
        bob = token("bob-" + RUN, "USER");
        admin = token("admin-" + RUN, "ADMIN");
    }

    @AfterAll
    static void stop() throws Exception {
        if (payara != null) {
            // Asks the process to stop, then kills it if it has not exited within 30 seconds.
            payara.destroy();
            if (!payara.waitFor(30, TimeUnit.SECONDS)) {
                payara.destroyForcibly();
            }
        }
        if (store != null) {
            store.close();
        }
        if (db != null) {
            db.close();
        }
    }

    @Test
    void importsJsonXmlAndYamlFiles() throws Exception {
        // Each format gets its own names, so one count query can check all five rows.
        String[] json = {name(), name()};
        String[] xml = {name(), name()};
        String yaml = name();

        Map<String, Object> fromJson = JSON.readValue(importFile(alice, "json", "{\"bands\":[" + band(json[0], "ROCK", 4)
                + "," + band(json[1], "JAZZ", 3) + "]}").body(), Map.class);
        // The second XML band has no genre, singles or albums, which shows those fields are
        // optional in XML.
        Map<String, Object> fromXml = JSON.readValue(importFile(alice, "xml", "<import><bands>"
                + "<band><name>" + xml[0] + "</name><genre>POP</genre><numberOfParticipants>5</numberOfParticipants>"
                + "<albumsCount>2</albumsCount><establishmentDate>" + nextDate() + "</establishmentDate></band>"
                + "<band><name>" + xml[1] + "</name><numberOfParticipants>1</numberOfParticipants>"
                + "<establishmentDate>" + nextDate() + "</establishmentDate></band></bands></import>").body(), Map.class);
        // The "yml" format name is sent, not "yaml".
        Map<String, Object> fromYaml = JSON.readValue(importFile(alice, "yml", "bands:\n  - name: " + yaml
                + "\n    genre: BLUES\n    numberOfParticipants: 2\n    establishmentDate: " + nextDate() + "\n").body(), Map.class);

        assertEquals(2, fromJson.get("objectsCount"));
        assertEquals(2, fromXml.get("objectsCount"));
        assertEquals(1, fromYaml.get("objectsCount"));
        // Five rows prove all three files were stored in the database.
        assertEquals(5, countBands(json[0], json[1], xml[0], xml[1], yaml));
        for (Map<String, Object> result : List.of(fromJson, fromXml, fromYaml)) {
            // The store keeps objects under a directory named after the bucket, so each returned
            // fileKey must exist as a file there.
            assertTrue(Files.isRegularFile(storeDir.resolve("music-bands-imports").resolve((String) result.get("fileKey"))));
        }
    }

    @Test
    void duplicateBandsAreSkipped() throws Exception {
        String first = band(name(), "ROCK", 2);
        // The first import stores the band, so the same JSON object in the next file is a
        // duplicate.
        importFile(alice, "json", "{\"bands\":[" + first + "]}");

        // The same name, genre and date come back next to one new band, so one row is imported and
        // one skipped.
        HttpResponse<String> again = importFile(alice, "json", "{\"bands\":[" + first + "," + band(name(), "POP", 2) + "]}");

        assertEquals(200, again.statusCode());
        Map<String, Object> body = JSON.readValue(again.body(), Map.class);
        assertEquals(1, body.get("objectsCount"));
        assertEquals("Import completed successfully. Imported 1 bands, skipped 1 duplicates", body.get("message"));
    }

    @Test
    void historyShowsOwnImportsAndAllToAnAdmin() throws Exception {
        // Alice and Bob each import one band; their operation ids are compared with the history
        // lists.
        Object alicesImport = JSON.readValue(importFile(alice, "json", "{\"bands\":[" + band(name(), "ROCK", 3) + "]}").body(),
                Map.class).get("operationId");
        Object bobsImport = JSON.readValue(importFile(bob, "json", "{\"bands\":[" + band(name(), "ROCK", 3) + "]}").body(),
                Map.class).get("operationId");

        List<Map<String, Object>> own = JSON.readValue(get("/import/history", alice).body(), List.class);
        List<Map<String, Object>> all = JSON.readValue(get("/import/history", admin).body(), List.class);

        Map<String, Object> entry = own.stream().filter(e -> alicesImport.equals(e.get("id"))).findFirst().orElseThrow();
        assertEquals("alice-" + RUN, entry.get("username"));
        assertEquals("SUCCESS", entry.get("status"));
        // A plain user's history leaves out other users' imports, while the admin list holds both.
        assertTrue(own.stream().noneMatch(e -> bobsImport.equals(e.get("id"))));
        assertTrue(all.stream().anyMatch(e -> bobsImport.equals(e.get("id"))));
        assertEquals(401, get("/import/history", null).statusCode());
        // A token naming Alice as ADMIN but signed with a different key fails signature checking,
        // so the filter leaves the request anonymous and the endpoint answers 401.
        SignedJWT forged = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256),
                new JWTClaimsSet.Builder().subject("alice-" + RUN).claim("userId", 1).claim("role", "ADMIN").build());
        forged.sign(new MACSigner("another-secret-of-at-least-thirty-two-bytes"));
        assertEquals(401, get("/import/history", forged.serialize()).statusCode());
    }

    @Test
    void downloadRedirectsToTheStoredFile() throws Exception {
        String content = "{\"bands\":[" + band(name(), "JAZZ", 4) + "]}";
        Object id = JSON.readValue(importFile(alice, "json", content).body(), Map.class).get("operationId");

        HttpResponse<String> redirect = get("/import/download/" + id, alice);
        // The token can also come in the query string instead of the Authorization header.
        HttpResponse<String> byQueryToken = get("/import/download/" + id + "?token=" + alice, null);

        assertEquals(307, redirect.statusCode());
        assertEquals(307, byQueryToken.statusCode());
        String location = redirect.headers().firstValue("Location").orElseThrow();
        // Following the redirect returns the exact uploaded text from the store.
        assertEquals(content, HTTP.send(HttpRequest.newBuilder(URI.create(location)).build(),
                HttpResponse.BodyHandlers.ofString()).body());
        // Bob gets 404, not 403, for Alice's operation; the admin may download it.
        assertEquals(404, get("/import/download/" + id, bob).statusCode());
        assertEquals(307, get("/import/download/" + id, admin).statusCode());
    }

    @Test
    void malformedFilesRollBackTheDatabaseAndTheStore() throws Exception {
        String valid = name();
        String invalid = name();
        // The file count before the imports; failed imports must leave it unchanged.
        long files = storedFiles();

        // The second band's -1 participants breaks the @Positive rule, and the first band must be
        // rolled back too, so neither name is stored.
        HttpResponse<String> badBand = importFile(alice, "json", "{\"bands\":[" + band(valid, "ROCK", 3) + ","
                + band(invalid, "ROCK", -1) + "]}");
        HttpResponse<String> badSyntax = importFile(alice, "json", "{\"bands\":[{\"name\":");
        HttpResponse<String> badFormat = importFile(alice, "csv", "name\n" + name());

        assertEquals(400, badBand.statusCode());
        assertTrue(badBand.body().contains("Transaction failed and rolled back"), badBand.body());
        assertEquals(0, countBands(valid, invalid));
        assertEquals(400, badSyntax.statusCode());
        assertTrue(badSyntax.body().contains("Failed to parse JSON file"), badSyntax.body());
        assertEquals(400, badFormat.statusCode());
        assertTrue(badFormat.body().contains("Unsupported format: csv"), badFormat.body());
        assertEquals(files, storedFiles());
        Object id = JSON.readValue(badBand.body(), Map.class).get("operationId");
        List<Map<String, Object>> history = JSON.readValue(get("/import/history", alice).body(), List.class);
        // A failed import still gets a history entry, with status FAILED.
        assertEquals("FAILED", history.stream().filter(e -> id.equals(e.get("id"))).findFirst().orElseThrow().get("status"));
    }

    @Test
    void adminFailureSettingsAbortTheTwoPhaseCommit() throws Exception {
        // A plain user gets 403 both reading and changing the failure settings.
        assertEquals(403, get("/admin/failure-settings", alice).statusCode());
        assertEquals(403, post("/admin/failure-settings", alice, "{\"db_prepare\":true}").statusCode());
        String name = name();
        long files = storedFiles();
        try {
            // Turning on db_prepare makes the next import fail in the prepare phase.
            Map<String, Object> updated = JSON.readValue(post("/admin/failure-settings", admin, "{\"db_prepare\":true}").body(),
                    Map.class);
            assertEquals(true, ((Map<?, ?>) updated.get("settings")).get("db_prepare"));

            HttpResponse<String> failed = importFile(alice, "json", "{\"bands\":[" + band(name, "POP", 2) + "]}");

            assertEquals(400, failed.statusCode());
            assertTrue(failed.body().contains("Simulated database failure: prepare"), failed.body());
            assertEquals(0, countBands(name));
            // The aborted two-phase commit leaves no band row and no stored file.
            assertEquals(files, storedFiles());
        } finally {
            // Resetting in finally keeps a failed assertion from leaving the failure switch on for
            // other tests.
            Map<String, Object> reset = JSON.readValue(post("/admin/failure-settings/reset", admin, "").body(), Map.class);
            assertFalse(((Map<String, Boolean>) reset.get("settings")).containsValue(true));
        }
        // The same name imports once the settings are reset, which shows the aborted attempt left
        // nothing behind.
        assertEquals(200, importFile(alice, "json", "{\"bands\":[" + band(name, "POP", 2) + "]}").statusCode());
    }

    @Test
    void transactionStatsCountTwoPhaseCommitsAndImports() throws Exception {
        importFile(alice, "json", "{\"bands\":[" + band(name(), "BLUES", 2) + "]}");

        HttpResponse<String> response = get("/admin/transaction-stats", admin);

        assertEquals(200, response.statusCode());
        Map<String, Object> stats = JSON.readValue(response.body(), Map.class);
        // Other tests may already have run, so the count is only checked as a lower bound.
        assertTrue(((Number) stats.get("successfulTransactions")).longValue() >= 2);
        Map<String, Map<String, Object>> recent = (Map<String, Map<String, Object>>) stats.get("recentTransactions");
        // recentTransactions maps ids to entries; one must be a committed "2PC" entry and one an
        // "IMPORT" entry for this run's Alice.
        assertTrue(recent.values().stream().anyMatch(tx -> "2PC".equals(tx.get("type")) && "COMMITTED".equals(tx.get("state"))));
        assertTrue(recent.values().stream().anyMatch(tx -> "IMPORT".equals(tx.get("type")) && ("alice-" + RUN).equals(tx.get("user"))));
        assertEquals(403, get("/admin/transaction-stats", bob).statusCode());
    }

    private static String name() {
        // For example "band-1a2b3c4d-7"; the counter is shared with nextDate().
        return "band-" + RUN + "-" + BANDS.incrementAndGet();
    }

    private static String nextDate() {
        return FIRST_DATE.plusDays(BANDS.incrementAndGet()).toString();
    }

    /**
     * Builds one band as JSON with one single, one album and a fresh establishment date.
     */
    private static String band(String name, String genre, int participants) {
        return "{\"name\":\"" + name + "\",\"genre\":\"" + genre + "\",\"numberOfParticipants\":" + participants
                + ",\"singlesCount\":1,\"albumsCount\":1,\"establishmentDate\":\"" + nextDate() + "\"}";
    }

    /** Adds a user row and returns a token for it, signed with the secret the server was given. */
    private static String token(String username, String role) throws Exception {
        long id;
        try (PreparedStatement insert = db.prepareStatement(
                "INSERT INTO users (username, password_hash, role) VALUES (?, 'x', ?) ON CONFLICT (username) DO UPDATE SET role = EXCLUDED.role RETURNING id")) {
            insert.setString(1, username);
            insert.setString(2, role);
            try (ResultSet rs = insert.executeQuery()) {
                rs.next();
                id = rs.getLong(1);
            }
        }
        // The token mirrors what JwtUtil reads: the subject is the user name, plus userId and role
        // claims, and it expires in one hour.
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder()
                .subject(username).claim("userId", id).claim("role", role)
                .expirationTime(new Date(System.currentTimeMillis() + 3_600_000)).build());
        jwt.sign(new MACSigner(SECRET));
        return jwt.serialize();
    }

    private static long countBands(String... names) throws Exception {
        // Counts every row whose name is in the array; names no one stored add nothing.
        try (PreparedStatement query = db.prepareStatement("SELECT COUNT(*) FROM music_bands WHERE name = ANY (?)")) {
            query.setArray(1, db.createArrayOf("varchar", names));
            try (ResultSet rs = query.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    private static long storedFiles() throws IOException {
        // Counts regular files anywhere in the store directory, across all buckets and keys.
        try (Stream<Path> files = Files.walk(storeDir)) {
            return files.filter(Files::isRegularFile).count();
        }
    }

    private static HttpResponse<String> importFile(String token, String format, String content) throws Exception {
        // The file body goes as text/plain, and the format is chosen only by the query parameter.
        return send(HttpRequest.newBuilder(URI.create(api + "/import?format=" + format))
                .header("Content-Type", "text/plain; charset=UTF-8")
                .header("Authorization", "Bearer " + token)
                .POST(HttpRequest.BodyPublishers.ofString(content)));
    }

    private static HttpResponse<String> get(String path, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(api + path));
        // A null token sends the request with no Authorization header, as an anonymous call.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        return send(request);
    }

    private static HttpResponse<String> post(String path, String token, String json) throws Exception {
        // Always sends an Authorization header, so a token is required.
        return send(HttpRequest.newBuilder(URI.create(api + path))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + token)
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // Every request gets a 30-second timeout so a stuck server fails the test instead of
        // hanging.
        return HTTP.send(request.timeout(java.time.Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
