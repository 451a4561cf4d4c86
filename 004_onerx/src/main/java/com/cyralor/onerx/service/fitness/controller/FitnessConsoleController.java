/*
 * Builds the examiner console page for one fitness assessment. The page shows the assessment, its
 * chemist, the checklist sections with saved answers and uploaded documents, and a reassessment
 * date ready for a date input. It also sets a read-only flag and, for editable assessments, a
 * video URL and meeting token. The assessment is loaded first because its chemist and consultation
 * ids drive the later lookups, and the read-only decision must come before the video URL, which
 * depends on it.
 */
package com.cyralor.onerx.service.fitness.controller;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.controller.ParentController;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.fitness.component.FitnessAssessmentComponent;
import com.cyralor.onerx.service.fitness.constant.FitnessChecklist;
import com.cyralor.onerx.service.fitness.constant.FitnessConstants;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.repository.PrescriptionRepository;
import com.cyralor.onerx.service.repository.video.VideoCallingRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class FitnessConsoleController extends ParentController {

	private static final Logger log = LogManager.getLogger(FitnessConsoleController.class);

	/**
	 * View name returned as-is when the request is not authorized, so no assessment data is
	 * loaded.
	 */
	private static final String ERROR_PAGE_403 = "403";

	@Resource(name = "fitnessAssessmentComponent")
	private FitnessAssessmentComponent assessmentComponent;

	@Resource(name = "chemistComponent")
	private ChemistComponent chemistComponent;

	@Resource(name = "chemistConsultationRepository")
	private ChemistConsultationRepository consultationRepository;

	@Resource(name = "doctorComponent")
	private DoctorComponent doctorComponent;

	@Resource
	private VideoCallingRepository videoCallingRepository;

	@Resource(name = "prescriptionRepository")
	private PrescriptionRepository prescriptionRepository;

	/**
	 * The spa flag only picks which template renders the same model; it defaults to false when
	 * absent.
	 */
	@GetMapping(value = "/app/fitness/console/{assessmentId}")
	public ModelAndView console(@RequestAttribute("authorized") final boolean authorized,
			@PathVariable("assessmentId") final String assessmentId,
			@RequestParam(name = "spa", defaultValue = "false") final Boolean spa)
			throws ResourceNotFoundException, UserInputException {

		final ModelAndView mav = new ModelAndView();

		// This check runs before any lookup, so an unauthorized request triggers no assessment,
		// chemist or consultation reads.
		if (!authorized) {
			mav.setViewName(ERROR_PAGE_403);
			return mav;
		}

		final FitnessAssessmentEntity assessment = assessmentComponent.getRequired(assessmentId);
		final ChemistEntity chemist = chemistComponent.getRequired(assessment.getChemistId());
		// An absent consultation is tolerated here: it only leaves the video URL null below, while
		// a missing assessment or chemist goes through the getRequired calls instead.
		final Optional<ChemistConsultationEntity> consultation = consultationRepository
				.findById(assessment.getConsultationId());

		mav.addObject("assessment", assessment);
		mav.addObject("chemist", chemist);

		// The checklist sections, plus the saved responses keyed by item code.
		mav.addObject("sections", FitnessChecklist.sections());
		mav.addObject("answers", assessmentComponent.items(assessmentId));
		mav.addObject("documents", assessmentComponent.documents(assessmentId));
		// Counts distinct item codes across all checklist sections, so the page can compare it
		// with the number of saved answers.
		mav.addObject("totalItems", FitnessChecklist.totalItems());

		// Date inputs take ISO yyyy-MM-dd; the stored epoch is converted in Asia/Kolkata.
		mav.addObject("reassessByInput",
				assessment.getReassessmentDueMillis() == null ? null
						: Instant.ofEpochMilli(assessment.getReassessmentDueMillis())
								.atZone(ZoneId.of("Asia/Kolkata")).toLocalDate().toString());

		// Approved and cancelled assessments are view-only.
		final boolean readOnly = FitnessConstants.STATUS_APPROVED.equals(assessment.getStatus())
				|| FitnessConstants.STATUS_CANCELLED.equals(assessment.getStatus());
		// The template uses this flag to lock editing, and it also suppresses the video session
		// below.
		mav.addObject("readOnly", readOnly);
		mav.addObject("cancelled", FitnessConstants.STATUS_CANCELLED.equals(assessment.getStatus()));

		// Prefer the prescription's video URL, falling back to the consultation's.
		// A read-only assessment gets no video session.
		final String videoUrl = readOnly ? null
				: consultation.map(ChemistConsultationEntity::getPrescriptionId)
						.filter(StringUtils::isNotBlank)
						.flatMap(prescriptionRepository::findById)
						.map(PrescriptionEntity::getVideoConsultationUrl)
						.filter(StringUtils::isNotBlank)
						.orElseGet(() -> consultation.map(ChemistConsultationEntity::getVideoConsultationUrl)
								.orElse(null));
		// When the consultation is absent, both sources are empty and null is stored. When the
		// prescription id or its URL is blank, the consultation's own URL is used, even if blank,
		// and the check below then skips token minting.
		mav.addObject("videoConsultationUrl", videoUrl);

		if (StringUtils.isNotBlank(videoUrl)) {
			try {
				// The token is issued for the doctor resolved from the current request, not for
				// any doctor stored on the assessment.
				final DoctorDetails doctor = doctorComponent.getDoctorDetails(getDoctorId(), getVendorId());
				final String roomName = OneRxUtil.getRoomNameFromDailyUrl(videoUrl);

				// roomName is added before the token call, so a token failure leaves roomName in
				// the model without meetingToken.
				mav.addObject("roomName", roomName);
				mav.addObject("meetingToken",
						videoCallingRepository.generateMeetingTokenForDoctor(doctor, roomName));
			} catch (final Exception e) {
				// A token failure must not stop the console from opening.
				log.error("Could not mint a meeting token for assessment {}", assessmentId, e);
			}
		}

		// BooleanUtils.isTrue also treats a null flag as false, so only an explicit true selects
		// the SPA template.
		mav.setViewName(BooleanUtils.isTrue(spa) ? "fitness/fitness-console-spa" : "fitness/fitness-console");

		return mav;
	}

}
