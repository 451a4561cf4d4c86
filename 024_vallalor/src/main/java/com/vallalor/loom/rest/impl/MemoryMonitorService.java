/*
 * Watches JVM heap usage through the platform management beans and collects diagnostics when a
 * heap pool crosses a configured fraction of its maximum. The static block resolves the MBean
 * server, the HotSpot diagnostic proxy and the memory bean once for all instances. Each
 * constructor stores the feature flags and threshold, then registers a listener, by default
 * LowMemoryNotificationListener, which logs pool usage, requests a native memory summary and
 * writes a live heap dump. Each diagnostic step is gated by its own flag and can also be called
 * directly.
 */
package com.vallalor.loom.rest.impl;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.vallalor.loom.common.TempFileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.nio.file.Paths;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryMonitorService {

    /**
     * Java HotSpot Diagnostic HotspotMBean
     **/
    private static HotSpotDiagnosticMXBean hotspotMBean;
    private static MBeanServer beanServer;

    private static Logger logger = LoggerFactory.getLogger(MemoryMonitorService.class);

    private static MemoryMXBean memoryMXBean;

    private boolean enableNativeMemoryCollection;
    private boolean enableHeapDumpCollection;
    private float memoryThresholdPercent;

    static {
        // An IOException while building the HotSpot proxy is rethrown unchecked from class
        // initialization.
        beanServer = ManagementFactory.getPlatformMBeanServer();
        try {
            hotspotMBean = ManagementFactory.newPlatformMXBeanProxy(beanServer, "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class);
            memoryMXBean = ManagementFactory.getMemoryMXBean();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public MemoryMonitorService(boolean enableHeapDump, boolean enableNativeMemoryCollection,
                                float memoryThresholdPercent) {
        this.enableHeapDumpCollection = enableHeapDump;
        this.enableNativeMemoryCollection = enableNativeMemoryCollection;
        this.memoryThresholdPercent = memoryThresholdPercent;

        // Registration reads the threshold field, so the assignments must come first.
        setLowMemoryNotification(new LowMemoryNotificationListener());
    }

    public MemoryMonitorService(boolean enableHeapDump, boolean enableNativeMemoryCollection,
                                float memoryThresholdPercent, NotificationListener notificationListener) {
        this.enableHeapDumpCollection = enableHeapDump;
        this.enableNativeMemoryCollection = enableNativeMemoryCollection;
        this.memoryThresholdPercent = memoryThresholdPercent;

        setLowMemoryNotification(notificationListener);
    }

    private void setLowMemoryNotification(NotificationListener notificationListener) {
        // A threshold of zero or below registers nothing. The value is a fraction of the heap
        // pool's maximum: 0.8 with a 1,000,000,000-byte maximum sets a threshold of 800,000,000
        // bytes.
        if (memoryThresholdPercent > 0) {
            MemoryPoolMXBean heap = getHeapPool();

            NotificationEmitter emitter = (NotificationEmitter) memoryMXBean;

            // The filter passes only usage-threshold-exceeded notifications to the listener.
            emitter.addNotificationListener(notificationListener, notification ->
                    notification.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED), null);
            long thresholdValue = (long) (memoryThresholdPercent * heap.getUsage().getMax());

            logger.info("Setting heap memory notification to be {} at thresholdPercent {} with max usage {} bytes",
                    thresholdValue, memoryThresholdPercent, heap.getUsage().getMax());

            heap.setUsageThreshold(thresholdValue);
        }
    }

    public void logMemoryPoolUsage() {
        // Pools that do not support a usage threshold show an empty threshold, since asking them
        // for one would throw.
        ManagementFactory.getMemoryPoolMXBeans().stream().forEach(
                pool -> logger.info("Java Memory Info: PoolName: {}, MemoryType: {}, Usage: {}, Peak: {}, Threshold: {}",
                        pool.getName(), pool.getType(), pool.getUsage(), pool.getPeakUsage(), pool.isUsageThresholdSupported() ? pool.getUsageThreshold():""));
    }

    public MemoryUsage getHeapUsage() {
        return memoryMXBean.getHeapMemoryUsage();
    }

    public boolean generateHeapDump(boolean live) {
        boolean success = false;

        if(enableHeapDumpCollection) {
            try {
                // The dump always goes to the same file name in the temp directory; an existing
                // file is deleted first because dumpHeap will not overwrite one.
                File heapDumpFile = Paths.get(TempFileProvider.getInstance().getTempDir().toString(), "heap_dump.hprof").toFile();
                if (heapDumpFile.exists()) {
                    heapDumpFile.delete();
                }

                logger.info("Generating Java heap dump at: {}", heapDumpFile);
                // With live set to true, only reachable objects are dumped.
                hotspotMBean.dumpHeap(heapDumpFile.toString(), live);
                success=true;

            } catch (IOException e) {
                logger.error("Error while generating heap dump.", e);
                success = false;
            }
        }
        // False when collection is disabled or the dump failed with an IOException.
        return success;
    }

    /**
     * Constant names are passed verbatim as the vmNativeMemory argument, hence the lowercase.
     */
    public enum NativeMemoryType {
        summary,
        detail
    }

    /**
     * @return Native memory info, or "NOT_ENABLED" when native memory collection is off
     */
    public String getNativeMemoryInfo(NativeMemoryType memoryType) {
        String result = "NOT_ENABLED";

        if (enableNativeMemoryCollection) {
            try {
                // If this call throws, the error is logged and the NOT_ENABLED default is returned
                // unchanged.
                result = (String) beanServer.invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"),
                        "vmNativeMemory", new Object[]{new String[]{memoryType.toString()}},
                        new String[]{String[].class.getName()});

                logger.info("Native Memory summary: {}", result);
            } catch (Exception e) {
                logger.error("Error when getting native memory summary.", e);
            }
        }

        return result;
    }

    private MemoryPoolMXBean getHeapPool() {
        // Takes the first heap pool that supports a usage threshold; get() throws
        // NoSuchElementException when there is none.
        return ManagementFactory.getMemoryPoolMXBeans().stream()
                .filter(m -> m.getType() == MemoryType.HEAP && m.isUsageThresholdSupported())
                .findFirst().get();
    }

    /**
     * Listener class to handle jvm low memory events. It captures various Java, native memory details and heap dump.
     */
    public class LowMemoryNotificationListener implements NotificationListener {
        /**
         * An inner class, so it reads the outer instance's threshold and flags. Steps run in
         * order: log, pool usage, native summary, then a live heap dump, with the last two doing
         * nothing when their flag is off.
         */
        @Override
        public void handleNotification(Notification notification, Object handback) {
            logger.info("Received low memory notification. Threshold: {}, message: {}, data: {}",
                    memoryThresholdPercent, notification.getMessage(),
                    notification.getUserData());
            logMemoryPoolUsage();
            getNativeMemoryInfo(NativeMemoryType.summary);

            generateHeapDump(true);
        }
    }
}
