package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.report.DoctorPerformanceSummary;
import com.cyralor.onerx.model.report.DoctorQualityResponse;
import com.cyralor.onerx.service.entity.analytics.DoctorStatisticsEntity;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component(DoctorPerformanceMapper.BEAN_NAME)
public class DoctorPerformanceMapper {

    public static final String BEAN_NAME = "doctorPerformanceMapper";

    /**
     * Maps the native SQL result into a DoctorPerformanceSummary DTO.
     *
     * @param results List of Object[] from native query
     * @return DoctorPerformanceSummary
     */
    public DoctorPerformanceSummary getPerformanceSummaryFromObjects(List<Object[]> results) {
        if (CollectionUtils.isEmpty(results)) {
            return new DoctorPerformanceSummary(0L, 0L, 0L, 0L, 0L);
        }

        Object[] row = results.get(0); // Only the first row is used

        return new DoctorPerformanceSummary(
                ((Number) row[0]).longValue(),
                ((Number) row[1]).longValue(),
                ((Number) row[2]).longValue(),
                ((Number) row[3]).longValue(),
                ((Number) row[4]).longValue()
        );
    }

    /**
     * Updates the doctor quality response with audit result data.
     *
     * @param auditResult List of Object[] from native query
     * @param qualityResponse DoctorQualityResponse to be updated
     */
    public void updateCallRatingSummary(List<Object[]> auditResult, DoctorQualityResponse qualityResponse) {
        if (!CollectionUtils.isEmpty(auditResult)) {
            Object[] row = auditResult.get(0);
            qualityResponse.setOrdersAudited(((Number) row[0]).longValue());
            qualityResponse.setAvgAuditScore(((Number) row[1]).doubleValue());
        }
    }

    /**
     * Updates the doctor statistics entity with audit result data.
     *
     * @param auditResult List of Object[] from native query
     * @param statisticsEntity DoctorStatisticsEntity to be updated
     */
    public void updateCallRatingSummary(List<Object[]> auditResult, DoctorStatisticsEntity statisticsEntity) {
        if (!CollectionUtils.isEmpty(auditResult)) {
            Object[] row = auditResult.get(0);
            statisticsEntity.setOrdersAudited(((Number) row[0]).longValue());
            statisticsEntity.setAvgAuditScore(((Number) row[1]).doubleValue());
        }
    }

    /**
     * Maps a list of Object[] query results into a list of DoctorQualityResponse objects.
     *
     * Each Object[] corresponds to a single doctor's aggregated performance metrics.
     * The mapping includes:
     * - Doctor identifiers and details (first name, last name, status, employment type)
     * - Order handling and audit metrics
     * - Performance calculations (e.g., average orders handled per hour/day)
     * - Work duration (joining, last working day, total working days)
     *
     * Assumes the following structure for each Object[]:
     * [0] doctorId
     * [1] totalOrdersHandled
     * [2] totalOrdersApproved
     * [3] totalOrdersRejected
     * [4] totalOrdersCancelled
     * [5] ordersAudited
     * [6] avgAuditScore
     * [7] totalTimeMillis
     * [8] firstName
     * [9] lastName
     * [10] status
     * [11] joiningTimeMillis
     * [12] lastWorkingTimeMillis
     * [13] employmentType
     *
     * @param results List of results from the doctor quality repository query.
     * @return List of populated DoctorQualityResponse DTOs.
     */
    public List<DoctorQualityResponse> getDoctorsPerformanceSummaryFromObjects(List<Object[]> results) {
        List<DoctorQualityResponse> response = new ArrayList<>();

        for (Object[] row : results) {
            // Initialize DoctorQualityResponse with core metrics
            DoctorQualityResponse summary = DoctorQualityResponse.builder()
                    .doctorDetails(new DoctorDetails())
                    .doctorId(OneRxUtil.safeString(row[0]))
                    .totalOrdersHandled(OneRxUtil.safeLong(row[1]))
                    .totalOrdersApproved(OneRxUtil.safeLong(row[2]))
                    .totalOrdersRejected(OneRxUtil.safeLong(row[3]))
                    .totalOrdersCancelled(OneRxUtil.safeLong(row[4]))
                    .ordersAudited(OneRxUtil.safeLong(row[5]))
                    .avgAuditScore(OneRxUtil.safeDouble(row[6]))
                    .build();

            // Handle time spent in milliseconds
            Long totalTimeMillis = OneRxUtil.safeLong(row[7]);

            // Convert milliseconds to days and hours
            long totalDays = totalTimeMillis / DateTimeUtility.MS_IN_ONE_DAY;
            long totalHours = totalTimeMillis / DateTimeUtility.MS_IN_ONE_HOUR;

            // Calculate average orders handled per day and hour safely
            if (totalDays > 0 && summary.getTotalOrdersHandled() > 0) {
                summary.setAvgOrdersHandledPerDay((double) summary.getTotalOrdersHandled() / totalDays);
            }

            if (totalHours > 0 && summary.getTotalOrdersHandled() > 0) {
                summary.setAvgOrdersHandledPerHour((double) summary.getTotalOrdersHandled() / totalHours);
            }

            // Map additional doctor information
            summary.getDoctorDetails().setDoctorId(OneRxUtil.safeString(row[0]));
            summary.getDoctorDetails().setFirstName(OneRxUtil.safeString(row[8]));
            summary.getDoctorDetails().setLastName(OneRxUtil.safeString(row[9]));
            summary.getDoctorDetails().setStatus(OneRxUtil.safeBoolean(row[10]));
            summary.setStatus(OneRxUtil.safeBoolean(row[10]) ? "Active" : "Inactive");

            // Handle working day calculations using epoch millis
            Long joiningTimeMillis = OneRxUtil.safeLong(row[11]);
            Long lastWorkingTimeMillis = OneRxUtil.safeLong(row[12]);

            // Convert epoch millis to date strings
            if (joiningTimeMillis != null && joiningTimeMillis > 0) {
                summary.setFirstWorkingDay(DateTimeUtility.milliSecsToDateString(joiningTimeMillis));
            }

            if (lastWorkingTimeMillis != null && lastWorkingTimeMillis > 0) {
                summary.setLastWorkingDay(DateTimeUtility.milliSecsToDateString(lastWorkingTimeMillis));
            }

            // Calculate total working days between joining and last working day
            if (joiningTimeMillis != null && lastWorkingTimeMillis != null && joiningTimeMillis > 0 && lastWorkingTimeMillis > 0) {
                long workingDays = DateTimeUtility.getDaysDifferenceFromMS(joiningTimeMillis, lastWorkingTimeMillis);
                summary.setTotalWorkingDays(workingDays);
            }

            summary.getDoctorDetails().setEmploymentType(OneRxUtil.safeString(row[13]));

            response.add(summary);
        }
        return response;
    }
}
