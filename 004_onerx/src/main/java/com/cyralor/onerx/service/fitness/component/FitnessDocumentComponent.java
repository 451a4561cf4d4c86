/*
 * Turns an approved fitness assessment into certificate PDF bytes. render loads the assessment
 * through FitnessAssessmentComponent.getRequired, refuses anything not APPROVED or with outcome
 * INCOMPLETE, then hands a template name and a context map to DocumentPdfComponent. The context is
 * built in two layers: baseContext puts the whole entity and the signing times in the map, and
 * certificateContext adds the issue and validity dates plus fixed English labels for duty, outcome
 * and restriction. All dates are formatted in IST with English month names. hasDocument and
 * fileNameFor let callers check availability and name the download without rendering.
 */
package com.cyralor.onerx.service.fitness.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.component.DocumentPdfComponent;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Produces the employee's fitness certificate.
 *
 * <p>The PDF is rendered by the server through {@link DocumentPdfComponent}
 * from the completed assessment.
 */
@Component(FitnessDocumentComponent.BEAN_NAME)
public class FitnessDocumentComponent {

	private static final Logger log = LogManager.getLogger(FitnessDocumentComponent.class);

	public static final String BEAN_NAME = "fitnessDocumentComponent";

	private static final String CERTIFICATE_TEMPLATE = "fitness/fitness-certificate-pdf";
	/** Indian Standard Time — the clock the app reports by. */
	private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
	/**
	 * Locale.ENGLISH fixes month names whatever the server locale; withZone is what lets these
	 * format a bare Instant, which carries no zone and would otherwise fail on the date fields.
	 */
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("d MMMM yyyy · HH:mm", Locale.ENGLISH)
			.withZone(IST);
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)
			.withZone(IST);
	private static final DateTimeFormatter YEAR = DateTimeFormatter.ofPattern("yyyy", Locale.ENGLISH).withZone(IST);

	@Resource(name = "fitnessAssessmentComponent")
	private FitnessAssessmentComponent assessmentComponent;
	@Resource(name = "documentPdfComponent")
	private DocumentPdfComponent pdfComponent;

	/** A document exists once the case is closed with something issued — an Incomplete one has nothing behind it. */
	public boolean hasDocument(final FitnessAssessmentEntity assessment) {
		// These are the same two conditions render checks, so true here means render will not
		// refuse the assessment for its status or outcome.
		return "APPROVED".equals(assessment.getStatus())
				&& !"INCOMPLETE".equals(assessment.getOutcome());
	}

	/** Human-readable file name — the certificate's own number when there is one, else the assessment id. */
	public String fileNameFor(final FitnessAssessmentEntity assessment) {
		// A number is stamped only when submit issued a certificate; otherwise the name falls back
		// to the assessment id.
		if (StringUtils.isNotBlank(assessment.getCertificateNo())) {
			return "fitness-certificate-" + assessment.getCertificateNo() + ".pdf";
		}
		return "fitness-assessment-" + assessment.getId() + ".pdf";
	}

	/** Render the certificate PDF for a finished assessment; fails if rendering produces nothing. */
	public byte[] render(final String assessmentId) throws ResourceNotFoundException, UserInputException, SystemException {
		FitnessAssessmentEntity assessment = assessmentComponent.getRequired(assessmentId);
		if (!"APPROVED".equals(assessment.getStatus())) {
			throw new UserInputException("This assessment has not been completed yet");
		}
		if ("INCOMPLETE".equals(assessment.getOutcome())) {
			throw new UserInputException(
					"An incomplete assessment produces no document — the consultation needs to be repeated");
		}
		// A null result from toPdf is surfaced as a SystemException instead of returning empty
		// bytes to the caller.
		byte[] pdf = pdfComponent.toPdf(CERTIFICATE_TEMPLATE, certificateContext(assessment));
		if (pdf == null) {
			throw new SystemException("Could not render the fitness document");
		}
		return pdf;
	}

	// ---------------------------------------------------------------------
	// Certificate
	// ---------------------------------------------------------------------

	private Map<String, Object> certificateContext(final FitnessAssessmentEntity assessment) {
		Map<String, Object> ctx = baseContext(assessment);

		// When no issue time was stamped, the creation time stands in, so the examined-on fields
		// and the year are still filled.
		long issued = assessment.getCertificateIssuedMillis() == null ? assessment.getCreateTimeMillis()
				: assessment.getCertificateIssuedMillis();
		ctx.put("examinedOn", DATE_TIME.format(Instant.ofEpochMilli(issued)));
		ctx.put("examinedOnDate", DATE.format(Instant.ofEpochMilli(issued)));
		ctx.put("certificateYear", YEAR.format(Instant.ofEpochMilli(issued)));
		// A missing validity end shows as a dash rather than an empty field.
		ctx.put("validUntil", assessment.getCertificateValidToMillis() == null ? "—"
				: DATE.format(Instant.ofEpochMilli(assessment.getCertificateValidToMillis())));

		ctx.put("dutyLabel", dutyLabel(assessment.getDutyType()));
		ctx.put("fit", "FIT".equals(assessment.getOutcome()));
		ctx.put("outcomeLabel", outcomeLabel(assessment.getOutcome()));
		ctx.put("restrictionLabel", restrictionLabel(assessment.getRestriction()));
		// Unlike validUntil, a missing reassessment date is put as null, not a dash.
		ctx.put("reassessBy", assessment.getReassessmentDueMillis() == null ? null
				: DATE.format(Instant.ofEpochMilli(assessment.getReassessmentDueMillis())));
		return ctx;
	}

	/** Context shared by every document built from this service. */
	private Map<String, Object> baseContext(final FitnessAssessmentEntity assessment) {
		Map<String, Object> ctx = new HashMap<String, Object>();
		// The whole entity goes in under "a", so the template reads any field directly.
		ctx.put("a", assessment);
		// When the doctor signed, in IST.
		ctx.put("signedOn", assessment.getApprovedTimeMillis() == null ? "—"
				: DATE_TIME.format(Instant.ofEpochMilli(assessment.getApprovedTimeMillis())) + " IST");
		ctx.put("signedOnDate", assessment.getApprovedTimeMillis() == null ? "—"
				: DATE.format(Instant.ofEpochMilli(assessment.getApprovedTimeMillis())));
		return ctx;
	}

	private static String outcomeLabel(final String outcome) {
		if ("DEFERRED".equals(outcome)) {
			return "CERTIFICATE DEFERRED — FURTHER EVALUATION REQUIRED";
		}
		if ("TEMPORARILY_UNFIT".equals(outcome)) {
			return "TEMPORARILY UNFIT FOR FOOD-HANDLING WORK";
		}
		if ("NOT_FIT".equals(outcome)) {
			return "NOT FIT FOR FOOD-HANDLING WORK";
		}
		// FIT and any code not listed fall through to the trimmed raw code; null gives an empty
		// string.
		return StringUtils.trimToEmpty(outcome);
	}

	private static String restrictionLabel(final String restriction) {
		if ("TEMPORARY".equals(restriction)) {
			return "Temporary restriction required — the employee should not perform food-handling duties until recovery or medical clearance.";
		}
		// Any value other than TEMPORARY, null included, gets the deferred wording.
		return "No temporary restriction required. The certificate remains deferred only until the required document or assessment is completed.";
	}

	private static String dutyLabel(final String dutyType) {
		String duty = StringUtils.trimToEmpty(dutyType);
		if ("INDIRECT_FOOD_CONTACT".equalsIgnoreCase(duty)) {
			return "indirect contact with food items";
		}
		if ("FOOD_CONTACT_SURFACE".equalsIgnoreCase(duty)) {
			return "contact with food-contact surfaces";
		}
		// Matching ignores case and surrounding spaces; any other value, blank or null included,
		// reads as direct contact.
		return "direct contact with food items";
	}

}
