/*
 * Reconciles one vendor's orders, or every vendor's, for each day in a date range, using a fixed
 * thread pool. runOrderReconcile picks the vendors and the days and calls reconcileOrders once per
 * vendor-day. reconcileOrders pages all order ids for that day, hashes them into THREAD_COUNT
 * buckets and submits each non-empty bucket to the pool. It then waits for every bucket's count.
 * Each worker runs processPartition, which splits its bucket into IN-clause batches and hands each
 * batch to OrderReconcilePartitionProcessor to fetch, map and upsert. The pool is shared by all
 * calls and lives until the bean is destroyed.
 */
package com.cyralor.onerx.service.component.analytics;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.search.OrderSearchRequest;
import com.cyralor.onerx.service.entity.analytics.ReconcileOrderEntity;
import com.cyralor.onerx.service.repository.OrderRepository;
import com.cyralor.onerx.service.repository.SqlRepository;
import com.cyralor.onerx.service.repository.VendorRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@SuppressWarnings("FieldCanBeLocal")
@Component(OrderAnalyticsComponent.BEAN_NAME)
public class OrderAnalyticsComponent {

    private static final Logger log = LogManager.getLogger(OrderAnalyticsComponent.class);
    public static final String BEAN_NAME = "orderAnalyticsComponent";

    /**
     * Ids per lookup batch in processPartition; a bucket of 1200 ids is sent as batches of 500,
     * 500 and 200.
     */
    private static final int TARGET_IN_CLAUSE_BATCH = 500;
    /**
     * Page size for each id query; the paging loop stops only when a page comes back empty, so a
     * day with 12000 ids takes four queries.
     */
    private static final int ORDER_ID_FETCH_CHUNK = 5000;

    /**
     * Sets both the pool size and the bucket count, with a floor of two; with 4 processors there
     * are 8 threads and 8 buckets.
     */
    private static final int THREAD_COUNT = Math.max(2, Runtime.getRuntime().availableProcessors() * 2);

    @Resource(name = "vendorRepository")
    private VendorRepository vendorRepository;

    @Resource(name = "orderRepository")
    private OrderRepository orderRepository;

    @Resource(name = "sqlRepository")
    private SqlRepository sqlRepository;

    @Resource(name = OrderReconcilePartitionProcessor.BEAN_NAME)
    private OrderReconcilePartitionProcessor orderReconcilePartitionProcessor;

    /**
     * Every reconcileOrders call, including those from overlapping async jobs, queues its buckets
     * on this one pool, so concurrent jobs compete for the same threads.
     */
    private final ExecutorService exec = Executors.newFixedThreadPool(THREAD_COUNT);

    @PreDestroy
    private void shutdownExecutor() {
        // shutdownNow interrupts running partition workers and drops tasks that have not started.
        exec.shutdownNow();
    }

    /**
     * When called through the Spring proxy the whole job runs asynchronously, so the caller gets
     * no result or exception back.
     */
    @Async
    public void runOrderReconcile(final String vendorId, final Date selectedStartDate, final Date selectedEndDate) {
        log.info("Starting Order Reconcile job. Input Vendor: {}, Start: {}, End: {}", vendorId, selectedStartDate, selectedEndDate);

        final List<String> vendorIds = new ArrayList<>();
        // A blank vendor id means reconcile every vendor id returned by the repository.
        if (StringUtils.isNotBlank(vendorId)) {
            vendorIds.add(vendorId);
        } else {
            final List<String> vendors = vendorRepository.findAllIds();
            if (CollectionUtils.isNotEmpty(vendors))
                vendorIds.addAll(vendors);
        }

        log.info("Processing reconciliation for {} vendors.", vendorIds.size());

        for (final String currentVendorId : vendorIds) {
            try {
                // A null end date reconciles only the start day; otherwise the loop includes both
                // ends, so the 1st to the 3rd gives three calls.
                if (selectedEndDate == null) { // process for a given day
                    reconcileOrders(currentVendorId, selectedStartDate);
                } else
                    for (Date curr = selectedStartDate; !curr.after(selectedEndDate); curr = DateTimeUtility.addDaysToDate(curr, 1))
                        reconcileOrders(currentVendorId, curr);
            } catch (Exception e) {
                // Errors are caught per vendor, including the RuntimeExceptions rethrown by
                // reconcileOrders, so one failing vendor does not stop the rest.
                log.error("Error processing reconciliation for vendorId: {}", currentVendorId, e);
            }
        }
        log.info("Order Reconcile job completed.");
    }

    public void reconcileOrders(final String vendorId, final Date selectedDate) {
        final long startTime = System.currentTimeMillis();
        log.info("Reconciliation started for Vendor: {} on Date: {}", vendorId, selectedDate);

        // The window runs from selectedDate to exactly one day later, in epoch milliseconds.
        final Date toDate = DateTimeUtility.addDaysToDate(selectedDate, 1);
        final long startCheckTime = selectedDate.getTime();
        final long endCheckTime = toDate.getTime();

        final List<Long> allOrdersIds = new ArrayList<>();
        final int fetchChunk = ORDER_ID_FETCH_CHUNK;
        long cursorTime = startCheckTime;
        // Together with the window start, this gives the starting cursor, before any row of the
        // day.
        long cursorId = -1L;
        int fetchCount = 0;
        List<Object[]> rows;
        // Page through the ids, continuing after the (order time, id) of the last row fetched
        do {
            rows = orderRepository.fetchIdsForOrderReconcile(vendorId, startCheckTime, endCheckTime, cursorTime, cursorId, fetchChunk);

            if ((rows != null) && !rows.isEmpty()) {
                for (Object[] row : rows) {
                    // Malformed rows are skipped and do not move the cursor, but fetchCount below
                    // still counts them.
                    if ((row == null) || (row.length < 2)) continue;
                    final long id = ((Number) row[0]).longValue();
                    final long orderTime = ((Number) row[1]).longValue();
                    allOrdersIds.add(id);
                    // The cursor takes the values of the last valid row in the page, so the next
                    // query continues from there.
                    cursorTime = orderTime;
                    cursorId = id;
                }
                fetchCount += rows.size();
                log.debug("Fetched {} order IDs so far for vendor {}", fetchCount, vendorId);
            }
        } while ((rows != null) && !rows.isEmpty());

        if (allOrdersIds.isEmpty()) {
            log.info("No orders found for Vendor: {} on Date: {}. Skipping processing.", vendorId, selectedDate);
            return;
        }
        log.info("Total orders to reconcile for Vendor {}: {}", vendorId, allOrdersIds.size());

        // Partition orders
        final List<List<Long>> parts = partitionByModulo(allOrdersIds);
        log.debug("Partitioned orders into {} buckets for parallel processing.", parts.size());

        final List<Future<Integer>> futures = new ArrayList<>();
        for (final List<Long> part : parts)
            if (!part.isEmpty())
                futures.add(exec.submit(() -> processPartition(part, vendorId, startCheckTime, endCheckTime))); // returns count

        int totalProcessed = 0;
        // Futures are awaited in submission order; the first failure throws out of this loop while
        // other buckets keep running on the pool.
        for (Future<Integer> f : futures) {
            try {
                totalProcessed += f.get();
            } catch (InterruptedException ie) {
                // The interrupt flag is restored before the exception is wrapped, so callers
                // further up can still see the interruption.
                Thread.currentThread().interrupt();
                log.error("Reconcile thread interrupted for vendor {}", vendorId, ie);
                throw new RuntimeException("Reconcile thread interrupted", ie);
            } catch (ExecutionException ee) {
                log.error("Reconcile worker failed for vendor {}", vendorId, ee);
                // The worker's own cause is wrapped, not the ExecutionException, so the
                // vendor-level log in runOrderReconcile shows the original error.
                throw new RuntimeException("Reconcile worker failed", ee.getCause());
            }
        }
        final long duration = System.currentTimeMillis() - startTime;
        log.info("Reconciliation finished for Vendor: {}. Processed {} orders in {} ms.", vendorId, totalProcessed, duration);
    }

    /**
     * Returns the number of entities upserted, not the number of ids. A failed batch is logged and
     * skipped, so the count can be lower than the bucket size.
     */
    public Integer processPartition(final List<Long> orderIds, final String vendorId, final long startCheckTime, final long endCheckTime) {
        int processedCount = 0;
        final int totalInPartition = orderIds.size();
        log.debug("Thread {} processing partition of size {}", Thread.currentThread().getName(), totalInPartition);

        for (int i = 0; i < totalInPartition; i += TARGET_IN_CLAUSE_BATCH) {
            // subList is a view over the bucket, which no other code touches while this worker
            // runs.
            final List<Long> sub = orderIds.subList(i, Math.min(totalInPartition, i + TARGET_IN_CLAUSE_BATCH));
            try {
                final OrderSearchRequest orderRequest = new OrderSearchRequest();
                orderRequest.setIndexOrderIds(sub);
                orderRequest.setVendorId(vendorId);
                // Bounds are formatted to the minute, from the same window used when fetching the
                // ids.
                orderRequest.setCreationDateAfter(DateTimeUtility.milliSecsToDateStringFormat(startCheckTime, "dd-MMM-yyyy, HH:mm"));
                orderRequest.setCreationDateBefore(DateTimeUtility.milliSecsToDateStringFormat(endCheckTime, "dd-MMM-yyyy, HH:mm"));

                final List<ReconcileOrderEntity> list = orderReconcilePartitionProcessor.getReconcileOrderEntities(orderRequest);
                if ((list != null) && !list.isEmpty()) {
                    // Only non-empty results are written, and only those count toward the total.
                    orderReconcilePartitionProcessor.updateReconciledData(list);
                    processedCount += list.size();
                }
            } catch (Exception e) {
                log.error("Error processing batch in partition for vendor {}. Batch start index: {}", vendorId, i, e);
            }
        }
        return processedCount;
    }

    // Spreads the ids over THREAD_COUNT buckets by hash
    private List<List<Long>> partitionByModulo(final List<Long> orderIds) {
        final List<List<Long>> p = new ArrayList<>(THREAD_COUNT);
        for (int i = 0; i < THREAD_COUNT; i++) p.add(new ArrayList<>());
        for (final Long id : orderIds) {
            // Objects.hash of one Long is 31 plus its hashCode; for id 10 that is 41, and with 8
            // buckets 41 % 8 puts it in bucket 1.
            final int idx = Math.abs(Objects.hash(id)) % THREAD_COUNT;
            p.get(idx).add(id);
        }
        return p;
    }

}
