/*
 * Computes lifetime statistics for a list of doctors on one worker thread and saves them in
 * batches. For each id it loads stored performance rows, lets the mapper reduce them to a summary
 * and derives per-day and per-hour averages from login time. It then adds call-rating audit data
 * through the mapper and queues the entity. The queue is saved every 500 entities and once more at
 * the end. A failure for one doctor, or for one save, is logged and the loop carries on.
 */
package com.cyralor.onerx.service.component.analytics;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.report.DoctorPerformanceSummary;
import com.cyralor.onerx.service.entity.analytics.DoctorStatisticsEntity;
import com.cyralor.onerx.service.mapper.DoctorPerformanceMapper;
import com.cyralor.onerx.service.repository.analytics.DoctorPerformanceAnalyticsRepository;
import com.cyralor.onerx.service.repository.analytics.DoctorStatisticsEntityRepository;
import com.cyralor.onerx.service.repository.order.PrescriptionCallRatingRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component("doctorStatisticsPartitionProcessor")
public class DoctorStatisticsPartitionProcessor {

	private static final Logger log = LogManager.getLogger(DoctorStatisticsPartitionProcessor.class);
	public static final String BEAN_NAME = "doctorStatisticsPartitionProcessor";
	/**
	 * Entities per saveAll call; a save also clears the pending list, which keeps it bounded in
	 * size.
	 */
	private static final int INSERT_BATCH_SIZE = 500;

	@Resource(name = "doctorStatisticsEntityRepository")
	private DoctorStatisticsEntityRepository doctorStatisticsEntityRepository;

	@Resource(name = "doctorPerformanceAnalyticsRepository")
	private DoctorPerformanceAnalyticsRepository doctorPerformanceAnalyticsRepository;

	@Resource(name = "prescriptionCallRatingRepository")
	private PrescriptionCallRatingRepository prescriptionCallRatingRepository;

	@Resource(name = "doctorPerformanceMapper")
	private DoctorPerformanceMapper doctorPerformanceMapper;

	/**
	 * Returns how many entities were handed to saves; a null or empty list returns 0.
	 */
	public Integer processStatisticsPartition(List<String> doctorIds) {
		if (CollectionUtils.isEmpty(doctorIds)) {
			return 0;
		}
		int processedCount = 0;
		int totalInPartition = doctorIds.size();
		log.debug("Thread {} processing partition of size {}", Thread.currentThread().getName(), totalInPartition);
		List<DoctorStatisticsEntity> batchList = new ArrayList<>();
		for (String doctorId : doctorIds) {
			try {
				DoctorStatisticsEntity doctorStatistics = new DoctorStatisticsEntity();
				doctorStatistics.setDoctorId(doctorId);
				List<Object[]> result = doctorPerformanceAnalyticsRepository.getDoctorPerformances(doctorId);
				DoctorPerformanceSummary summary = doctorPerformanceMapper.getPerformanceSummaryFromObjects(result);
				doctorStatistics.setTotalOrdersHandled(summary.getTotalAssigned());
				doctorStatistics.setTotalOrdersApproved(summary.getTotalApproved());
				doctorStatistics.setTotalOrdersRejected(summary.getTotalRejected());
				doctorStatistics.setTotalOrdersCancelled(summary.getTotalCancelled());
				doctorStatistics.setLoginTimeMillis(summary.getTotalLoginMs());
				// Integer division truncates: 36 login hours give 1 day, so 30 assigned orders
				// average 30.0 per day. Under one full day or hour of login, the matching average
				// is 0.0.
				long totalDays = summary.getTotalLoginMs() / DateTimeUtility.MS_IN_ONE_DAY;
				long totalHours = summary.getTotalLoginMs() / DateTimeUtility.MS_IN_ONE_HOUR;
				if (totalDays > 0 && summary.getTotalAssigned() > 0) {
					doctorStatistics.setAvgOrdersHandledPerDay((double) summary.getTotalAssigned() / totalDays);
				} else {
					doctorStatistics.setAvgOrdersHandledPerDay(0.0);
				}
				if (totalHours > 0 && summary.getTotalAssigned() > 0) {
					doctorStatistics.setAvgOrdersHandledPerHour((double) summary.getTotalAssigned() / totalHours);
				} else {
					doctorStatistics.setAvgOrdersHandledPerHour(0.0);
				}

				List<Object[]> auditResult = prescriptionCallRatingRepository.fetchDoctorPrescriptionAuditSummary(doctorId);
				doctorPerformanceMapper.updateCallRatingSummary(auditResult, doctorStatistics);

				batchList.add(doctorStatistics);
				if (batchList.size() >= INSERT_BATCH_SIZE) {
					updateStatisticsReconciledData(batchList);
					processedCount += batchList.size();
					batchList.clear();
				}
			} catch (Exception e) {
				log.error("Error processing statistics for doctorId: {}", doctorId, e);
			}
		}
		// Flushes the remainder below 500, e.g. the last 200 of 1200 ids.
		if (!batchList.isEmpty()) {
			updateStatisticsReconciledData(batchList);
			processedCount += batchList.size();
		}
		return processedCount;
	}

	/**
	 * Save errors are logged and swallowed, so processStatisticsPartition still adds this list's
	 * size to its count.
	 */
	private void updateStatisticsReconciledData(List<DoctorStatisticsEntity> list) {
		if (CollectionUtils.isEmpty(list)) return;
		try {
			doctorStatisticsEntityRepository.saveAll(list);
		} catch (Exception e) {
			log.error("Error saving batch of DoctorStatisticsEntity.", e);
		}
	}
}
