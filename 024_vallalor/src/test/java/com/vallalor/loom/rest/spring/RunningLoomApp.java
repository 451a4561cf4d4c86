package com.vallalor.loom.rest.spring;

import com.vallalor.stubs.minerva.MinervaStandIn;

import io.grpc.Server;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The flow web server of one mode, started as its README command starts it: the data-service
 * stand-in (stubs/minerva) on a free port first, then {@link LoomSpringApp#main} with the mode's
 * settings as system properties, the server on a free loopback port. Requests go over HTTP.
 */
public final class RunningLoomApp implements AutoCloseable {

    private final Server minerva;
    /**
     * The value each key set by start had before, or null where the property was unset; restore
     * replays it.
     */
    private final Map<String, String> previous;
    private final ConfigurableApplicationContext context;
    private final String base;
    /**
     * The 5 second limit covers connecting only; send adds a separate 30 second limit to each
     * request.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private RunningLoomApp(Server minerva, Map<String, String> previous, ConfigurableApplicationContext context) {
        this.minerva = minerva;
        this.previous = previous;
        this.context = context;
        this.base = "http://127.0.0.1:" + ((WebServerApplicationContext) context).getWebServer().getPort();
    }

    /** Starts the app with these settings (the README's -D options) and the ones every mode needs. */
    public static RunningLoomApp start(Path dir, Map<String, String> modeSettings) throws IOException {
        Server minerva = MinervaStandIn.start(0, dir.resolve("minerva"));
        // A copy, so the caller's map is left unchanged; the fixed entries put after it replace
        // any mode entries with the same keys.
        Map<String, String> settings = new HashMap<>(modeSettings);
        settings.put("server.port", "0");
        settings.put("maestro.localhost_only", "true");
        settings.put("maestro.start_prep_service", "false");
        settings.put("flowminerva.host", "127.0.0.1");
        settings.put("flowminerva.port", Integer.toString(minerva.getPort()));
        settings.put("maestro.bootstrap_servlet", "true");
        Map<String, String> previous = new HashMap<>();
        // System.setProperty returns the value it replaced, or null if there was none, so previous
        // records exactly what restore must clear or reset.
        settings.forEach((key, value) -> previous.put(key, System.setProperty(key, value)));

        AtomicReference<ConfigurableApplicationContext> started = new AtomicReference<>();
        try {
            // withHook attaches the listener to the SpringApplication that main creates, and
            // started hands over that context, since main itself returns nothing.
            SpringApplication.withHook(application -> new SpringApplicationRunListener() {
                @Override
                public void started(ConfigurableApplicationContext context, Duration timeTaken) {
                    started.set(context);
                }
            }, () -> LoomSpringApp.main(new String[0]));
        } catch (RuntimeException e) {
            restore(previous);
            minerva.shutdownNow();
            throw e;
        }
        return new RunningLoomApp(minerva, previous, started.get());
    }

    public ConfigurableApplicationContext context() {
        return context;
    }

    public HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return send(HttpRequest.newBuilder(uri(path)).GET());
    }

    public HttpResponse<String> postJson(String path, String json) throws IOException, InterruptedException {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    /**
     * Public so tests can send other methods or headers; every request gets the 30 second timeout
     * and its body is read as a String.
     */
    public HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
        return http.send(request.timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
    }

    public URI uri(String path) {
        return URI.create(base + path);
    }

    @Override
    public void close() {
        try {
            context.close();
        } finally {
            minerva.shutdownNow();
            restore(previous);
        }
    }

    private static void restore(Map<String, String> previous) {
        previous.forEach((key, value) -> {
            // Null means the key was unset before start, so it is cleared rather than set to a
            // value.
            if (value == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, value);
            }
        });
    }
}
