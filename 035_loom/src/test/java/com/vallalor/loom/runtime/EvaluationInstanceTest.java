/*
 * Runs evaluation instances over small plans of cached units, using a fake runner that records
 * each table write and can fail or block a write by entity name. Each unit is registered in a
 * cache operation from a manager that belongs to the test instance, and a recording listener turns
 * the evaluation callbacks into strings. Together the tests check the order of writes along a
 * chain of units, which callbacks reach the listener, what a failed write does to the returned
 * future, and that interrupting a thread waiting on the run cancels it so that no later unit is
 * written.
 */
package com.vallalor.loom.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.Uninterruptibles;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.cache.EntityCacheInMemory;
import com.vallalor.loom.cache.MaterializationCacheInMemory;
import com.vallalor.loom.cache.policy.ConstantScoreCachePolicy;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.flowEvaluation.api.CallbackIdentifier;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.flowEvaluation.api.FlowEvaluationListener;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;
import com.vallalor.loom.lang.api.runtime.RunnerStats;
import com.vallalor.loom.lang.backend.ExecutionPlanImpl;
import com.vallalor.loom.lang.backend.HyperTempDbProvider;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.vallalor.minerva.utils.HighWatermarkCallback;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.OnStartCallback;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EvaluationInstanceTest {
    /** Writes each table by recording it; fails the writes of the entity named failing. */
    private static final class RecordingRunner implements AqlRunner {
        /**
         * Hashes of the materialized entities written, in order; the list is thread-safe because
         * writes may run on pool threads while the test reads it.
         */
        final List<String> written = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The write of the entity named slow starts, then waits for its release. */
        final CountDownLatch slowStarted = new CountDownLatch(1);
        /**
         * The test releases this only after the waiting thread has been interrupted, so the cancel
         * happens while the slow write is still in progress.
         */
        final CountDownLatch slowReleased = new CountDownLatch(1);

        @Override
        public WaitForAsyncRequestResultPresModel selectIntoAsync(Entity entity, MaterializedEntity materializedEntity,
                String query, OutputEndpoint outputEndpoint, OnStartCallback onStartCallback,
                HighWatermarkCallback highWatermarkCallback, Path flowFile, int rowsPerBatch,
                FlowEditSession flowEditSession, Map<String, String> attributes) {
            WaitForAsyncRequestResultPresModel result = new WaitForAsyncRequestResultPresModel();
            if (entity.getName().equals("slow")) {
                slowStarted.countDown();
                // Waiting ignores interrupts, so this write ends only when the test releases it
                // and cannot be what ends the run.
                Uninterruptibles.awaitUninterruptibly(slowReleased);
            }
            if (entity.getName().equals("failing")) {
                // Returns a result with an error message and records nothing; the test expects
                // this to fail the plan.
                result.errorMessage = "no such table";
                return result;
            }
            // The tests expect this hash to be the unit's name, so written reads as a list of unit
            // names.
            written.add(materializedEntity.getHash());
            // Any write that gets this far reports 3 rows transmitted.
            result.rowsTransmitted = 3;
            return result;
        }

        @Override
        public long selectAsync(Entity entity, OnStartCallback onStartCallback, NextResultCallback nextResultCallback,
                                int batchsize, String query, FlowEditSession flowEditSession) {
            // The plans here do not use this; it always answers 0 and calls no callbacks.
            return 0;
        }

        @Override
        public void cancelAsyncRun(long id, FlowEditSession flowEditSession) {
        }
    }

    /**
     * Each evaluation callback becomes one string; start and done name the unit's node, and an
     * update prints its progress value.
     */
    private static final class Recorder implements FlowEvaluationListener {
        final List<String> calls = new ArrayList<>();

        public void endpointStarted(CallbackIdentifier id, Entity entity, Schema schema, String hwm) {
            calls.add("started " + id.nodeId);
        }
        public void endpointUpdated(CallbackIdentifier id, Long progress) { calls.add("updated " + progress); }
        public void endpointDone(CallbackIdentifier id) { calls.add("done " + id.nodeId); }
        public void planEnded() { calls.add("ended"); }
        public void planCancelled() { calls.add("cancelled"); }
        public void planFailed(LoomException e) { calls.add("failed"); }
    }

    /**
     * JUnit creates a new test instance for each test, so each test's cache operations and written
     * entries start from an empty manager.
     */
    private final CachingMaterializationManager manager = new CachingMaterializationManager(
            HyperTempDbProvider.INSTANCE, new MaterializationCacheInMemory(new ConstantScoreCachePolicy(0)),
            new EntityCacheInMemory());
    private final RecordingRunner runner = new RecordingRunner();

    private static Entity entity(String name) {
        return new PhysicalEntityBuilder()
                .setName(name)
                .putField("id", new PhysicalField("id", "integer", null, false, null, name, "id", name, name, 0,
                        ImmutableMap.of(), false))
                .setAssociatedNodeIds(List.of(name))
                .build();
    }

    /** A unit caching its entity's table in the plan's cache operation. */
    private static ExecutionUnit cachedUnit(CacheOperation operation, String name) {
        Entity entity = entity(name);
        LogicalModel model = new LogicalModel(entity);
        // Registers the cache entry for the name and the operation's database before the unit
        // exists, so the manager can later report that entry as written.
        operation.prepareNewCacheEntry(new CacheRequest(name, operation.getDbName()), model,
                MaterializationLevel.ephemerallyWritten);
        // The cached entity takes the unit's name as its third argument, which is the hash the
        // recording runner stores.
        MaterializedEntity cached = MaterializedEntity.createEntityForEphemeralCache(entity,
                HyperTempDbProvider.INSTANCE.getDbModel(name, operation.getDbName()), name);
        // The unit is named after its entity and uses the cached entity both in its model and as
        // its last argument.
        return new ExecutionUnit(name, OutputEndpoint.of(name), new LogicalModel(cached), 0, cached);
    }

    private EvaluationInstance instance(CacheOperation operation, ExecutionUnit root, Set<ExecutionUnit> results) {
        return instance(operation, root, results, new NoOpAsyncRunner());
    }

    private EvaluationInstance instance(CacheOperation operation, ExecutionUnit root, Set<ExecutionUnit> results,
                                        AsyncRunner asyncRunner) {
        // The tests need only the recording runner and the async runner; every other argument is
        // null.
        Evaluator evaluator = new Evaluator(new AqlRunnerProvider(new ArrayList<>(), runner), asyncRunner,
                null, null, null, null, null, null, null);
        return evaluator.createEvaluationInstance(new ExecutionPlanImpl(root, results, operation), Path.of("flow.tds"),
                Optional.empty(), null, null);
    }

    @Test
    void aPlanWritesEachTableAfterItsInputsAndReportsItsResultUnit() throws Exception {
        CacheOperation operation = manager.beginOperation("db");
        ExecutionUnit input = cachedUnit(operation, "input");
        ExecutionUnit clean = cachedUnit(operation, "clean");
        // The root has no table of its own; it only holds the first units in its next set.
        ExecutionUnit root = ExecutionUnit.createRoot();
        root.getNext().add(input);
        input.getNext().add(clean);
        Recorder listener = new Recorder();

        // start returns a future, and its value holds one entry, matching the single result unit,
        // clean.
        assertEquals(1, instance(operation, root, Set.of(clean)).start(listener).get().size());

        // input is written before clean because clean follows it in the chain.
        assertEquals(List.of("input", "clean"), runner.written);
        // Only the result unit reports to the listener: input is written but never started or
        // done, and the update carries null progress.
        assertEquals(List.of("started clean", "updated null", "done clean", "ended"), listener.calls);
        // After the run, the manager counts clean's cache entry as written.
        assertTrue(manager.hasWrittenEntry(new CacheRequest("clean", "db")));
    }

    @Test
    void aFailedWriteFailsThePlan() {
        CacheOperation operation = manager.beginOperation("db");
        ExecutionUnit failing = cachedUnit(operation, "failing");
        ExecutionUnit root = ExecutionUnit.createRoot();
        root.getNext().add(failing);
        Recorder listener = new Recorder();

        // The failure surfaces as an ExecutionException from get, not from start.
        assertThrows(ExecutionException.class, () -> instance(operation, root, Set.of(failing)).start(listener).get());
        // The failure is the last callback the listener receives.
        assertEquals("failed", listener.calls.get(listener.calls.size() - 1));
        // The failing unit recorded nothing, and the plan has no other unit.
        assertTrue(runner.written.isEmpty());
    }

    @Test
    void aRunWhoseWaitIsInterruptedEndsCancelledAndWritesNothingAfter() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool();
        // Backs the async runner with a real thread pool, so the plan runs on other threads while
        // this test's threads block and get interrupted.
        AsyncRunner asyncRunner = new AsyncRunner() {
            public <T> Future<T> submit(Callable<T> task) { return pool.submit(task); }
            public Map<String, RunnerStats> getRunnerStats() { return Map.of(); }
            public void uninitialize() { pool.shutdown(); }
        };
        CacheOperation operation = manager.beginOperation("db");
        ExecutionUnit slow = cachedUnit(operation, "slow");
        ExecutionUnit clean = cachedUnit(operation, "clean");
        ExecutionUnit root = ExecutionUnit.createRoot();
        root.getNext().add(slow);
        slow.getNext().add(clean);
        Recorder listener = new Recorder();
        // start returns at once, and the run goes on in the pool.
        Future<?> run = instance(operation, root, Set.of(clean), asyncRunner).start(listener);
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A separate thread blocks in get, so it can be interrupted without interrupting the test
        // thread.
        Thread waiting = new Thread(() -> {
            try {
                run.get();
            } catch (Exception e) {
                thrown.add(e);
            }
        });
        waiting.start();
        // Waits until the slow write is running, so the interrupt reaches a run in progress.
        runner.slowStarted.await();

        waiting.interrupt();   // the run's thread is interrupted, as a cancel of the flow run does
        // The waiting thread has already thrown before the slow write is released.
        waiting.join();
        // Only now does the slow write finish, and no later unit may be written after it.
        runner.slowReleased.countDown();
        pool.shutdown();
        // Waits for all pool work to end, so a late write of clean would already show in written.
        assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));

        // The blocked get ends with an InterruptedException, not with a result or an
        // ExecutionException.
        assertTrue(thrown.get(0) instanceof InterruptedException, thrown.toString());
        // The listener receives only the cancel: no start, update or done for clean.
        assertEquals(List.of("cancelled"), listener.calls);
        // slow completes its write after the cancel, but clean is never written.
        assertEquals(List.of("slow"), runner.written);
    }
}
