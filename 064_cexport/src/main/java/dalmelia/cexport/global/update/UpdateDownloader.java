/*
 * Downloads an update jar from the manifest's URL into the staging directory, hashing it while
 * writing, and installs it as app.jar.new only if the SHA-256 matches. downloadAsync queues the
 * work on one daemon thread and reports through the caller's callbacks. download does the blocking
 * work and leaves no partial file behind on I/O errors or hash mismatch. openStream reads file:
 * URLs directly and sends the license key on HTTP requests.
 */
package dalmelia.cexport.global.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.HexFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
@ConditionalOnProperty(name = "app.update.enabled", havingValue = "true")
public class UpdateDownloader {

    private final UpdateProperties properties;
    /**
     * With a single thread, downloads queued back to back run one at a time, never in parallel.
     * Being a daemon, it does not keep the JVM alive at shutdown.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "update-downloader");
        t.setDaemon(true);
        return t;
    });
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .build();

    /**
     * 64 KiB, or 65536 bytes, per read.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    public void downloadAsync(UpdateManifest manifest,
                              LongConsumer onBytesDownloaded,
                              Consumer<Path> onComplete,
                              Consumer<Throwable> onFailure) {
        // Any Throwable, including Errors, goes to onFailure, so the caller always gets exactly
        // one of the two callbacks.
        executor.submit(() -> {
            try {
                Path result = download(manifest, onBytesDownloaded);
                onComplete.accept(result);
            } catch (Throwable t) {
                log.error("[UpdateDownloader] \ub2e4\uc6b4\ub85c\ub4dc \uc2e4\ud328: {}", t.getMessage(), t);
                onFailure.accept(t);
            }
        });
    }

    Path download(UpdateManifest manifest, LongConsumer onBytesDownloaded) throws IOException, NoSuchAlgorithmException, InterruptedException {
        Path stagingDir = Paths.get(properties.getStagingDir()).toAbsolutePath().normalize();
        Files.createDirectories(stagingDir);
        // The partial name carries the version, but the finished file always has the same name, so
        // a new download replaces an older staged jar.
        Path partial = stagingDir.resolve("app-" + manifest.latest() + ".jar.downloading");
        Path target = stagingDir.resolve("app.jar.new");
        // Clears a leftover partial file from an earlier failed attempt before writing.
        Files.deleteIfExists(partial);

        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        AtomicLong written = new AtomicLong(0);

        log.info("[UpdateDownloader] \ub2e4\uc6b4\ub85c\ub4dc \uc2dc\uc791 url={} \u2192 {}", manifest.downloadUrl(), partial);

        try (InputStream is = openStream(manifest.downloadUrl());
             OutputStream os = Files.newOutputStream(partial)) {
            byte[] buf = new byte[BUFFER_SIZE];
            int read;
            // Writing and hashing in the same loop reads the stream only once. The callback gets
            // the running total, not the chunk size: chunks of 65536 and 1000 bytes report 65536,
            // then 66536. A null callback is allowed.
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
                sha256.update(buf, 0, read);
                long now = written.addAndGet(read);
                if (onBytesDownloaded != null) onBytesDownloaded.accept(now);
            }
        } catch (IOException e) {
            Files.deleteIfExists(partial);
            throw e;
        }

        String actualSha = HexFormat.of().formatHex(sha256.digest());
        // A null or blank expected hash skips verification. The comparison ignores case because
        // HexFormat gives lowercase hex.
        if (manifest.sha256() != null && !manifest.sha256().isBlank()
                && !manifest.sha256().equalsIgnoreCase(actualSha)) {
            Files.deleteIfExists(partial);
            throw new IOException("SHA256 mismatch \u2014 expected " + manifest.sha256() + " got " + actualSha);
        }

        // The file is complete and checked before the move, so app.jar.new never holds a partial
        // jar.
        Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        log.info("[UpdateDownloader] \ub2e4\uc6b4\ub85c\ub4dc\u00b7\uac80\uc99d \uc644\ub8cc ({} bytes) \u2192 {}", written.get(), target);
        return target;
    }

    private InputStream openStream(String url) throws IOException, InterruptedException {
        // file: URLs bypass the HttpClient, so they get no license header and none of the timeouts
        // set here.
        if (url.startsWith("file:")) {
            return new URL(url).openStream();
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMinutes(10))
                .GET();
        String licenseKey = properties.getLicenseKey();
        // The header is sent only when a non-blank key is set.
        if (licenseKey != null && !licenseKey.isBlank()) {
            builder.header("X-License-Key", licenseKey);
        }
        HttpResponse<InputStream> resp = httpClient.send(builder.build(),
                HttpResponse.BodyHandlers.ofInputStream());
        // Any status outside 200–299 fails, including 3xx such as 304. The body is closed first so
        // the connection is released.
        if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
            resp.body().close();
            throw new IOException("download returned " + resp.statusCode() + " for " + url);
        }
        return resp.body();
    }
}
