package com.valsaria.iotbridge.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.snowflake.SnowflakeLocal;

/** The warehouse stand-in with the example's message table, and the example's settings pointed at it. */
final class Warehouse implements AutoCloseable {

    final SnowflakeLocal local;
    private final Path dir;

    Warehouse(Path dir) throws Exception {
        this.dir = dir;
        local = new SnowflakeLocal(0, "bridge", "bridge-secret", List.of("IOT.STAGE.SPARKPLUG_RAW"));
    }

    /** The shipped example settings, pointed at this stand-in, with overrides. */
    ExampleConfig config(Map<String, String> overrides) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Path key = dir.resolve("key.p8");
        Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        String settings = new String(getClass().getResourceAsStream("/iotbridge-example.properties").readAllBytes(),
                StandardCharsets.UTF_8)
                .replace("127.0.0.1:8085", "127.0.0.1:" + local.port())
                .replace("/tmp/iotbridge_rsa_key.p8", key.toString());
        for (Map.Entry<String, String> e : overrides.entrySet()) {
            settings = settings.replaceAll("(?m)^" + e.getKey() + "=.*$", e.getKey() + "=" + e.getValue());
        }
        Path file = dir.resolve("bridge.properties");
        Files.writeString(file, settings);
        return new ExampleConfig(file.toString());
    }

    List<Map<String, String>> rows(String schema, String table) {
        return local.warehouse().rows("IOT", schema, table);
    }

    @Override
    public void close() {
        local.close();
    }
}
