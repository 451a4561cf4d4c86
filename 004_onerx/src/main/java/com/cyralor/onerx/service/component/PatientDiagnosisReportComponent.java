/*
 * Saves diagnosis reports for a vendor and reads them back by the patient's phone number, newest
 * first. Each save validates the request, picks the vendor (the caller's own, or the one named in
 * the request when the caller is ROOT), and checks the vendor's feature property. It then inserts
 * or updates the row keyed by vendor and reportId. Lookups by prescription first check the
 * caller's access and find the patient's phone. For pool vendors they switch to the vendor of the
 * chemist handling the consultation. Saves and lookups both go through toPhoneKey, so stored keys
 * and lookup keys always agree.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.diagnosis.DiagnosisReportDetails;
import com.cyralor.onerx.model.diagnosis.DiagnosisReportRequest;
import com.cyralor.onerx.service.chemist.component.ChemistPoolVendorComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;
import com.cyralor.onerx.service.entity.PatientDiagnosisReportEntity;
import com.cyralor.onerx.service.entity.PatientEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.mapper.DiagnosisReportMapper;
import com.cyralor.onerx.service.repository.PatientDiagnosisReportRepository;
import com.cyralor.onerx.service.repository.PatientRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Files diagnosis reports against a patient's phone number per vendor and looks them up again.
 *
 * <p>Behind the {@code @_@enable.diagnostics.report.feature} vendor property (default off): if a
 * vendor with the feature disabled tries to save a report, an exception is raised telling the vendor
 * how to enable the feature, and report lookups return nothing.
 */
@Component(PatientDiagnosisReportComponent.BEAN_NAME)
public class PatientDiagnosisReportComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(PatientDiagnosisReportComponent.class);

    public static final String BEAN_NAME = "patientDiagnosisReportComponent";

    /**
     * Number of trailing digits kept as the phone key, and the fewest digits a saved phone may
     * have; e.g. "+91 98765 43210" has twelve digits and keys as "9876543210".
     */
    private static final int PHONE_KEY_LENGTH = 10;

    @Resource(name = "chemistPoolVendorComponent")
    private ChemistPoolVendorComponent poolVendorComponent;

    @Resource(name = "patientDiagnosisReportRepository")
    private PatientDiagnosisReportRepository reportRepository;

    @Resource(name = "prescriptionRepository")
    private PrescriptionRepository prescriptionRepository;

    @Resource(name = "patientRepository")
    private PatientRepository patientRepository;

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "commonUtilityComponent")
    private CommonUtilityComponent commonUtilityComponent;

    @Resource(name = "diagnosisReportMapper")
    private DiagnosisReportMapper diagnosisReportMapper;

    @Resource(name = "chemistConsultationRepository")
    private ChemistConsultationRepository chemistConsultationRepository;

    @Resource(name = "chemistRepository")
    private ChemistRepository chemistRepository;

    /** Whether the {@code @_@enable.diagnostics.report.feature} property is on for the vendor. */
    public boolean isFeatureEnabled(final String vendorId) {
        // A blank vendor returns false without reading the property. Because the default is false,
        // a vendor whose property is unset keeps the feature off.
        return StringUtils.isNotBlank(vendorId)
                && commonUtilityComponent.getVendorBooleanPropertyOrDefault(
                vendorId, "@_@enable.diagnostics.report.feature", false);
    }

    /**
     * rollbackFor Exception makes the checked UserInputException from any report undo the reports
     * already saved in the same call, so a batch is stored whole or not at all.
     */
    @Transactional(rollbackFor = {Exception.class})
    public List<DiagnosisReportDetails> saveReports(final List<DiagnosisReportRequest> reports)
            throws UserInputException, ForbiddenAccessException {
        if (CollectionUtils.isEmpty(reports)) {
            throw new UserInputException("At least one report is required");
        }
        // The actor is read once and stamped as createBy on every new row in the batch.
        final String actor = getUserId();
        final List<DiagnosisReportDetails> saved = new ArrayList<>();
        for (final DiagnosisReportRequest report : reports) {
            // Results come back in request order, each mapped from the entity as saved.
            saved.add(diagnosisReportMapper.toDiagnosisReportDetails(saveReport(report, actor)));
        }
        return saved;
    }

    /**
     * Inserts or updates a single report keyed by vendor plus reportId, so the same reportId under
     * two vendors gives two separate rows.
     */
    private PatientDiagnosisReportEntity saveReport(final DiagnosisReportRequest request,
            final String actor) throws UserInputException {
        validate(request);
        final String vendorId = resolveVendorId(request);
        if (!isFeatureEnabled(vendorId)) {
            // Tell the caller exactly what to set.
            throw new UserInputException("Diagnosis reports are not enabled for vendor " + vendorId
                    + ". Set the enable.diagnostics.report.feature property to true.");
        }

        // A single timestamp serves as the creation time for a new row or the update time for an
        // existing one.
        final long now = System.currentTimeMillis();
        final PatientDiagnosisReportEntity existing =
                reportRepository.findByVendorIdAndReportId(vendorId, request.getReportId()).orElse(null);
        final PatientDiagnosisReportEntity entity;
        // A new row gets a random UUID, the creator and the creation time. An existing row keeps
        // those and only gets an update time. Resending reportId "R1" for the same vendor
        // therefore overwrites that row's name, phone and URL instead of adding a second row.
        if (existing == null) {
            entity = PatientDiagnosisReportEntity.builder()
                    .id(UUID.randomUUID().toString())
                    .vendorId(vendorId)
                    .reportId(request.getReportId())
                    .createBy(actor)
                    .creationTimeMillis(now)
                    .build();
        } else {
            entity = existing;
            entity.setUpdateTimeMillis(now);
        }

        // These fields are overwritten on both paths, and phoneKey is recomputed from the new
        // phone so it always matches it.
        entity.setName(request.getName());
        entity.setPhone(request.getPhone());
        entity.setPhoneKey(toPhoneKey(request.getPhone()));
        entity.setReportUrl(request.getReportUrl());

        return reportRepository.save(entity);
    }

    /**
     * Checks run in order and the first failure is thrown, so a request missing both reportId and
     * name reports only reportId.
     */
    private void validate(final DiagnosisReportRequest request) throws UserInputException {
        if (request == null) {
            throw new UserInputException("Report cannot be empty");
        }
        if (StringUtils.isBlank(request.getReportId())) {
            throw new UserInputException("reportId is required");
        }
        if (StringUtils.isBlank(request.getName())) {
            throw new UserInputException("name is required");
        }
        if (StringUtils.isBlank(request.getReportUrl())) {
            throw new UserInputException("reportUrl is required");
        }
        // Check the phone's shape, then require the full digit key that lookups match on.
        validatePhoneNumber(StringUtils.trimToEmpty(request.getPhone()));
        // toPhoneKey cuts longer numbers to ten digits and returns shorter ones whole, so this
        // rejects only phones with fewer than ten digits: "98765-4321" passes and "12345" fails.
        if (StringUtils.length(toPhoneKey(request.getPhone())) < PHONE_KEY_LENGTH) {
            throw new UserInputException("phone must contain at least " + PHONE_KEY_LENGTH
                    + " digits: " + request.getPhone());
        }
    }

    /**
     * Any caller other than ROOT (case-insensitive) always files under its own vendor, and the
     * vendorId in the request is ignored. ROOT must name a vendor, and any exception from the
     * cache lookup is turned into "Unknown vendorId".
     */
    private String resolveVendorId(final DiagnosisReportRequest request) throws UserInputException {
        final String callerVendorId = getVendorId();
        if (!"ROOT".equalsIgnoreCase(callerVendorId)) {
            return callerVendorId;
        }
        final String vendorId = StringUtils.trimToNull(request.getVendorId());
        if (vendorId == null) {
            throw new UserInputException("vendorId is required when filing reports as a 1Rx admin");
        }
        try {
            onerxCacheManager.getVendor(vendorId);
        } catch (Exception e) {
            throw new UserInputException("Unknown vendorId: " + vendorId);
        }
        return vendorId;
    }

    /**
     * Blank id gives an input error, an unknown prescription gives not found, and another vendor's
     * prescription is forbidden. ROOT may read any prescription.
     */
    public List<DiagnosisReportDetails> getReportsForPrescription(final String prescriptionId)
            throws UserInputException, ForbiddenAccessException {
        if (StringUtils.isBlank(prescriptionId)) {
            throw new UserInputException("Prescription id cannot be blank");
        }
        final PrescriptionEntity prescription = prescriptionRepository.findById(prescriptionId).orElse(null);
        if (prescription == null) {
            throw new ResourceNotFoundException("Prescription not found");
        }
        final String callerVendorId = getVendorId();
        if (!"ROOT".equalsIgnoreCase(callerVendorId)
                && !StringUtils.equalsIgnoreCase(callerVendorId, prescription.getVendorId())) {
            // The message is the same as for a missing prescription, so a caller from another
            // vendor gets the same text in both cases.
            throw new ForbiddenAccessException("Prescription not found");
        }
        // Reports are matched on the phone stored on the patient, not on the prescription.
        final PatientEntity patient = patientRepository.findById(prescription.getPatientId()).orElse(null);
        if (patient == null) {
            throw new ResourceNotFoundException("Patient not found");
        }
        // The prescription's vendor reference id is passed as the pharmacy order id, which serves
        // as the second key for the consultation lookup.
        return getReports(resolveReportVendorId(prescription.getVendorId(), prescription.getId(),
                prescription.getVendorPrescriptionRefrenceId()), patient.getPhone());
    }

    /**
     * For a pool vendor, reports are read from the vendor of the chemist handling the consultation
     * (looked up by prescription id first, then by order id). Falls back to the order vendor when no
     * consultation or chemist is found, or on any error.
     */
    private String resolveReportVendorId(final String orderVendorId, final String prescriptionId,
            final String pharmacyOrderId) {
        // Non-pool vendors are returned unchanged without touching the consultation or chemist
        // repositories.
        if (!poolVendorComponent.isPoolVendor(orderVendorId)) {
            return orderVendorId;
        }
        try {
            ChemistConsultationEntity consultation = null;
            if (StringUtils.isNotBlank(prescriptionId)) {
                consultation = chemistConsultationRepository.findByPrescriptionId(prescriptionId).orElse(null);
            }
            if (consultation == null && StringUtils.isNotBlank(pharmacyOrderId)) {
                consultation = chemistConsultationRepository.findById(pharmacyOrderId).orElse(null);
            }
            if (consultation == null) {
                return orderVendorId;
            }
            final ChemistEntity chemist = chemistRepository.findById(consultation.getChemistId()).orElse(null);
            // When a chemist is found, its vendor id is returned as is. If that id is blank,
            // getReports then returns an empty list.
            return chemist == null ? orderVendorId : chemist.getVendorId();
        } catch (Exception e) {
            log.error("Error while resolving chemist vendor. (rxId={}, orderId={})", prescriptionId,
                    pharmacyOrderId, e);
            return orderVendorId;
        }
    }

    /** Report URLs for a prescription's patient; empty on any error. */
    public List<String> getReportUrlsForPrescription(final String orderVendorId, final String prescriptionId,
            final String pharmacyOrderId, final String patientPhone) {
        // No access check is made here; the caller supplies the vendor and phone. Any exception
        // gives an empty list, and URLs keep the newest-first order of getReports.
        try {
            final String vendorId = resolveReportVendorId(orderVendorId, prescriptionId, pharmacyOrderId);
            return getReports(vendorId, patientPhone).stream()
                    .map(DiagnosisReportDetails::getReportUrl)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.error("Error while collecting diagnosis reports for rx {}", prescriptionId, e);
            return new ArrayList<>();
        }
    }

    public List<DiagnosisReportDetails> getReports(final String vendorId, final String phone) {
        // Normalising to the key makes "+91 98765 43210" and "9876543210" find the same rows.
        final String phoneKey = toPhoneKey(phone);
        // A blank vendor, or a phone with no digits, returns an empty list before the flag or the
        // repository is read.
        if (StringUtils.isBlank(vendorId) || StringUtils.isBlank(phoneKey)) {
            return new ArrayList<>();
        }
        // A disabled vendor gets an empty list here rather than the error that saving raises.
        if (!isFeatureEnabled(vendorId)) {
            return new ArrayList<>();
        }
        // Ordered by creation time only, so updating a report does not move it up the list.
        return reportRepository.findByVendorIdAndPhoneKeyOrderByCreationTimeMillisDesc(vendorId, phoneKey)
                .stream()
                .map(diagnosisReportMapper::toDiagnosisReportDetails)
                .collect(Collectors.toList());
    }

    /** Last 10 digits of the phone, so country-code prefixes are ignored. */
    static String toPhoneKey(final String phone) {
        // Null becomes "" and every non-digit is dropped; e.g. "+1 (555) 010-9999" gives
        // "15550109999", eleven digits, which is cut to "5550109999".
        final String digits = StringUtils.getDigits(StringUtils.trimToEmpty(phone));
        return digits.length() > PHONE_KEY_LENGTH ? digits.substring(digits.length() - PHONE_KEY_LENGTH) : digits;
    }
}
