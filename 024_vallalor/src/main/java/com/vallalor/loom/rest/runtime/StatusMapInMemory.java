package com.vallalor.loom.rest.runtime;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.sun.management.OperatingSystemMXBean;
import com.vallalor.loom.rest.api.Status;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link StatusMap} backed by in memory storage.
 */
public class StatusMapInMemory implements StatusMap {
    /**
     * Schedules a stale check every tenth of staleTime; a non-positive staleTime uses the default.
     */
    public StatusMapInMemory(long staleTime) {
        // staleTime is in milliseconds, because it is compared with currentTimeMillis. The check
        // runs every staleTime/10, e.g. 600000 gives a check every 60000 ms. staleTime must be at
        // least 10 so the period handed to Timer.schedule is positive.
        this.staleTime = staleTime > 0 ? staleTime : DEFAULT_STALE_TIME;
        staleCheckTimer.schedule(staleChecker, this.staleTime/10, this.staleTime/10);
    }

    /**
     * Get FlowStatus based on UUID.
     *
     * @param uuid execution id.
     * @return flow status.
     */
    @Override
    public FlowStatus get(UUID uuid) {
        FlowStatus flowStatus = statusMap.get(uuid);
        if (flowStatus != null) {
            // Only reads that find a status refresh its access time. The stale checker measures
            // idleness from this value.
            statusLastAccessTimeMap.put(uuid, System.currentTimeMillis());
        }
        return flowStatus;
    }

    /**
     * Put FlowStatus into StatusMap.
     * If existing FlowStatus's etag is not same as incoming etag, will return false.
     * @param uuid execution id.
     * @param flowStatus new flow status.
     * @param etag expected etag value.
     * @return Return value signals whether put operation succeed or not.
     */
    @Override
    public synchronized boolean put(UUID uuid, FlowStatus flowStatus, UUID etag) {
        FlowStatus existingStatus = statusMap.get(uuid);
        // A stored status with a null etag accepts any put. Since FlowStatus always has a null
        // etag, puts here always succeed.
        if (existingStatus != null && existingStatus.etag != null) {
            if (!etag.equals(existingStatus.etag)) {
                return false;
            }
        }
        statusMap.put(uuid, flowStatus);
        statusLastAccessTimeMap.putIfAbsent(uuid, System.currentTimeMillis());
        return true;
    }

    /**
     * remove status by uuid.
     *
     * @param uuid execution id.
     */
    @Override
    public void remove(UUID uuid) {
        statusMap.remove(uuid);
        statusLastAccessTimeMap.remove(uuid);
    }

    /**
     * Return size of status map.
     *
     * @return size of statusMap.
     */
    @Override
    public int size() {
        return statusMap.size();
    }

    /**
     * Synchronized with put so that no put can land between the read and the write and be
     * overwritten. An unknown uuid is ignored. Only latestStatus changes.
     */
    @Override
    public synchronized void updateStatus(UUID uuid, Status status) {
        FlowStatus flowStatus = statusMap.get(uuid);
        if (flowStatus != null) {
            FlowStatus newflowStatus = new FlowStatus
                .Builder(flowStatus)
                .setLatestStatus(status)
                .build();
            statusMap.put(uuid, newflowStatus);
        }
    }

    @Override
    @VisibleForTesting
    public ImmutableMap<UUID, Status> getAllStatus() {
        // A snapshot copy: later map changes do not show in the result.
        return ImmutableMap.copyOf(Maps.transformValues(statusMap, flowStatus -> flowStatus.latestStatus));
    }

    @Override
    @VisibleForTesting
    public void clear() {
        statusMap.clear();
    }

    /**
     * Waits up to maxWait milliseconds for a stale check run.
     *
     * @param maxWait maximum wait in milliseconds.
     * @return whether a stale check ran while waiting.
     */
    @VisibleForTesting
    public boolean waitForStaleCheck(long maxWait) throws InterruptedException {
        // The count is read before waiting, so a run that finishes before the monitor is taken
        // still returns true. A maxWait of 0 waits until a run notifies.
        long before = staleChecker.getRunCount();
        synchronized (staleChecker) {
            staleChecker.wait(maxWait);
        }
        long after = staleChecker.getRunCount();
        return before != after;
    }

    private final class StaleChecker extends TimerTask {

        @Override
        public void run() {
            // Entries last read before this cutoff are stale. E.g. with staleTime 600000 at time
            // T, any entry read before T - 600000.
            long timeoutPeriod = System.currentTimeMillis() - staleTime;
            int initialSize = statusMap.size();
            // Removes only stale entries whose latest status is no longer running. Removing while
            // iterating is allowed on the ConcurrentHashMap entry view.
            Collections2.filter(
                statusMap.entrySet(),
                entry -> statusLastAccessTimeMap.getOrDefault(entry.getKey(), Long.MAX_VALUE) < timeoutPeriod
                    && !entry.getValue().latestStatus.runningStatus.isRunning()
            ).forEach(
                uuidLocalStatusEntry ->
                    remove(uuidLocalStatusEntry.getKey())
            );
            // The removed count is a size difference, so concurrent puts or removes skew it.
            logger.info("StaleChecker running. It removed {} statuses.", initialSize - statusMap.size());
            printSystemStatus();
            // Counter and notifyAll share this monitor, which waitForStaleCheck waits on.
            synchronized (this) {
                this.runCount.incrementAndGet();
                notifyAll();
            }
        }

        long getRunCount() {
            return runCount.get();
        }

        private AtomicLong runCount = new AtomicLong(0);
    }

    private void printSystemStatus() {
        /**
         * Print out the remaining disk size on each drive.
         */
        logger.info("Checking disk space on each drive root:");
        File[] driveRoots = File.listRoots();
        for (File f : driveRoots) {
            // Bytes are divided by 1024 * 1024 to give MB.
            logger.info(String.format("Under drive root %s, total space is %.02f MB, free space is " +
                    "%.02f MB.", f, f.getTotalSpace() / (1024.0 * 1024.0), f.getFreeSpace() /
                    (1024.0 * 1024.0)));
        }
        logger.info("Checking memory status:");

        OperatingSystemMXBean os = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
        // Free physical memory is given in MB and as a percentage of total physical memory.
        logger.info(String.format("The free memory in system is %.02f Mega bytes, the " +
            "percentage of free memory in total memory is %.02f percent.",
            os.getFreePhysicalMemorySize() / (1024.0 * 1024.0),
            os.getFreePhysicalMemorySize() * 100.0 / os.getTotalPhysicalMemorySize()));
    }

    /**
     * In milliseconds.
     */
    private static final long DEFAULT_STALE_TIME = 600000; // ten minutes

    private ConcurrentMap<UUID, FlowStatus> statusMap = new ConcurrentHashMap<>();
    private ConcurrentMap<UUID, Long> statusLastAccessTimeMap = new ConcurrentHashMap<>();
    private final long staleTime;
    private final StaleChecker staleChecker = new StaleChecker();
    /**
     * A daemon thread, so the timer does not keep the JVM alive.
     */
    private final Timer staleCheckTimer = new Timer("LocalStatusService.staleCheckTimer", true);
    private static Logger logger = LoggerFactory.getLogger(StatusMapInMemory.class);
}
