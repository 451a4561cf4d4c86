/*
 * Builds, stores, reads and exports per-doctor performance figures, and runs a parallel reconcile
 * of doctor statistics. updateDoctorPerformanceAnalytics asks the report component for one day's
 * figures. It derives orders-per-hour ratios and batch-upserts the rows through the SQL
 * repository. fetchAllDoctorPerformance reads stored rows back and sums them per doctor before
 * formatting durations and recomputing the ratios; the export builds its workbook from that map.
 * reconcileDoctorStatistics pages every doctor id and splits the ids into THREAD_COUNT buckets by
 * hash. It runs each non-empty bucket through the partition processor on one shared fixed thread
 * pool, which is shut down when the bean is destroyed.
 */
package com.cyralor.onerx.service.component.analytics;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.model.report.DoctorPerformance;
import com.cyralor.onerx.model.report.DoctorPerformanceReportRequest;
import com.cyralor.onerx.model.report.DoctorPerformanceResponse;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.report.ReportComponent;
import com.cyralor.onerx.service.constant.OnerxConstants;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.entity.analytics.DoctorPerformanceAnalyticsEntity;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.analytics.DoctorPerformanceAnalyticsSqlRepository;
import com.cyralor.onerx.service.util.ObjectToExcelConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("doctorAnalyticsComponent")
public class DoctorAnalyticsComponent {
	private static final Logger log = LogManager.getLogger(DoctorAnalyticsComponent.class);
	public static final String BEAN_NAME = "doctorAnalyticsComponent";
	/**
	 * Twice the processor count, never below 2 (4 cores gives 8). It sets both the pool size and
	 * the number of buckets made by partitionByModulo.
	 */
	private static final int THREAD_COUNT = Math.max(2, Runtime.getRuntime().availableProcessors() * 2);
	/**
	 * One pool lives as long as the bean and serves every reconcile run; shutdownExecutor is its
	 * only shutdown.
	 */
	private final ExecutorService exec = Executors.newFixedThreadPool(THREAD_COUNT);

	@Resource(name = "reportComponent")
	ReportComponent reportComponent;

	@Resource(name = "doctorComponent")
	private DoctorComponent doctorComponent;

	@Resource(name = "doctorRepository")
	private DoctorRepository doctorRepository;

	@Resource(name = "doctorPerformanceAnalyticsSqlRepository")
	DoctorPerformanceAnalyticsSqlRepository doctorPerformanceAnalyticsSqlRepository;

	@Resource(name = "doctorStatisticsPartitionProcessor")
	private DoctorStatisticsPartitionProcessor doctorStatisticsPartitionProcessor;

	/**
	 * Recomputes one day's figures for a vendor. The window runs from selectedDate to the next
	 * day, and the pattern writes 00:00 as literal text, so both bounds fall on midnight.
	 */
	public void updateDoctorPerformanceAnalytics(String vendorId, Date selectedDate) throws SystemException {
		DoctorPerformanceReportRequest request = new DoctorPerformanceReportRequest();
		Date toDate = DateTimeUtility.addDaysToDate(selectedDate, 1);
		request.setDateAfter(DateTimeUtility.formattedStringFromDate(selectedDate, "dd-MMM-yyyy, 00:00"));
		request.setDateBefore(DateTimeUtility.formattedStringFromDate(toDate, "dd-MMM-yyyy, 00:00"));
		request.setVendorId(vendorId);
		// The performances map is keyed by doctor id; a null or empty map means nothing is written
		// below.
		DoctorPerformanceResponse performanceResponse = getDoctorCustomPerformance(request);
		// Both bounds are re-parsed from the request strings, so the stored start and end times
		// match the window the report was built for.
		long startTime = DateTimeUtility.milliSecsFromStartLocalDate(request.getDateAfter(), "dd-MMM-yyyy, HH:mm");
		long endTime = DateTimeUtility.milliSecsFromStartLocalDate(request.getDateBefore(), "dd-MMM-yyyy, HH:mm");
		// One timestamp is taken once so every row in this batch carries the same updatedOn.
		long currentTime = System.currentTimeMillis();
		if(!CollectionUtils.isEmpty(performanceResponse.getPerformances()) ) {
			List<DoctorPerformance> entities = new ArrayList<>();
			for(Map.Entry<String, DoctorPerformance> entry: performanceResponse.getPerformances().entrySet()) {
				DoctorPerformance performance = entry.getValue();
				DoctorPerformance entity = new DoctorPerformance();
				BeanUtils.copyProperties(performance, entity);
				// The map key sets the doctor id, overriding whatever copyProperties brought
				// across.
				entity.setDoctorId(entry.getKey());
				entity.setUpdatedOn(currentTime);
				entity.setStartTime(startTime);
				entity.setEndTime(endTime);
				entity.setTotalLoginTimeMillis(performance.getTotalLoginTimeMillis());
				entity.setBreakTimeMillis(performance.getBreakTimeMillis());
				entity.setTotalAvailableTimeMillis(performance.getTotalAvailableTimeMillis());
				entity.setProductiveTimeMillis(performance.getProductiveTimeMillis());
				entity.setCallTimeMillis(performance.getCallTimeMillis());
				entity.setIdleTimeMillis(performance.getIdleTimeMillis());
				Optional.of(entity)
						.ifPresent(p -> {
							// Orders per login hour. For example, 12 assigned over 4 login hours
							// gives 3.0. A missing or zero count or login time yields 0 instead of
							// dividing by zero.
							int assigned = Optional.ofNullable(p.getAssignedOrders()).orElse(0);
							Long loginMillis = Optional.ofNullable(p.getTotalLoginTimeMillis()).orElse(0L);
							float hours = loginMillis > 0 ? ((float)loginMillis / DateTimeUtility.MS_IN_ONE_HOUR) : 0;
							float value = (assigned > 0 && hours > 0) ? assigned / hours : 0;
							p.setAssignedOrderByLoginHrs(value);
						});

				Optional.of(entity)
						.ifPresent(p -> {
							// Same ratio against available time. For example, 12 assigned over 3
							// available hours gives 4.0.
							int assigned = Optional.ofNullable(p.getAssignedOrders()).orElse(0);
							Long activeMillis = Optional.ofNullable(p.getTotalAvailableTimeMillis()).orElse(0L);
							float hours = activeMillis > 0 ? ((float)activeMillis / DateTimeUtility.MS_IN_ONE_HOUR) : 0;
							float value = (assigned > 0 && hours > 0) ? assigned / hours : 0;
							p.setAssignedOrderByAvailableHrs(value);
						});
				entity.setIdleTimeMillis(performance.getIdleTimeMillis());
				entities.add(entity);
			}
			if (!CollectionUtils.isEmpty(entities)) {
				// The whole day's rows go to the repository in one call.
				doctorPerformanceAnalyticsSqlRepository.batchUpsert(entities);
			}
		}
	}

	/**
	 * Delegates to the report component; updateDoctorPerformanceAnalytics feeds its result into
	 * the stored rows.
	 */
	public DoctorPerformanceResponse getDoctorCustomPerformance(DoctorPerformanceReportRequest request) throws SystemException {
		return reportComponent.getDoctorPerformanceDetails(request);
	}

	/**
	 * Maps stored rows for one doctor and window to DTOs. The entity's duration fields
	 * (loginTimeMS and the like) differ in name from the DTO's, so copyProperties skips them and
	 * they are set by hand below.
	 */
	public List<DoctorPerformance> fetchDoctorPerformance(String vendorId,String doctorId, Long startTime,
														  Long endTime) {
		List<DoctorPerformance> performances = new ArrayList<>();
		List<DoctorPerformanceAnalyticsEntity> entities = doctorPerformanceAnalyticsSqlRepository
				.getLatestDoctorPerformance(doctorId, startTime, endTime);
		for(DoctorPerformanceAnalyticsEntity entity: entities) {
			DoctorPerformance performance = new DoctorPerformance();
			// doctorEntity is excluded from the copy; the id and display name are taken from the
			// relation instead.
			BeanUtils.copyProperties(entity, performance, new String[] {"doctorEntity"});
			DoctorEntity doctor = entity.getDoctorEntity();
			// With no linked doctor, the id and name stay as whatever the copy produced.
			if( null != doctor) {
				performance.setDoctorId(doctor.getId());
				performance.setDoctorName(doctor.getFirstName() + " " +doctor.getLastName());
			}
			performance.setStartTime(entity.getStartTime());
			performance.setEndTime(entity.getEndTime());
			performance.setTotalLoginTimeMillis(entity.getLoginTimeMS());
			performance.setBreakTimeMillis(entity.getBreakTimeMS());
			performance.setTotalAvailableTimeMillis(entity.getAvailableTimeMS());
			performance.setProductiveTimeMillis(entity.getProductiveTimeMS());
			performance.setCallTimeMillis(entity.getCallTimeMS());
			performance.setIdleTimeMillis(entity.getIdleTimeMS());
			performance.setAssignedOrderByLoginHrs(entity.getAssignedOrderByLoginHrs());
			performance.setAssignedOrderByAvailableHrs(entity.getAssignedOrderByAvailableHrs());
			performances.add(performance);
		}
		return performances;
	}

	public DoctorPerformanceResponse getAllDoctorPerformanceDetails(DoctorPerformanceReportRequest request) {

		// Both bounds are parsed with a day-only pattern, so the request strings are read as whole
		// dates.
		long startCheckTime = DateTimeUtility.milliSecsFromDateString(request.getDateAfter(), "dd-MMM-yyyy");
		long endCheckTime = DateTimeUtility.milliSecsFromDateString(request.getDateBefore(), "dd-MMM-yyyy");

		DoctorPerformanceResponse performanceResponse = new DoctorPerformanceResponse();
		Map<String, DoctorPerformance> performances = fetchAllDoctorPerformance(request.getVendorId(), startCheckTime, endCheckTime);
		performanceResponse.setPerformances(performances);
		return performanceResponse;
	}
	/**
	 * Folds many stored rows per doctor (e.g. one per day) into one DoctorPerformance keyed by
	 * doctor id. Name, start and end come from the first row seen for that doctor, and rows
	 * without a linked doctor are skipped.
	 */
	public Map<String, DoctorPerformance> fetchAllDoctorPerformance(String vendorId, Long startTime,
																	Long endTime) {
		List<DoctorPerformanceAnalyticsEntity> entities = doctorPerformanceAnalyticsSqlRepository
				.getAllLatestDoctorPerformance(startTime, endTime, vendorId);
		Map<String,DoctorPerformance> doctorPerformances = new HashMap<>();
		for(DoctorPerformanceAnalyticsEntity entity: entities) {
			if( null != entity.getDoctorEntity()) {
				String doctorId = entity.getDoctorEntity().getId();
				DoctorPerformance performance = doctorPerformances
						.computeIfAbsent(doctorId, v -> {
							DoctorPerformance perf = new DoctorPerformance();
							perf.setDoctorName(entity.getDoctorEntity().getFirstName() +" "+entity.getDoctorEntity().getLastName());
							perf.setDoctorId(doctorId);
							perf.setStartTime(entity.getStartTime());
							perf.setEndTime(entity.getEndTime());
							return perf;
						});
				// Counts and durations accumulate: two rows with 5 and 7 assigned give 12.
				performance.setAssignedOrders(performance.getAssignedOrders() + entity.getAssignedOrders());
				performance.setApprovedOrders(performance.getApprovedOrders() + entity.getApprovedOrders());
				performance.setRejectedOrders(performance.getRejectedOrders() + entity.getRejectedOrders());
				performance.setCancelledOrders(performance.getCancelledOrders() + entity.getCancelledOrders());
				performance.setTotalLoginTimeMillis(performance.getTotalLoginTimeMillis() + entity.getLoginTimeMS());
				performance.setBreakTimeMillis(performance.getBreakTimeMillis() + entity.getBreakTimeMS());
				performance.setTotalAvailableTimeMillis(performance.getTotalAvailableTimeMillis() + entity.getAvailableTimeMS());
				performance.setProductiveTimeMillis(performance.getProductiveTimeMillis() + entity.getProductiveTimeMS());
				performance.setCallTimeMillis(performance.getCallTimeMillis() + entity.getCallTimeMS());
				performance.setIdleTimeMillis(performance.getIdleTimeMillis() + entity.getIdleTimeMS());
			}
		}

		// Runs only after all sums are done, so the text durations and ratios reflect the totals.
		// Dividing by 1000 drops sub-second parts, so 90,500 ms becomes 90 s.
		for(DoctorPerformance perf: doctorPerformances.values()) {
			perf.setTotalLoginTime(DateTimeUtility.getDurationFromSecs(perf.getTotalLoginTimeMillis() / 1000));
			perf.setBreakTime(DateTimeUtility.getDurationFromSecs(perf.getBreakTimeMillis() / 1000));
			perf.setTotalAvailableTime(DateTimeUtility.getDurationFromSecs(perf.getTotalAvailableTimeMillis() / 1000));
			perf.setProductiveTime(DateTimeUtility.getDurationFromSecs(perf.getProductiveTimeMillis() / 1000));
			perf.setCallTime(DateTimeUtility.getDurationFromSecs(perf.getCallTimeMillis() / 1000));
			perf.setIdleTime(DateTimeUtility.getDurationFromSecs(perf.getIdleTimeMillis() / 1000));
			// Ratios are recomputed from summed totals rather than taken from stored per-row
			// ratios. For example, 20 orders over 5 login hours gives 4.0.
			Optional.of(perf)
					.ifPresent(p -> {
						int assigned = Optional.ofNullable(p.getAssignedOrders()).orElse(0);
						Long loginMillis = Optional.ofNullable(p.getTotalLoginTimeMillis()).orElse(0L);
						float hours = loginMillis > 0 ? ((float)loginMillis / DateTimeUtility.MS_IN_ONE_HOUR) : 0;
						float value = (assigned > 0 && hours > 0) ? assigned / hours : 0;
						p.setAssignedOrderByLoginHrs(value);
					});

			Optional.of(perf)
					.ifPresent(p -> {
						int assigned = Optional.ofNullable(p.getAssignedOrders()).orElse(0);
						Long activeMillis = Optional.ofNullable(p.getTotalAvailableTimeMillis()).orElse(0L);
						float hours = activeMillis > 0 ? ((float)activeMillis / DateTimeUtility.MS_IN_ONE_HOUR) : 0;
						float value = (assigned > 0 && hours > 0) ? assigned / hours : 0;
						p.setAssignedOrderByAvailableHrs(value);
					});
		}
		return doctorPerformances;
	}

	/**
	 * Exports the same aggregated map that getAllDoctorPerformanceDetails returns, as an xlsx
	 * workbook.
	 */
	public Workbook exportDoctorPerformance(DoctorPerformanceReportRequest request) throws SystemException {

		DoctorPerformanceResponse result = getAllDoctorPerformanceDetails(request);
		String sheetName = "Doctor Performance";
		// Values come out of a HashMap, so row order is not fixed by this code.
		List<DoctorPerformance> masterList = new ArrayList<>(result.getPerformances().values());
		String title = masterList.isEmpty() ? "No Doctors found." : "Doctor Performance Report (" + request.getDateAfter() + "-"
				+ request.getDateBefore() + ")";

		// With no doctors, one blank row is added so the sheet still has a data row under the "No
		// Doctors found." title.
		if (masterList.isEmpty()) {
			masterList.add(new DoctorPerformance());
		}

		try {
			return ObjectToExcelConverter.writeReportToExcelXlsx(masterList, null,
					OnerxConstants.exportFields, "Doctor Performance", title, false, null);
		} catch (Exception e) {
			log.error("Error while generating excel for Doctor Performance.", e);
			throw new SystemException("Error while generating excel for Doctor Performance.");
		}
	}

	/**
	 * Collects every doctor id, runs the partitions in parallel and waits for all results before
	 * logging the total.
	 */
	public void reconcileDoctorStatistics() {
		log.info("Starting Doctor Statistics Reconcile job.");
		long startTime = System.currentTimeMillis();

		// full doctors list
		List<String> doctorIds = new ArrayList<>();

		int page = 0;
		int size = 2000; // big batches
		boolean hasMore = true;
		while (hasMore) {
			// Pages of 2000 are read until a page is empty or has no next page. All ids are held
			// in memory before partitioning.
			Page<String> doctorPage = doctorRepository.findAllIds(PageRequest.of(page, size));
			if (doctorPage.hasContent()) {
				doctorIds.addAll(doctorPage.getContent());
				if (doctorPage.hasNext()) {
					page++;
				} else {
					hasMore = false;
				}
			} else {
				hasMore = false;
			}
		}

		if (doctorIds.isEmpty()) {
			log.info("No doctors found to reconcile.");
			return;
		}

		log.info("Total doctors to reconcile: {}", doctorIds.size());

		// bucket into THREAD_COUNT partitions deterministically
		List<List<String>> parts = partitionByModulo(doctorIds);

		log.debug("Partitioned doctors into {} buckets for parallel processing.", parts.size());

		// submit workers (THREAD_COUNT threads)
		List<Future<Integer>> futures = new ArrayList<>();
		for (List<String> part : parts) {
			if (!part.isEmpty()) {
				// Each non-empty bucket becomes one task. The bucket count equals the pool size,
				// so on an idle pool all of them run at once.
				futures.add(exec.submit(() -> doctorStatisticsPartitionProcessor.processStatisticsPartition(part)));
			}
		}

		int totalProcessed = 0;
		// collect results
		for (Future<Integer> f : futures) {
			// Results are awaited in submit order. The first failure throws, and the later futures
			// are not awaited, though their tasks keep running on the pool.
			try {
				totalProcessed += f.get();
			} catch (InterruptedException ie) {
				// Restores the interrupt flag before rethrowing, so callers can still see the
				// interruption.
				Thread.currentThread().interrupt();
				log.error("Reconcile thread interrupted for doctors", ie);
				throw new RuntimeException("Reconcile thread interrupted", ie);
			} catch (ExecutionException ee) {
				log.error("Reconcile worker failed for doctors", ee);
				// The worker's own exception is passed on as the cause rather than the
				// ExecutionException wrapper.
				throw new RuntimeException("Reconcile worker failed", ee.getCause());
			}
		}

		long duration = System.currentTimeMillis() - startTime;
		// The total is the sum of the counts the workers returned.
		log.info("Doctor Statistics Reconcile job finished. Processed {} doctors in {} ms.", totalProcessed, duration);
	}

	@PreDestroy
	private void shutdownExecutor() {
		// shutdown refuses new tasks but lets already submitted partitions finish.
		exec.shutdown();
	}

	/**
	 * Always returns exactly THREAD_COUNT lists, some possibly empty, and the same id always lands
	 * in the same list.
	 */
	private List<List<String>> partitionByModulo(List<String> ids) {
		List<List<String>> partitions = new ArrayList<>(THREAD_COUNT);
		for (int i = 0; i < THREAD_COUNT; i++) {
			partitions.add(new ArrayList<>());
		}
		for (String id : ids) {
			// A remainder can be negative, and abs maps it into range: a hash of -13 with 8
			// buckets gives -5 and then bucket 5. The remainder's magnitude is below THREAD_COUNT,
			// so abs never overflows here.
			int idx = Math.abs(Objects.hash(id) % THREAD_COUNT);
			partitions.get(idx).add(id);
		}
		return partitions;
	}
}
