/*
 * Opens the patient-side video call page for a video-consultation order. The order is loaded
 * through PrescriptionComponent. Only an order in "Draft" or "Hold" status, of type POST_ORDER_VC
 * or PRE_ORDER_VC, with a non-blank video URL reaches the "initiate-video-call" view. That view
 * gets a meeting token for the order's patient, the room name taken from the URL, and the URL
 * itself. Any other status shows the consultation-ended view, while a wrong type or a missing URL
 * gives the "400" view with a message.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.patient.PatientDetails;
import com.cyralor.onerx.model.prescription.PrescriptionDetails;
import com.cyralor.onerx.service.component.PatientComponent;
import com.cyralor.onerx.service.component.PrescriptionComponent;
import com.cyralor.onerx.service.repository.video.VideoCallingRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class VideoController extends ParentController {

	private static final Logger log = LogManager.getLogger(VideoController.class);

	/**
	 * Package-private, so it is visible to other classes in this package.
	 */
	static final String CONSULTATION_ENDED_VIEW = "video-call-ended";

	@Resource(name = "patientComponent")
	private PatientComponent patientComponent;

	@Resource(name = "prescriptionComponent")
	private PrescriptionComponent prescriptionComponent;

	@Resource(name = "videoCallingRepository")
	private VideoCallingRepository videoCallingRepository;

	/**
	 * The path segment is named prescriptionVideoId but is bound to prescriptionId and used as the
	 * order id for every lookup.
	 */
	@RequestMapping(value = "/app/videos/{prescriptionVideoId}/initiate-video-call", method = RequestMethod.GET)
	public ModelAndView initiateVideoCall(@PathVariable("prescriptionVideoId") final String prescriptionId) throws UserInputException, SystemException, ForbiddenAccessException {
		ModelAndView mav = new ModelAndView();
		try {
			PrescriptionDetails prescriptionDetails = prescriptionComponent.getPrescriptionDetails(prescriptionId);
			if ("Draft".equals(prescriptionDetails.getStatus()) || "Hold".equals(prescriptionDetails.getStatus())) {
				if (!"POST_ORDER_VC".equals(prescriptionDetails.getType()) && !"PRE_ORDER_VC".equals(prescriptionDetails.getType())) {
					mav.setViewName("400");
					mav.addObject("errorMessage", "Attached order for the video consultation order Id is not a video consulataion type");
					return mav;
				}
				// The patient is fetched with both the order's patient id and its vendor id, and
				// the token below is generated for that patient.
				PatientDetails patientDetails = patientComponent.getPatientDetails(prescriptionDetails.getPatientId(), prescriptionDetails.getVendorId());
				String videoUrl = prescriptionDetails.getVideoConsultationUrl();
				if (StringUtils.isNotBlank(videoUrl)) {
					// The room name is taken from the URL by OneRxUtil and passed both to the
					// token request and to the view.
					String roomName = OneRxUtil.getRoomNameFromDailyUrl(videoUrl);
					mav.addObject("meetingToken", videoCallingRepository.generateMeetingTokenForPatient(patientDetails, roomName));
					mav.addObject("roomName", roomName);
					mav.addObject("videoUrl", videoUrl);
					mav.setViewName("initiate-video-call");
					return mav;
				} else {
					mav.setViewName("400");
					mav.addObject("errorMessage", "No video consultation attached to the video consultation order Id ");
					return mav;
				}
			} else {
				//if trying to open ended video consultation link
				log.info("Video consultation link opened after it closed. rxId={}, status={}", prescriptionId, prescriptionDetails.getStatus());
				mav.setViewName(CONSULTATION_ENDED_VIEW);
				return mav;
			}
		} catch (UserInputException rfe) {
			log.error("Error while initate video calling. message={}", rfe.getMessage(), rfe);
			mav.setViewName("400");
			mav.addObject("errorMessage", "Invalid video consultation order Id.");
			return mav;
		} catch (Exception rfe) {
			log.error("Error while initate video calling. message={}", rfe.getMessage(), rfe);
			mav.setViewName("500");
			mav.addObject("errorMessage", rfe.getMessage());
			return mav;
		}
	}
}
