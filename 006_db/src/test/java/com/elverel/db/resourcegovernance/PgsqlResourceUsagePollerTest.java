/*
 * Starts a poller against proxy stubs whose consumer throws on its first report. The test passes
 * only if three reports arrive within five seconds, which shows that reporting continues after a
 * consumer failure.
 */
package com.elverel.db.resourcegovernance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.resourcegovernance.tx.ITransactionActorContextTracker;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * The poller hands the usages of the tracked transactions to the consumer on every tick.
 */
class PgsqlResourceUsagePollerTest {

    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, Function<String, Object> answers) {
        // Every call on the proxy returns the answer for the method's name, whatever its
        // arguments.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answers.apply(method.getName()));
    }

    @Test
    void reportingGoesOnAfterTheConsumerFailedOnce() throws InterruptedException {
        AtomicBoolean enabled = new AtomicBoolean(true);
        IRepositoryConfigurationUtils config = answering(IRepositoryConfigurationUtils.class, method -> switch (method) {
            case "isResourceGovernanceEnabled" -> enabled.get();
            // The config returns 10 for the sample delay and 1000 for any other method it is asked
            // for.
            case "getPgsqlResourceUsageSampleDelay" -> 10L;
            default -> 1000L;
        });
        // The tracker answers every call with an empty map.
        ITransactionActorContextTracker tracker = answering(ITransactionActorContextTracker.class, method -> Map.of());
        // The first report fails; two more must follow.
        CountDownLatch reports = new CountDownLatch(3);
        PgsqlResourceUsagePoller poller = new PgsqlResourceUsagePoller(
                DataSourceOptions.Builder.instance().withApplicationName("db-test").build(), config, tracker, pids -> List.of(),
                usages -> {
                    reports.countDown();
                    // The first call counts 3 down to 2 and throws; the second and third pass,
                    // bringing the count to 0.
                    if (reports.getCount() == 2) {
                        throw new IllegalStateException("consumer failed");
                    }
                });
        try {
            poller.afterPropertiesSet();
            assertTrue(reports.await(5, TimeUnit.SECONDS));
        } finally {
            // Clears the governance flag even when the wait times out or fails.
            enabled.set(false);
        }
    }
}
