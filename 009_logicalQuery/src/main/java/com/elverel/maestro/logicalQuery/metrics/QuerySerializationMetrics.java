/*
 * Counts, per thread, how many objects of each instance class are reported as created, and writes
 * those counts to a CSV file. A thread calls enable() to get a fresh zeroed map, instance code
 * calls reportInstanceCreated with a full class name, and reportInstanceMetricsAndDisable writes
 * the counts, writes the index-to-name mapping once, then drops the thread's map. Counts are
 * written as index,count pairs, where each index is the position of the class in
 * InstanceClassNames.
 */
package com.elverel.maestro.logicalQuery.metrics;

import com.elverel.maestro.logicalQuery.instance.InstanceClassNames;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton class for collecting serialization metrics.
 * This is intentionally disabled by default, and will only
 * collect counts for a thread after that thread calls enable.
 */
public final class QuerySerializationMetrics {
    private static final QuerySerializationMetrics INSTANCE =
            new QuerySerializationMetrics();
    
    private static final String PACKAGE_NAME = getInstancePackageName();
    /**
     * Declared after PACKAGE_NAME because getNameMapping reads it, and static fields initialize in
     * textual order, so swapping them would build every key with a null prefix.
     */
    private static final Map<String, Integer> NAME_MAPPING = getNameMapping();

    /**
     * Per-thread on/off flag; a thread with no entry counts as disabled.
     */
    private final ConcurrentHashMap<Thread, AtomicBoolean> m_enabled =
            new ConcurrentHashMap<Thread, AtomicBoolean>();
    /**
     * Per-thread count maps, present only while that thread is enabled; each maps a full class
     * name to its count.
     */
    private final ConcurrentHashMap<Thread, ConcurrentHashMap<String,
                                            AtomicInteger>> m_counts=
            new ConcurrentHashMap<Thread, ConcurrentHashMap<String,
                                            AtomicInteger>>();

    /**
     * Puts a zero counter under every InstanceClassNames value, so the key set is fixed up front
     * and reportInstance can reject any other name.
     */
    private ConcurrentHashMap<String, AtomicInteger> getInitializedMap() {
        final ConcurrentHashMap<String, AtomicInteger> newMap =
                new ConcurrentHashMap<String, AtomicInteger>();
        // Initialize the map with zero counts to guarantee these
        // classes show up in the output
        for (final InstanceClassNames c: InstanceClassNames.values()) {
            newMap.put(
                PACKAGE_NAME+c.value(),
                new AtomicInteger(0)
            );
        }
        return newMap;
    }
    
    /**
     * Drops the last dot and everything after it; a string with no dot makes substring throw,
     * since lastIndexOf returns -1.
     */
    private static String parentName(String s) {
        return s.substring(0, s.lastIndexOf('.'));
    }
    
    /**
     * For com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics, stripping
     * two segments leaves com.elverel.maestro.logicalQuery, and the result is
     * com.elverel.maestro.logicalQuery.instance.
     */
    private static String getInstancePackageName() {
        final String className =
                QuerySerializationMetrics.class.getCanonicalName();
        String result = className;
        result = parentName(result);
        result = parentName(result);
        result += ".instance.";
        return result;
    }
    
    /**
     * Gives each class name its position in InstanceClassNames order, starting at 0; these numbers
     * stand in for the names in the counts file.
     */
    private static Map<String, Integer> getNameMapping() {
        final Map<String, Integer> nameMapping = new HashMap<String, Integer>();
        int i = 0;
        for (final InstanceClassNames className
                                        : InstanceClassNames.values()) {
            nameMapping.put(PACKAGE_NAME+className.value(), i++);
        }
        return nameMapping;
    }

    private QuerySerializationMetrics(){}
    
    /**
     * The counts must be read before setEnabled(false) removes this thread's map, so this order is
     * required.
     */
    public static void reportInstanceMetricsAndDisable(final String filename,
                                                boolean writeZeros) {
        INSTANCE.reportMetrics(filename, writeZeros);
        INSTANCE.reportNameMapping();
        INSTANCE.setEnabled(false);
    }
    
    private void reportNameMapping() {
        final String filename = "class_name_mapping.csv";
        Path filePath;
        try {
            final String userHome = System.getProperty("user.home");
            filePath = Paths.get(userHome, filename);
            // The mapping is written only when the file did not exist yet, so an existing file is
            // left as it is.
            if (Files.exists(filePath)) {
                return;
            } else {
                Files.createFile(filePath);
            }
        } catch(IOException e) {
            throw new RuntimeException("Unable to create metrics file "
                    + filename, e);
        }
        
        // Write to the file if it's fresh newly created
        writeMapToFile(NAME_MAPPING, filePath);
    }
    
    private void writeMapToFile(final Map<String, Integer> map,
                                final Path filePath) {
        // Opens the file in append mode, and because HashMap order is unspecified, line order may
        // differ between runs.
        try(BufferedWriter writer = new BufferedWriter(
                                new FileWriter(
                                    filePath.toFile().getAbsolutePath(),
                                    true))) {
            for (final Map.Entry<String, Integer> entry: map.entrySet()) {
                final String line = entry.getKey()+","
                                        + String.valueOf(entry.getValue());
                writer.write(line);
                writer.newLine();
            }
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(
                        "Unable to write to metrics file "
                            + filePath.toFile().getAbsolutePath(),
                        e);
        }
    }
    
    private void reportMetrics(final String filename,
                                   final boolean writeZeros) {
        Path filePath;
        try {
            // A bare name such as metrics.csv lands in the user's home directory; a name
            // containing the platform separator is used as the path itself.
            if (!filename.contains(File.separator)) {
                final String userHome = System.getProperty("user.home");
                filePath = Paths.get(userHome, filename);
            } else {
                filePath = Paths.get(filename);
            }
            if (!Files.exists(filePath)) {
                if (!Files.exists(filePath.getParent())) {
                    filePath.getParent().toFile().mkdirs();
                }
                Files.createFile(filePath);
            }
        } catch(IOException e) {
            throw new RuntimeException(
                        "Unable to create metrics file "
                            + filename,
                        e);
        }

        // Reads only the calling thread's map, so this must run on the thread that called enable()
        // and before it is disabled, otherwise counts is null.
        final ConcurrentHashMap<String, AtomicInteger> counts =
                m_counts.get(Thread.currentThread());
        
        try(BufferedWriter writer = new BufferedWriter(
                                new FileWriter(
                                    filePath.toFile().getAbsolutePath(),
                                    true))) {
            for (final Map.Entry<String, AtomicInteger> entry: counts
                                                            .entrySet()) {
                // Unless writeZeros is set, classes that were never reported are left out.
                if (entry.getValue().get() <= 0
                        && !writeZeros) {
                    continue;
                }
                // Never null, since every key here comes from the same enum as NAME_MAPPING; if
                // the class at index 2 was counted 5 times, the line is 2,5.
                final String line = String.valueOf(
                                        NAME_MAPPING.get(entry.getKey()))
                                        + ","
                                        + entry.getValue().get();
                writer.write(line);
                writer.newLine();
            }
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException("Unable to write to metrics file "
                    + filename, e);
        }
    }

    /**
     * Returns at once on threads that are not enabled.
     */
    public static void reportInstanceCreated(final String className) {
        if (!INSTANCE.isEnabled()) {
            return;
        }
        INSTANCE.reportInstance(className);
    }
    
    public static void enable() {
        INSTANCE.setEnabled(true);
    }

    private boolean isEnabled() {
        final Thread t = Thread.currentThread();
        final AtomicBoolean enabled = m_enabled.get(t);
        return (enabled != null && enabled.get());
    }

    /**
     * Turning on always installs a new zeroed map, so enabling twice resets the counts; turning
     * off removes the map but keeps the flag entry.
     */
    private void setEnabled(final boolean isEnabled) {
        final Thread t = Thread.currentThread();
        final AtomicBoolean enabled = m_enabled.computeIfAbsent(t,
                                            u -> new AtomicBoolean(false));
        enabled.set(isEnabled);
        if (enabled.get()) {
            m_counts.put(t, getInitializedMap());
        }
        if (!enabled.get()) {
            m_counts.remove(t);
        }
    }

    private void reportInstance(final String name) {
        // Try to get the counts map from this thread
        final ConcurrentHashMap<String, AtomicInteger> counts =
                m_counts.get(Thread.currentThread());
        if (counts == null) {
            throw new RuntimeException("Missing concurrent map for thread: "
                    + Thread.currentThread().getName());
        }
        // The name must be the instance package prefix plus one of the InstanceClassNames values;
        // any other key is absent and throws.
        final AtomicInteger count = counts.get(name);
        if (count == null) {
            throw new RuntimeException("Unknown class in metrics: " + name);
        }
        count.incrementAndGet();
    }

}
