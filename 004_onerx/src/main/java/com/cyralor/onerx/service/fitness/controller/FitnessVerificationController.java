package com.cyralor.onerx.service.fitness.controller;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.fitness.component.FitnessDocumentComponent;
import com.cyralor.onerx.service.fitness.constant.FitnessConstants;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.fitness.repository.FitnessAssessmentRepository;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.servlet.ModelAndView;

/**
 * Public verification of a fitness certificate by its number.
 *
 * <p>The page shows a masked employee name, the employee code, employer, site,
 * examiner, dates and the result.
 */
@Controller
public class FitnessVerificationController {

	private static final Logger log = LogManager.getLogger(FitnessVerificationController.class);

	private static final ZoneId IST = ZoneId.of("Asia/Kolkata");

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)
			.withZone(IST);

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH)
			.withZone(IST);

	@Resource(name = "fitnessAssessmentRepository")
	private FitnessAssessmentRepository assessmentRepository;

	@Resource(name = "fitnessDocumentComponent")
	private FitnessDocumentComponent documentComponent;

	@GetMapping(value = "/app/fitness/verify/{certificateNo}")
	public ModelAndView verify(@PathVariable("certificateNo") final String certificateNo) {

		final ModelAndView mav = new ModelAndView("fitness/fitness-verify");

		final Optional<FitnessAssessmentEntity> found = assessmentRepository
				.findByCertificateNo(StringUtils.trimToEmpty(certificateNo));

		mav.addObject("certificateNo", certificateNo);

		if (!found.isPresent()) {
			mav.addObject("valid", false);
			mav.addObject("reason", "No certificate exists with this number.");
			return mav;
		}

		final FitnessAssessmentEntity assessment = found.get();
		final long now = System.currentTimeMillis();
		final boolean expired = assessment.getCertificateValidToMillis() != null
				&& assessment.getCertificateValidToMillis() < now;
		final boolean fit = FitnessConstants.OUTCOME_FIT.equals(assessment.getOutcome());

		mav.addObject("valid", fit && !expired);
		mav.addObject("expired", expired);

		// When invalid, give the reason: expiry first, otherwise the outcome.
		mav.addObject("fit", fit);
		if (expired) {
			mav.addObject("reason", "This certificate has expired and is no longer valid.");
		} else if (!fit) {
			mav.addObject("reason", outcomeReason(assessment.getOutcome()));
		}

		// Only a masked name is shown on this public page.
		mav.addObject("employeeName", maskName(assessment.getEmployeeName()));
		mav.addObject("employeeCode", assessment.getEmployeeCode());

		mav.addObject("employerName", assessment.getEmployerName());
		mav.addObject("siteName", assessment.getSiteName());

		mav.addObject("doctorName", assessment.getDoctorDisplayName());
		mav.addObject("doctorRegistrationNo", assessment.getDoctorRegistrationNo());

		mav.addObject("examinedOn", assessment.getCertificateIssuedMillis() == null ? null
				: DATE.format(Instant.ofEpochMilli(assessment.getCertificateIssuedMillis())));
		mav.addObject("validUntil", assessment.getCertificateValidToMillis() == null ? null
				: DATE.format(Instant.ofEpochMilli(assessment.getCertificateValidToMillis())));

		// Time of this check, shown on the page.
		mav.addObject("checkedAt", DATE_TIME.format(Instant.ofEpochMilli(now)) + " IST");

		// Lets the page link to the document.
		mav.addObject("assessmentId", assessment.getId());

		return mav;
	}

	/**
	 * Streams the document of an assessment, looked up by its id. Only the document
	 * of a fit assessment is served; any other outcome answers 404, the same as an
	 * unknown id.
	 */
	@GetMapping(value = "/app/fitness/verify/doc/{assessmentId}")
	public ResponseEntity<byte[]> advicePdf(@PathVariable("assessmentId") final String assessmentId) {

		final Optional<FitnessAssessmentEntity> found = assessmentRepository.findById(assessmentId);

		if (!found.isPresent() || !FitnessConstants.OUTCOME_FIT.equals(found.get().getOutcome())) {
			return ResponseEntity.notFound().build();
		}

		return renderOrError(found.get());
	}

	/**
	 * Streams the certificate PDF for a certificate number. Only a fit certificate
	 * is served; any other outcome answers 404, the same as an unknown number.
	 */
	@GetMapping(value = "/app/fitness/verify/{certificateNo}/pdf")
	public ResponseEntity<byte[]> certificatePdf(@PathVariable("certificateNo") final String certificateNo) {

		final Optional<FitnessAssessmentEntity> found = assessmentRepository
				.findByCertificateNo(StringUtils.trimToEmpty(certificateNo));

		if (!found.isPresent() || !FitnessConstants.OUTCOME_FIT.equals(found.get().getOutcome())) {
			return ResponseEntity.notFound().build();
		}

		return renderOrError(found.get());
	}

	/**
	 * Renders the document and maps a failure onto a response: 404 when no document
	 * is available, 500 for any other fault.
	 */
	private ResponseEntity<byte[]> renderOrError(final FitnessAssessmentEntity assessment) {

		final byte[] pdf;

		try {
			pdf = documentComponent.render(assessment.getId());
		} catch (final UserInputException e) {
			log.info("No fitness document available for {}: {}", assessment.getId(), e.getMessage());
			return ResponseEntity.notFound().build();
		} catch (final SystemException | RuntimeException e) {
			log.error("Failed to render the fitness document for {}", assessment.getId(), e);
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
		}

		final HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_PDF);
		headers.set(HttpHeaders.CONTENT_DISPOSITION,
				"inline; filename=\"" + documentComponent.fileNameFor(assessment) + "\"");

		return new ResponseEntity<>(pdf, headers, HttpStatus.OK);
	}

	// Keeps everything up to the first letter after the first space, then "···".
	private static String maskName(final String name) {

		final String trimmed = StringUtils.trimToEmpty(name);
		final int space = trimmed.indexOf(' ');

		if (space > 0 && space + 1 < trimmed.length()) {
			return trimmed.substring(0, space + 2) + "···";
		}

		return trimmed;
	}

	private static String outcomeReason(final String outcome) {

		if (FitnessConstants.OUTCOME_DEFERRED.equals(outcome)) {
			return "This certificate records a deferred decision — the holder is not cleared for food-handling duties on it.";
		} else if (FitnessConstants.OUTCOME_TEMPORARILY_UNFIT.equals(outcome)) {
			return "This certificate records a temporarily unfit finding — the holder is not cleared for food-handling duties on it.";
		} else if (FitnessConstants.OUTCOME_NOT_FIT.equals(outcome)) {
			return "This certificate records an unfit finding — the holder is not cleared for food-handling duties.";
		}

		return "This certificate does not clear the holder for food-handling duties.";
	}

}
