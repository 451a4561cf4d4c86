/*
 * Parses one SRV record string of four space-separated fields into an immutable priority, weight,
 * port and target. The constructor either yields a complete entry or throws
 * IllegalArgumentException. Priority is floored at 0, and weight is clamped to 1..100, so a weight
 * of 0 is stored as 1 and 250 as 100.
 */
package com.vallalor.discovery;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

final class SrvEntry {

    private static final int SRV_FIELD_COUNT = 4;
    private static final int SRV_PRIORITY_FIELD = 0;
    private static final int SRV_WEIGHT_FIELD = 1;
    private static final int SRV_PORT_FIELD = 2;
    private static final int SRV_TARGET_FIELD = 3;

    private final int priority;
    private final int weight;
    private final int port;
    private final String target;

    SrvEntry(final String srvRecord) {
        // priority weight port target

        final String[] srvFields = srvRecord.split(" ");

        // Splitting on a single space means doubled spaces create empty fields and fail this
        // count. For example, "10 5 443 host." yields exactly four fields.
        if (SRV_FIELD_COUNT != srvFields.length) {
            throw new IllegalArgumentException(String.format(
                "Unexpected number of fields in DNS SRV record '%s'. Expected %d fields, but got %d.",
                Arrays.toString(srvFields), SRV_FIELD_COUNT, srvFields.length));
        }

        // A lower priority value will be chosen first
        this.priority = Math.max(0, Integer.parseInt(srvFields[SRV_PRIORITY_FIELD].trim()));
        // A higher weight value will be chosen more often
        this.weight = Math.min(100, Math.max(1, Integer.parseInt(srvFields[SRV_WEIGHT_FIELD].trim())));
        // A non-numeric field makes parseInt throw NumberFormatException, itself an
        // IllegalArgumentException.
        this.port = Integer.parseInt(srvFields[SRV_PORT_FIELD].trim());

        if (this.port < 0 || this.port > 65535) {
            throw new IllegalArgumentException("DNS SRV has bad port: " + srvRecord);
        }

        String t = srvFields[SRV_TARGET_FIELD].trim();

        // Trim off the trailing dot of a fully qualified name.
        if (t.endsWith(".")) {
            // For example, "host.example." becomes "host.example", while a bare "." becomes empty
            // and is rejected below.
            t = t.substring(0, t.length() - 1);
        }

        if (t.isEmpty()) {
            throw new IllegalArgumentException("DNS SRV response missing target: " + srvRecord);
        }

        this.target = t;
    }

    /**
     * Never negative, because of the floor applied in the constructor.
     */
    public int getPriority() {
        return this.priority;
    }

    public int getWeight() {
        return this.weight;
    }

    public @NotNull String getTarget() {
        return this.target;
    }

    public int getPort() {
        return this.port;
    }

    @Override
    public String toString() {
        return "SrvEntry{"
               + "priority=" + priority
               + ", weight=" + weight
               + ", target='" + target
               + "', port='" + port
               + "'}";
    }
}
