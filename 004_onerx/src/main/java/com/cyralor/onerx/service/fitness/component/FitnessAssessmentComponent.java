package com.cyralor.onerx.service.fitness.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.entity.VideoCallAuditEntity;
import com.cyralor.onerx.service.fitness.constant.FitnessChecklist;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentItemEntity;
import com.cyralor.onerx.service.fitness.entity.FitnessDocumentEntity;
import com.cyralor.onerx.service.fitness.model.FitnessAnswer;
import com.cyralor.onerx.service.fitness.model.FitnessDocumentReview;
import com.cyralor.onerx.service.fitness.model.FitnessSubmitRequest;
import com.cyralor.onerx.service.fitness.repository.FitnessAssessmentItemRepository;
import com.cyralor.onerx.service.fitness.repository.FitnessAssessmentRepository;
import com.cyralor.onerx.service.fitness.repository.FitnessDocumentRepository;
import com.cyralor.onerx.service.repository.VideoCallAuditRepository;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads and drives a fitness assessment — saving the checklist, reviewing
 * documents, deciding the outcome, and signing. The assessment, its items and
 * its documents are three separate tables; this joins them in one place.
 *
 * <p>Approving with any outcome other than INCOMPLETE issues a certificate; a
 * FIT outcome additionally has to satisfy every gate in
 * {@link #assertFitCriteria}.
 */
@Component(FitnessAssessmentComponent.BEAN_NAME)
public class FitnessAssessmentComponent {

	private static final Logger log = LogManager.getLogger(FitnessAssessmentComponent.class);

	public static final String BEAN_NAME = "fitnessAssessmentComponent";

	/** Indian Standard Time — the clock the app reports by. */
	private static final ZoneId IST = ZoneId.of("Asia/Kolkata");

	@Resource(name = "fitnessAssessmentRepository")
	private FitnessAssessmentRepository assessmentRepository;
	@Resource(name = "fitnessAssessmentItemRepository")
	private FitnessAssessmentItemRepository itemRepository;
	@Resource(name = "fitnessDocumentRepository")
	private FitnessDocumentRepository documentRepository;
	@Resource(name = "chemistComponent")
	private ChemistComponent chemistComponent;
	@Resource(name = "chemistConsultationRepository")
	private ChemistConsultationRepository consultationRepository;
	// Finds the video call of the consultation's pharmacy order, whose room name
	// serves as the recording id.
	@Resource(name = "videoCallAuditRepository")
	private VideoCallAuditRepository videoCallAuditRepository;
	

	/** Load an assessment or fail. */
	public FitnessAssessmentEntity getRequired(final String assessmentId) throws ResourceNotFoundException {
		return assessmentRepository.findById(assessmentId)
				.orElseThrow(() -> new ResourceNotFoundException("Fitness assessment not found: " + assessmentId));
	}

	/** The checklist rows recorded so far for an assessment. */
	public List<FitnessAssessmentItemEntity> items(final String assessmentId) {
		return itemRepository.findByAssessmentIdOrderByIdAsc(assessmentId);
	}

	/** The documents uploaded for an assessment. */
	public List<FitnessDocumentEntity> documents(final String assessmentId) {
		return documentRepository.findByAssessmentIdOrderByIdAsc(assessmentId);
	}

	/**
	 * Save the checklist answers. Upserts one row per item — re-saving a form the
	 * doctor is correcting should not leave the old answers behind.
	 *
	 * <p>Remarks are required whenever a response needs attention: a finding has
	 * to be explained, and an unchecked item has to carry the reason it was not
	 * checked.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void saveAnswers(final String assessmentId, final List<FitnessAnswer> answers, final String doctorId)
			throws ResourceNotFoundException, UserInputException {
		FitnessAssessmentEntity assessment = getRequired(assessmentId);
		assertEditable(assessment);
		if (answers == null || answers.isEmpty()) {
			return;
		}

		long now = System.currentTimeMillis();
		List<FitnessAssessmentItemEntity> existing = itemRepository.findByAssessmentIdOrderByIdAsc(assessmentId);
		List<FitnessAssessmentItemEntity> toSave = new ArrayList<FitnessAssessmentItemEntity>();

		for (FitnessAnswer answer : answers) {
			if (answer == null || StringUtils.isBlank(answer.getItemCode())) {
				continue;
			}
			FitnessChecklist.Section section = FitnessChecklist.sectionOf(answer.getItemCode());
			if (section == null) {
				throw new UserInputException("Unknown checklist item: " + answer.getItemCode());
			}
			if (!FitnessChecklist.isValidResponse(section, answer.getResponse())) {
				throw new UserInputException("Invalid response '" + answer.getResponse() + "' for " + answer.getItemCode());
			}
			if (FitnessChecklist.needsAttention(answer.getResponse()) && StringUtils.isBlank(answer.getRemarks())) {
				throw new UserInputException(
						"Remarks are required for " + answer.getItemCode() + " (" + answer.getResponse() + ")");
			}

			FitnessAssessmentItemEntity row = existing.stream()
					.filter(e -> e.getItemCode().equals(answer.getItemCode()))
					.findFirst()
					.orElseGet(() -> FitnessAssessmentItemEntity.builder().assessmentId(assessmentId)
							.itemCode(answer.getItemCode()).createTimeMillis(now).build());
			row.setSectionCode(section.getCode());
			row.setResponse(answer.getResponse());
			row.setRemarks(StringUtils.trimToNull(answer.getRemarks()));
			toSave.add(row);
		}

		itemRepository.saveAll(toSave);
		touch(assessment, doctorId, now);
	}

	/**
	 * Accept or reject a single document. A rejection has to carry a reason.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void reviewDocument(final String assessmentId, final FitnessDocumentReview review, final String doctorId)
			throws ResourceNotFoundException, UserInputException {
		FitnessAssessmentEntity assessment = getRequired(assessmentId);
		assertEditable(assessment);
		if (review == null || review.getDocumentId() == null) {
			throw new UserInputException("Document id is required");
		}
		String verdict = StringUtils.trimToEmpty(review.getReviewStatus()).toUpperCase(Locale.ROOT);
		if (!"ACCEPTED".equals(verdict) && !"REJECTED".equals(verdict)) {
			throw new UserInputException("Review must be ACCEPTED or REJECTED");
		}
		if ("REJECTED".equals(verdict) && StringUtils.isBlank(review.getReviewRemark())) {
			throw new UserInputException("A rejected document needs a reason");
		}

		FitnessDocumentEntity doc = documentRepository.findById(review.getDocumentId())
				.orElseThrow(() -> new ResourceNotFoundException("Document not found"));
		// Documents are looked up by id alone, so prove the one being reviewed
		// belongs to this assessment rather than trusting the request.
		if (!assessmentId.equals(doc.getAssessmentId())) {
			throw new UserInputException("Document does not belong to this assessment");
		}

		long now = System.currentTimeMillis();
		doc.setReviewStatus(verdict);
		doc.setReviewRemark(StringUtils.trimToNull(review.getReviewRemark()));
		doc.setReviewedBy(doctorId);
		doc.setReviewedTimeMillis(now);
		documentRepository.save(doc);
		touch(assessment, doctorId, now);
	}

	/**
	 * Record the decision, store the doctor's details, issue the certificate
	 * unless the outcome is INCOMPLETE, and close the assessment.
	 */
	@Transactional(rollbackFor = Exception.class)
	public FitnessAssessmentEntity submit(final String assessmentId, final FitnessSubmitRequest req,
			final String doctorId) throws ResourceNotFoundException, UserInputException {
		FitnessAssessmentEntity assessment = getRequired(assessmentId);
		assertEditable(assessment);

		String outcome = StringUtils.trimToEmpty(req.getOutcome()).toUpperCase(Locale.ROOT);
		if (!isKnownOutcome(outcome)) {
			throw new UserInputException("Unknown outcome: " + req.getOutcome());
		}
		if (StringUtils.isBlank(req.getDecisionBasis())) {
			throw new UserInputException("The basis for the decision must be recorded");
		}
		if (!req.isDoctorAttested()) {
			throw new UserInputException("The doctor's attestation is required");
		}

		long now = System.currentTimeMillis();

		assessment.setOutcome(outcome);
		assessment.setDecisionBasis(StringUtils.trimToNull(req.getDecisionBasis()));
		assessment.setClinicalConcern(StringUtils.trimToNull(req.getClinicalConcern()));
		assessment.setTestsAdvised(StringUtils.trimToNull(req.getTestsAdvised()));
		assessment.setReferral(StringUtils.trimToNull(req.getReferral()));
		assessment.setRestriction(StringUtils.trimToNull(req.getRestriction()));
		assessment.setReassessmentDueMillis(req.getReassessmentDueMillis());
		assessment.setReconsiderationCondition(StringUtils.trimToNull(req.getReconsiderationCondition()));
		assessment.setVaccinationStatus(StringUtils.trimToNull(req.getVaccinationStatus()));
		assessment.setVaccinationDateMillis(req.getVaccinationDateMillis());
		assessment.setIdentityConfirmed(req.isIdentityConfirmed());
		assessment.setVideoAdequate(req.isVideoAdequate());
		assessment.setDoctorAttested(true);
		assessment.setDoctorId(doctorId);

		// Fill in the recording id from the consultation's video call when it is not set yet.
		if (StringUtils.isBlank(assessment.getVideoRecordId())) {
			assessment.setVideoRecordId(resolveRecordingId(assessment));
		}

		// A clean bill of health is the one decision that certifies a person as fit — gate it hard.
		if ("FIT".equals(outcome)) {
			assertFitCriteria(assessment);
		}

		// Every outcome except INCOMPLETE issues a certificate. INCOMPLETE is closed
		// with nothing issued.
		boolean issue = !"INCOMPLETE".equals(outcome);
		if (issue) {
			issueCertificate(assessment, req, now);
		}

		assessment.setStatus("APPROVED");
		assessment.setApprovedTimeMillis(now);
		assessment.setUpdateBy(doctorId);
		assessment.setUpdateTimeMillis(now);
		assessmentRepository.save(assessment);

		log.info("Fitness assessment {} approved with outcome {} by doctor {}{}", assessmentId, outcome, doctorId,
				assessment.getCertificateNo() == null ? "" : " — certificate " + assessment.getCertificateNo());
		return assessment;
	}

	/**
	 * Correct a completed assessment's outcome to Fit — for a fit employee who
	 * was marked otherwise by mistake. The restriction and the reassessment date
	 * are cleared; the rest of the record stands untouched.
	 */
	@Transactional(rollbackFor = Exception.class)
	public FitnessAssessmentEntity markFit(final String assessmentId, final String actor)
			throws ResourceNotFoundException, UserInputException {
		FitnessAssessmentEntity assessment = getRequired(assessmentId);

		if (!"APPROVED".equals(assessment.getStatus())) {
			throw new UserInputException(
					"Only a completed assessment can be corrected. This one is " + assessment.getStatus());
		}
		if ("FIT".equals(assessment.getOutcome())) {
			throw new UserInputException("This assessment is already recorded as Fit");
		}
		if ("INCOMPLETE".equals(assessment.getOutcome())) {
			throw new UserInputException(
					"An incomplete assessment has no finding to correct — the consultation needs to be repeated");
		}

		assertFitCriteria(assessment);

		String previous = assessment.getOutcome();
		assessment.setOutcome("FIT");
		// A temporary restriction belongs to the condition that has been resolved.
		assessment.setRestriction(null);
		assessment.setReassessmentDueMillis(null);
		assessment.setUpdateBy(actor);
		assessment.setUpdateTimeMillis(System.currentTimeMillis());
		assessmentRepository.save(assessment);

		log.warn("Fitness assessment {} corrected from {} to FIT by {} — certificate {} now reads as fit",
				assessmentId, previous, actor, assessment.getCertificateNo());
		return assessment;
	}

	/**
	 * Close a request without certifying anything.
	 *
	 * <p>Records the request as cancelled with outcome INCOMPLETE and keeps the
	 * reason on the record. Outcomes that produce a document are reached only
	 * through {@link #submit}.
	 */
	@Transactional(rollbackFor = Exception.class)
	public FitnessAssessmentEntity cancel(final String assessmentId, final String reason, final String doctorId)
			throws ResourceNotFoundException, UserInputException {
		FitnessAssessmentEntity assessment = getRequired(assessmentId);
		assertEditable(assessment);
		if (StringUtils.isBlank(reason)) {
			throw new UserInputException("A reason is required to cancel this request");
		}

		long now = System.currentTimeMillis();
		assessment.setStatus("CANCELLED");
		assessment.setOutcome("INCOMPLETE");
		assessment.setDecisionBasis(StringUtils.trimToNull(reason));
		assessment.setDoctorId(doctorId);
		assessment.setUpdateBy(doctorId);
		assessment.setUpdateTimeMillis(now);
		assessmentRepository.save(assessment);

		log.info("Fitness assessment {} cancelled by doctor {}: {}", assessmentId, doctorId, reason);
		return assessment;
	}

	// ---------------------------------------------------------------------
	// Validation & certificate numbering
	// ---------------------------------------------------------------------

	/** A FIT certificate needs consent, a confirmed identity, an adequate exam, a full clean checklist and every document reviewed. */
	private void assertFitCriteria(final FitnessAssessmentEntity assessment) throws UserInputException {
		if (!assessment.isConsentConsultation() || !assessment.isConsentRecording()) {
			throw new UserInputException("Consent was not recorded for this assessment");
		}
		if (!assessment.isIdentityConfirmed()) {
			throw new UserInputException("Identity must be confirmed before a certificate can be issued");
		}
		if (!assessment.isVideoAdequate()) {
			throw new UserInputException("Video quality was not adequate for the required examination — defer instead");
		}

		List<FitnessAssessmentItemEntity> answered = items(assessment.getId());
		if (answered.size() < FitnessChecklist.totalItems()) {
			throw new UserInputException("Every checklist item must be answered before a certificate can be issued ("
					+ answered.size() + " of " + FitnessChecklist.totalItems() + ")");
		}
		// Any item that needs attention blocks the certificate.
		Optional<FitnessAssessmentItemEntity> unresolved = answered.stream()
				.filter(i -> FitnessChecklist.needsAttention(i.getResponse())).findFirst();
		if (unresolved.isPresent()) {
			throw new UserInputException(
					"Unresolved finding on " + unresolved.get().getItemCode()
							+ " — a certificate cannot be issued while an item is abnormal or could not be assessed");
		}

		boolean unreviewed = documents(assessment.getId()).stream()
				.anyMatch(d -> "PENDING".equals(d.getReviewStatus()));
		if (unreviewed) {
			throw new UserInputException("Every uploaded document must be reviewed before issuing");
		}
	}

	/**
	 * Work out the validity period from the chemist's setting (12 months when not
	 * set), stamp a certificate number and store the doctor's details.
	 */
	private void issueCertificate(final FitnessAssessmentEntity assessment, final FitnessSubmitRequest req, final long now)
			throws UserInputException {
		if (StringUtils.isBlank(req.getDoctorSignatureUrl())) {
			throw new UserInputException("A certificate cannot be issued without the doctor's signature on file");
		}

		ChemistEntity chemist = chemistComponent.getRequired(assessment.getChemistId());
		int validityMonths = chemist.getFitnessCertificateValidityMonths() != null
				&& chemist.getFitnessCertificateValidityMonths() > 0
						? chemist.getFitnessCertificateValidityMonths()
						: 12;

		ZonedDateTime from = Instant.ofEpochMilli(now).atZone(IST);
		long validTo = from.plusMonths(validityMonths).toInstant().toEpochMilli();

		assessment.setCertificateNo(nextCertificateNo());
		assessment.setCertificateIssuedMillis(now);
		assessment.setCertificateValidFromMillis(now);
		assessment.setCertificateValidToMillis(validTo);
		assessment.setDoctorName(StringUtils.trimToNull(req.getDoctorName()));
		assessment.setDoctorQualification(StringUtils.trimToNull(req.getDoctorQualification()));
		assessment.setDoctorRegistrationNo(StringUtils.trimToNull(req.getDoctorRegistrationNo()));
		assessment.setDoctorCouncil(StringUtils.trimToNull(req.getDoctorCouncil()));
		assessment.setDoctorAddress(StringUtils.trimToNull(req.getDoctorAddress()));
		assessment.setDoctorSignatureUrl(req.getDoctorSignatureUrl());
	}

	/** CERT-FH-XXXXXX with six random characters, leaving out look-alikes such as I, O, 0 and 1. */
	private String nextCertificateNo() {
		return "CERT-FH-"
				+ RandomStringUtils.random(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
	}

	/** A finished assessment no longer accepts edits. */
	private void assertEditable(final FitnessAssessmentEntity assessment) throws UserInputException {
		if ("APPROVED".equals(assessment.getStatus())) {
			throw new UserInputException(
					"This fitness request is approved and can no longer be modified. A re-clear is raised as a new request.");
		}
		if ("CANCELLED".equals(assessment.getStatus())) {
			throw new UserInputException(
					"This fitness request was cancelled and can no longer be modified. The employee needs to scan again to raise a new one.");
		}
	}

	/** Stamp the doctor and clock on every change so a draft always shows its author. */
	private void touch(final FitnessAssessmentEntity assessment, final String doctorId, final long now) {
		assessment.setDoctorId(doctorId);
		assessment.setUpdateBy(doctorId);
		assessment.setUpdateTimeMillis(now);
		assessmentRepository.save(assessment);
	}

	/** Whether a string is one of the five outcomes. */
	private static boolean isKnownOutcome(final String outcome) {
		return "FIT".equals(outcome)
				|| "DEFERRED".equals(outcome)
				|| "TEMPORARILY_UNFIT".equals(outcome)
				|| "NOT_FIT".equals(outcome)
				|| "INCOMPLETE".equals(outcome);
	}

	/**
	 * The video recording for this assessment's consultation.
	 *
	 * <p>{@link VideoCallAuditEntity} is keyed on the pharmacy order, while
	 * {@link FitnessAssessmentEntity} carries a chemist consultation, so the two
	 * have to be joined through the consultation's order id first. The room name
	 * of the call is used as the recording id.
	 */
	private String resolveRecordingId(final FitnessAssessmentEntity assessment) {
		try {
			ChemistConsultationEntity consultation = consultationRepository
					.findById(assessment.getConsultationId()).orElse(null);
			if (consultation == null || StringUtils.isBlank(consultation.getPharmacyOrderId())) {
				return null;
			}
			return videoCallAuditRepository.findByPharmacyOrderId(consultation.getPharmacyOrderId())
					.map(audit -> audit.getRoomName()).orElse(null);
		} catch (RuntimeException e) {
			log.warn("Could not resolve the recording id for assessment {}", assessment.getId(), e);
			return null;
		}
	}

}
