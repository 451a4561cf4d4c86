/*
 * Builds two read-only report lists from fitness assessments. The certificates list takes a
 * chemist's approved assessments in a time window and joins them with that chemist's employee
 * roster on the trimmed mobile number, which supplies the outlet and city columns. Each row gets a
 * running serial number and a verification PDF link. The volume list pivots grouped rows of
 * chemist, outcome and count into one row per chemist. Each such row holds per-outcome counts and
 * a running total, and the chemist is looked up once per id.
 */
package com.cyralor.onerx.service.fitness.component;

import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.fitness.entity.FitnessEmployeeRosterEntity;
import com.cyralor.onerx.service.fitness.model.FitnessCertificateRow;
import com.cyralor.onerx.service.fitness.model.FitnessVolumeRow;
import com.cyralor.onerx.service.fitness.repository.FitnessAssessmentRepository;
import com.cyralor.onerx.service.fitness.repository.FitnessEmployeeRosterRepository;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Fitness reports: the approved certificates list by date range (with the
 * verification link) and the volume summary per chemist and outcome.
 */
@Component(FitnessReportComponent.BEAN_NAME)
public class FitnessReportComponent {

    private static final Logger log = LogManager.getLogger(FitnessReportComponent.class);

    public static final String BEAN_NAME = "fitnessReportComponent";

    @Resource(name = "fitnessAssessmentRepository")
    private FitnessAssessmentRepository assessmentRepository;

    @Resource(name = "chemistRepository")
    private ChemistRepository chemistRepository;

    @Resource(name = "fitnessEmployeeRosterRepository")
    private FitnessEmployeeRosterRepository rosterRepository;

    /**
     * Same property key and default as the link sent to the employee, so a report's certificate
     * URL points to the same verification page.
     */
    @Value("${fitness.verification.base.url:http://localhost:8080/app/fitness/verify/}")
    private String verificationBaseUrl;

    /**
     * Dates are shown in Indian Standard Time as day-month-year; for example, epoch millisecond 0
     * is 05:30 IST and formats as 01-01-1970.
     */
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd-MM-yyyy").withZone(IST);

    public List<FitnessCertificateRow> certificates(final String chemistId, final long fromMs, final long toMs) {
        // The roster adds the location columns to each certificate, joined on
        // the mobile number.
        Map<String, FitnessEmployeeRosterEntity> byMobile = new HashMap<>();
        for (FitnessEmployeeRosterEntity e : rosterRepository.findByChemistIdOrderByNameAsc(chemistId)) {
            // When two roster entries trim to the same mobile, the later one in name order
            // replaces the earlier in the map. All blank mobiles share the empty-string key.
            byMobile.put(StringUtils.trimToEmpty(e.getMobile()), e);
        }

        List<FitnessCertificateRow> rows = new ArrayList<>();
        int serial = 0;
        // Serial numbers start at 1 and follow the repository's order. A missing approval time
        // gives an empty date instead of an error. Outlet, outlet name and city stay empty when
        // the mobile is not on the roster, while the state always comes from the assessment
        // itself.
        for (FitnessAssessmentEntity a : assessmentRepository.findApprovedBetween(chemistId, fromMs, toMs)) {
            // A blank employee mobile trims to "", so it can match a roster entry whose mobile is
            // also blank.
            FitnessEmployeeRosterEntity onRoster = byMobile.get(StringUtils.trimToEmpty(a.getEmployeeMobile()));
            rows.add(FitnessCertificateRow.builder()
                    .serialNo(++serial)
                    .assessmentId(a.getId())
                    .examinedOn(a.getApprovedTimeMillis() == null ? "" :
                            DATE.format(Instant.ofEpochMilli(a.getApprovedTimeMillis())))
                    .employeeName(StringUtils.trimToEmpty(a.getEmployeeName()))
                    .employeeId(StringUtils.trimToEmpty(a.getEmployeeCode()))
                    .outletId(onRoster == null ? "" : StringUtils.trimToEmpty(onRoster.getOutletId()))
                    .outletName(onRoster == null ? "" : StringUtils.trimToEmpty(onRoster.getOutletName()))
                    .city(onRoster == null ? "" : StringUtils.trimToEmpty(onRoster.getCity()))
                    .state(StringUtils.trimToEmpty(a.getWorkState()))
                    .certificateNo(StringUtils.trimToEmpty(a.getCertificateNo()))
                    .certificateUrl(StringUtils.isBlank(a.getCertificateNo()) ? "" :
                            verificationBaseUrl + a.getCertificateNo().trim() + "/pdf")
                    .outcome(StringUtils.trimToEmpty(a.getOutcome()))
                    .build());
        }
        return rows;
    }

    public List<FitnessVolumeRow> volume(final long fromMs, final long toMs) {
        // One grouped scan, pivoted here into a row per chemist.
        Map<String, FitnessVolumeRow> rows = new LinkedHashMap<>();
        // Each row is read as [chemistId, outcome, count]. The count is read through Number, so
        // any numeric type the query yields works.
        for (Object[] r : assessmentRepository.volumeByChemistAndOutcome(fromMs, toMs)) {
            String chemistId = (String) r[0];
            String outcome = r[1] == null ? "UNKNOWN" : (String) r[1];
            long count = ((Number) r[2]).longValue();

            // The chemist lookup runs only the first time an id appears, and the LinkedHashMap
            // keeps chemists in first-seen order. An unknown chemist keeps its id as the name and
            // has no parent vendor id.
            FitnessVolumeRow row = rows.computeIfAbsent(chemistId, id -> {
                Optional<ChemistEntity> chemist = chemistRepository.findById(id);
                return FitnessVolumeRow.builder()
                        .chemistId(id)
                        .chemistName(chemist.map(ChemistEntity::getName).orElse(id))
                        .parentVendorId(chemist.map(ChemistEntity::getParentVendorId).orElse(null))
                        .byOutcome(new LinkedHashMap<String, Long>())
                        .build();
            });
            row.getByOutcome().put(outcome, count);
            // For example, rows (c1, FIT, 3) and (c1, UNFIT, 1) leave c1 with byOutcome {FIT=3,
            // UNFIT=1} and add 4 to its total.
            row.setTotal(row.getTotal() + count);
        }
        return new ArrayList<>(rows.values());
    }
}
