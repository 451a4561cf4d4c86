/*
 * Handles a fitness request from a chemist site in one transaction. It resolves the chemist from
 * the OTP or QR session, requires it to be active and on the FITNESS flow, then checks consent,
 * name and age and provisions fitness pricing. Next it pre-fills from the roster, settles the work
 * state and creates a video consultation through the chemist consultation component. Last, it
 * saves a DRAFT assessment linked to that consultation, plus any attached documents marked
 * PENDING. It returns the assessment id, the consultation id and the video URL.
 */
package com.cyralor.onerx.service.fitness.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.component.ChemistConsultationComponent;
import com.cyralor.onerx.service.chemist.component.ChemistOtpComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.model.ConsultationCreateRequest;
import com.cyralor.onerx.service.chemist.model.ConsultationDetails;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationTypeRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistSpecializationRepository;
import com.cyralor.onerx.service.constant.IndianStateEnum;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.fitness.entity.FitnessDocumentEntity;
import com.cyralor.onerx.service.fitness.model.FitnessDocumentLink;
import com.cyralor.onerx.service.fitness.model.FitnessPrefillResponse;
import com.cyralor.onerx.service.fitness.model.FitnessRequestCreate;
import com.cyralor.onerx.service.fitness.model.FitnessRequestCreated;
import com.cyralor.onerx.service.fitness.repository.FitnessAssessmentRepository;
import com.cyralor.onerx.service.fitness.repository.FitnessDocumentRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Creates a fitness request at the chemist site: a video consultation plus a
 * draft fitness assessment linked to it.
 *
 * <p>Reuses the video consultation plumbing through
 * {@link ChemistConsultationComponent#createConsultation}, which returns the
 * video consultation URL.
 */
@Component(FitnessRequestComponent.BEAN_NAME)
public class FitnessRequestComponent {

    private static final Logger log = LogManager.getLogger(FitnessRequestComponent.class);

    public static final String BEAN_NAME = "fitnessRequestComponent";

    @Resource(name = "chemistConsultationComponent")
    private ChemistConsultationComponent consultationComponent;

    @Resource(name = "chemistComponent")
    private ChemistComponent chemistComponent;

    @Resource(name = "chemistOtpComponent")
    private ChemistOtpComponent otpComponent;

    @Resource(name = "chemistSpecializationRepository")
    private ChemistSpecializationRepository specializationRepository;

    @Resource(name = "chemistConsultationTypeRepository")
    private ChemistConsultationTypeRepository consultationTypeRepository;

    @Resource(name = "fitnessAssessmentRepository")
    private FitnessAssessmentRepository assessmentRepository;

    @Resource(name = "fitnessDocumentRepository")
    private FitnessDocumentRepository documentRepository;

    @Resource(name = "fitnessRosterComponent")
    private FitnessRosterComponent rosterComponent;

    /**
     * With rollbackFor Exception, a checked UserInputException thrown late, such as missing master
     * data, still rolls back the writes made in this transaction, including pricing provisioning
     * when that joins it.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public FitnessRequestCreated createRequest(final FitnessRequestCreate req, final String scanToken)
            throws UserInputException, SystemException, ForbiddenAccessException {

        // The chemist is resolved before any field checks, so a request without a valid session
        // fails before its contents are examined.
        ChemistEntity chemist = resolveFitnessChemist(req);

        // Both consents must be true. The assessment then stores them as true, with the current
        // time as the consent time.
        if (!req.isConsentConsultation() || !req.isConsentRecording()) {
            throw new UserInputException(
                    "Consent for the consultation and for recording is required before an assessment can begin.");
        }
        if (StringUtils.isBlank(req.getEmployeeName())) {
            throw new UserInputException("Employee name is required");
        }
        if (req.getAge() == null) {
            throw new UserInputException("Age is required");
        }
        // The bounds are inclusive: 18 and 99 pass, while 17 and 100 are rejected.
        if (req.getAge() < 18 || req.getAge() > 99) {
            throw new UserInputException("Age must be between 18 and 99 years");
        }

        // Make sure the chemist has fitness pricing provisioned.
        chemistComponent.provisionFitnessPricing(chemist, "fitness-auto", System.currentTimeMillis());

        // Pre-fill from the roster where this mobile is declared.
        FitnessPrefillResponse prefill = rosterComponent.prefillFor(chemist, req.getMobile());

        // The work state comes from the roster when it is known there,
        // otherwise from the request.
        IndianStateEnum workState = StringUtils.isNotBlank(prefill.getWorkState())
                ? IndianStateEnum.fromValue(prefill.getWorkState())
                : IndianStateEnum.fromValue(req.getWorkState());
        // A non-blank roster state always takes precedence. If that value does not map to an enum
        // constant, the request's state is not tried and this error is raised.
        if (workState == null) {
            throw new UserInputException("Please select the state you work in.");
        }

        // Create the video consultation; otpToken/qrToken are forwarded with it.
        ConsultationCreateRequest consultReq = new ConsultationCreateRequest();
        consultReq.setQrToken(req.getQrToken());
        consultReq.setOtpToken(req.getOtpToken());
        consultReq.setPatientName(req.getEmployeeName());
        consultReq.setPatientAge(req.getAge());
        consultReq.setPatientGender(req.getGender());
        consultReq.setPatientMobile(req.getMobile());
        // The specialization and consultation type ids come from master data here. A missing row
        // throws before the consultation is created.
        consultReq.setSpecializationId(fitnessSpecializationId());
        consultReq.setConsultationTypeId(fitnessConsultationTypeId());
        consultReq.setUploadSessionId(req.getUploadSessionId());
        // Only non-blank document URLs are forwarded to the consultation. The full link objects
        // are kept for saveDocuments.
        consultReq.setDocumentLinks(urlsOf(req.getDocumentLinks()));
        // The consultation gets the enum constant name, while the assessment below stores the
        // display name of the same state.
        consultReq.setWorkState(workState.name());

        ConsultationDetails consultation =
                consultationComponent.createConsultation(consultReq, scanToken);

        // Create the assessment in DRAFT, linked to that consultation.
        long now = System.currentTimeMillis();
        // The consultation is created first so its id can be stored on the assessment. The
        // assessment id is a fresh random UUID.
        String assessmentId = UUID.randomUUID().toString();
        FitnessAssessmentEntity assessment = FitnessAssessmentEntity.builder()
                .id(assessmentId)
                .chemistId(chemist.getId())
                .consultationId(consultation.getId())
                .originalAssessmentId(StringUtils.trimToNull(req.getOriginalAssessmentId()))
                .employeeName(req.getEmployeeName())
                .employeeCode(StringUtils.trimToNull(req.getEmployeeCode()))
                .employeeMobile(req.getMobile())
                .employeeGender(req.getGender())
                .employeeAge(req.getAge())
                .dutyType(req.getDutyType())
                .employerName(FitnessRosterComponent.resolveEmployerName(chemist))
                .siteName(chemist.getName())
                .workState(workState.getDisplayName())
                .prefilledFromRoster(prefill.isMatched())
                .consentConsultation(true)
                .consentRecording(true)
                .consentTimeMillis(now)
                .status("DRAFT")
                .createBy(req.getMobile())
                .createTimeMillis(now)
                .build();
        // The assessment is saved before its documents, which carry its id.
        assessmentRepository.save(assessment);

        saveDocuments(assessmentId, req.getDocumentLinks(), now);
        log.info("Fitness request created \u2014 assessment={} consultation={} chemist={}",
                assessmentId, consultation.getId(), chemist.getId());
        return FitnessRequestCreated.builder()
                .assessmentId(assessmentId)
                .consultationId(consultation.getId())
                .videoConsultationUrl(consultation.getVideoConsultationUrl())
                .build();
    }

    /**
     * Resolves the chemist from the OTP/QR session, then checks that it is
     * active and runs the {@code FITNESS} flow.
     */
    private ChemistEntity resolveFitnessChemist(final FitnessRequestCreate req)
            throws UserInputException {
        String chemistId =
                otpComponent.getSessionChemistId(req.getOtpToken(), req.getQrToken(), req.getMobile());
        ChemistEntity chemist = chemistComponent.getRequired(chemistId);
        if (!"ACTIVE".equals(chemist.getStatus())) {
            throw new UserInputException("Chemist is not active");
        }
        if (!"FITNESS".equals(chemist.getConsultationFlow())) {
            throw new UserInputException("This site does not run the medical fitness flow");
        }
        return chemist;
    }

    /**
     * Stores each attached link as a document row awaiting review, all stamped with the same
     * creation time as the assessment.
     */
    private void saveDocuments(final String assessmentId, final List<FitnessDocumentLink> links,
                               final long now) {
        if (links == null || links.isEmpty()) {
            return;
        }
        List<FitnessDocumentEntity> rows = new ArrayList<>();
        for (FitnessDocumentLink link : links) {
            // Null links and links with blank URLs are skipped, matching the filter in urlsOf. If
            // every link is skipped, saveAll receives an empty list.
            if (link == null || StringUtils.isBlank(link.getUrl())) {
                continue;
            }
            rows.add(FitnessDocumentEntity.builder()
                    .assessmentId(assessmentId)
                    .docType(normalizeDocType(link.getDocType()))
                    .fileName(StringUtils.trimToNull(link.getName()))
                    .fileUrl(link.getUrl())
                    .reviewStatus("PENDING")
                    .createTimeMillis(now)
                    .build());
        }
        documentRepository.saveAll(rows);
    }

    /**
     * Accepts three known types case-insensitively and returns them upper-cased; for example, "
     * id_proof " becomes "ID_PROOF", while null or "PHOTO" becomes "OTHER".
     */
    private static String normalizeDocType(final String docType) {
        String t = StringUtils.trimToEmpty(docType);
        if ("VACCINATION_PROOF".equalsIgnoreCase(t) || "ID_PROOF".equalsIgnoreCase(t)
                || "TEST_REPORT".equalsIgnoreCase(t)) {
            return t.toUpperCase();
        }
        return "OTHER";
    }

    private static List<String> urlsOf(final List<FitnessDocumentLink> links) {
        // A null list stays null and is passed on as-is to the consultation request. A list whose
        // entries are all blank yields an empty list.
        if (links == null) {
            return null;
        }
        return links.stream()
                .filter(l -> l != null && StringUtils.isNotBlank(l.getUrl()))
                .map(FitnessDocumentLink::getUrl)
                .collect(Collectors.toList());
    }

    /**
     * The fitness specialization is looked up by its exact name. When that row is absent, the
     * request fails as an input error and the transaction rolls back.
     */
    private Integer fitnessSpecializationId() throws UserInputException {
        return specializationRepository.findByName("Medical Fitness")
                .orElseThrow(() -> new UserInputException(
                        "Fitness specialization master data is missing \u2014 run the programme migration"))
                .getId();
    }

    /**
     * Fitness consultations use the consultation type with code PRE_ORDER_VC. If it is missing,
     * the request fails the same way as for the specialization.
     */
    private Integer fitnessConsultationTypeId() throws UserInputException {
        // Reuses the existing video consultation type.
        return consultationTypeRepository.findByCode("PRE_ORDER_VC")
                .orElseThrow(() -> new UserInputException(
                        "Video consultation type master data is missing for the fitness flow"))
                .getId();
    }
}
