/*
 * Probes the native Minerva API on a background thread with a 5 second limit and publishes the
 * outcome and its UTC start time through HealthCheckResource's shared holders, tagging log lines
 * on both threads with one request id.
 */
package com.vallalor.loom.common.helpers;

import com.vallalor.loom.floweditor.resources.HealthCheckResource;
import com.vallalor.loom.nativeApi.INativeApi;
import com.vallalor.loom.nativeApi.NativeApiSingleton;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class MinervaHealthCheck {

    public static final Logger LOGGER = LoggerFactory.getLogger(MinervaHealthCheck.class);

    public static final Long MINERVA_HEALTH_CHECK_TIMEOUT = 5_000L;

    /**
     * A single shared thread runs checks one at a time, so a call still running after its timeout
     * delays the next check.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void checkMinervaHealth() {
        // Taken before the probe, so the published time is when the check started.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        final String requestId = UUID.randomUUID().toString();

        MDC.put("requestId", requestId);

        boolean isMinervaUp;
        try {
            INativeApi iNativeApi = NativeApiSingleton.getInstance();

            Future<String> future = executor.submit(() -> {
                // MDC is per thread, so the id is set again on the worker.
                MDC.put("requestId", requestId);

                try {
                    // A positive reading means up; zero or below means down.
                    boolean minervaUp = iNativeApi.getMinervaHealth() > 0;
                    return String.valueOf(minervaUp);
                } finally {
                    MDC.remove("requestId");
                }
            });

            String isMinervaUpString = String.valueOf(future.get(MINERVA_HEALTH_CHECK_TIMEOUT, TimeUnit.MILLISECONDS));

            isMinervaUp = Boolean.parseBoolean(isMinervaUpString);
        } catch (TimeoutException timeoutException) {
            LOGGER.error("Minerva Health Check timed out after {} milliseconds", MINERVA_HEALTH_CHECK_TIMEOUT);

            isMinervaUp = false;
        } catch (Exception ex) {
            LOGGER.error("Failed to get Native pid from Minerva native loom api.", ex);
            LOGGER.debug(ex.getMessage());

            isMinervaUp = false;
        }

        LOGGER.debug("Received minerva ready status: {}", isMinervaUp);

        HealthCheckResource.isMinervaReady.set(isMinervaUp);
        HealthCheckResource.minervaCheckTime.set(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
        MDC.remove("requestId");
    }
}
