/*
 * JAX-RS resource under /v1/fitness that lets the signed-in doctor save checklist answers, review
 * documents, submit or cancel an assessment, fetch the certificate PDF and read a volume report.
 * Each changing call takes the doctor id from the inherited getDoctorId() and hands it to
 * FitnessAssessmentComponent, which does the persistence. Submit and cancel then look up the
 * chemist consultation by the assessment's consultation id and move its prescription to an
 * approved or rejected status through PrescriptionComponent. Errors in that prescription step are
 * logged and swallowed, so the assessment change stands even when the prescription is not updated.
 * Submit also overwrites the request's doctor fields from DoctorComponent before saving, and sends
 * the employee copy last.
 */
package com.cyralor.onerx.service.fitness.resource.v1;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.prescription.UpdatePrescriptionStatusRequest;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.PrescriptionComponent;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.fitness.component.FitnessAssessmentComponent;
import com.cyralor.onerx.service.fitness.component.FitnessDocumentComponent;
import com.cyralor.onerx.service.fitness.component.FitnessNotificationComponent;
import com.cyralor.onerx.service.fitness.component.FitnessReportComponent;
import com.cyralor.onerx.service.fitness.entity.FitnessAssessmentEntity;
import com.cyralor.onerx.service.fitness.model.FitnessAnswer;
import com.cyralor.onerx.service.fitness.model.FitnessCancelRequest;
import com.cyralor.onerx.service.fitness.model.FitnessDocumentReview;
import com.cyralor.onerx.service.fitness.model.FitnessSubmitRequest;
import com.cyralor.onerx.service.fitness.model.FitnessVolumeRow;

import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Fitness assessment workflow endpoints: save answers, submit, document, cancel.
 *
 * <p>The doctor's identity always comes from the user context ({@link #getDoctorId()}),
 * never from the request body.</p>
 */
@Path("/v1/fitness")
@Service
@Produces("application/json")
@Consumes("application/json")
public class FitnessAssessmentService extends UserContext {

    /**
     * The two prescription helpers log through this instead of throwing.
     */
    private static final Logger log = LogManager.getLogger(FitnessAssessmentService.class);

    /**
     * Components are injected by bean name, so each name must match a registered bean and not just
     * the field type.
     */
    @Resource(name = "fitnessAssessmentComponent")
    private FitnessAssessmentComponent assessmentComponent;

    @Resource(name = "doctorComponent")
    private DoctorComponent doctorComponent;

    @Resource(name = "fitnessDocumentComponent")
    private FitnessDocumentComponent documentComponent;

    @Resource(name = "fitnessNotificationComponent")
    private FitnessNotificationComponent notificationComponent;

    @Resource(name = "fitnessReportComponent")
    private FitnessReportComponent reportComponent;

    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;

    /**
     * Used to map an assessment's consultation id to the prescription id that submit and cancel
     * update.
     */
    @Resource(name = "chemistConsultationRepository")
    private ChemistConsultationRepository consultationRepository;

    /** Saves the checklist answers. */
    @PUT
    @Path("/assessments/{assessmentId}/answers")
    public Response saveAnswers(@PathParam("assessmentId") final String assessmentId,
                                final List<FitnessAnswer> answers)
            throws ResourceNotFoundException, UserInputException {
        // The doctor id comes from the user context, and the body carries only the answers.
        assessmentComponent.saveAnswers(assessmentId, answers, getDoctorId());
        return Response.ok().build();
    }

    /** Records the doctor's review of a supporting document. */
    @PUT
    @Path("/assessments/{assessmentId}/documents/review")
    public Response reviewDocument(@PathParam("assessmentId") final String assessmentId,
                                   final FitnessDocumentReview review)
            throws ResourceNotFoundException, UserInputException {
        assessmentComponent.reviewDocument(assessmentId, review, getDoctorId());
        return Response.ok().build();
    }

    /**
     * Submits the assessment with the signing doctor's identity, closes the
     * underlying prescription and sends the employee a copy.
     */
    @POST
    @Path("/assessments/{assessmentId}/submit")
    public Response submit(@PathParam("assessmentId") final String assessmentId,
                           final FitnessSubmitRequest req)
            throws ResourceNotFoundException, UserInputException, SystemException {
        String doctorId = getDoctorId();
        // Runs before the component's submit so the saved entity carries the doctor's name,
        // qualification, registration number, address and signature from the doctor record. These
        // replace whatever the client sent in those fields.
        applyDoctorIdentity(req, doctorId);
        FitnessAssessmentEntity saved = assessmentComponent.submit(assessmentId, req, doctorId);
        // Runs after the assessment is saved and never throws. A failure here leaves a submitted
        // assessment whose prescription is still open, with an error logged, and the employee copy
        // is still sent.
        closeUnderlyingPrescription(saved, doctorId);
        // Sent last, with the saved entity, so the copy reflects the stored state including the
        // filled doctor fields.
        notificationComponent.sendEmployeeCopy(saved);
        return Response.ok().entity(saved).build();
    }

    /** Cancels the assessment with an optional reason. */
    @POST
    @Path("/assessments/{assessmentId}/cancel")
    public Response cancel(@PathParam("assessmentId") final String assessmentId,
                           final FitnessCancelRequest req)
            throws ResourceNotFoundException, UserInputException, SystemException {
        String doctorId = getDoctorId();
        // A missing body is allowed: the reason becomes null, and the rejection below falls back
        // to a default text.
        String reason = req == null ? null : req.getReason();
        FitnessAssessmentEntity cancelled = assessmentComponent.cancel(assessmentId, reason, doctorId);
        // The cancel is already persisted at this point. Rejection errors are only logged, so the
        // response still returns the cancelled entity.
        rejectUnderlyingPrescription(cancelled, reason, doctorId);
        return Response.ok().entity(cancelled).build();
    }

    /** Rejects the prescription behind a cancelled assessment; failures are only logged. */
    private void rejectUnderlyingPrescription(final FitnessAssessmentEntity assessment,
                                              final String reason, final String doctorId) {
        // Catching Exception keeps the cancel response successful whatever the lookup or the
        // status update throws.
        try {
            ChemistConsultationEntity consultation =
                    consultationRepository.findById(assessment.getConsultationId()).orElse(null);
            // A missing consultation or a blank prescription id means there is nothing to reject,
            // so a warning is logged and the method returns.
            if (consultation == null || StringUtils.isBlank(consultation.getPrescriptionId())) {
                log.warn("Cancelled fitness assessment {} has no prescription to reject — doctor {} may stay assigned",
                        assessment.getId(), doctorId);
                return;
            }
            UpdatePrescriptionStatusRequest request = new UpdatePrescriptionStatusRequest();
            request.setStatus("Rejected");
            // A null or whitespace-only reason such as "   " becomes "Fitness consultation
            // cancelled".
            request.setReason(StringUtils.defaultIfBlank(reason, "Fitness consultation cancelled"));
            // The vendor id comes from the user context and is passed along with the doctor id.
            prescriptionComponent.updatePrescriptionStatus(consultation.getPrescriptionId(), request,
                    getVendorId(), doctorId);
            log.info("Rejected prescription {} for cancelled fitness assessment {}",
                    consultation.getPrescriptionId(), assessment.getId());
        } catch (Exception e) {
            log.error("Could not reject the prescription for cancelled fitness assessment {} — doctor {} may stay assigned",
                    assessment.getId(), doctorId, e);
        }
    }

    /** Returns the fitness-certificate PDF for an assessment. */
    @GET
    @Path("/assessments/{assessmentId}/document")
    @Produces("application/pdf")
    public Response document(@PathParam("assessmentId") final String assessmentId)
            throws ResourceNotFoundException, UserInputException, SystemException {
        // Loading the entity first makes a missing assessment fail before any rendering, and
        // supplies the data for the file name.
        FitnessAssessmentEntity assessment = assessmentComponent.getRequired(assessmentId);
        byte[] pdf = documentComponent.render(assessmentId);
        // The inline disposition lets a browser show the PDF in place instead of downloading it.
        // The file name comes from the component and is wrapped in quotes.
        return Response.ok(pdf, "application/pdf")
                .header("Content-Disposition",
                        "inline; filename=\"" + documentComponent.fileNameFor(assessment) + "\"")
                .build();
    }

    /** Fitness-assessment volume report for the given time range. */
    @GET
    @Path("/report/volume")
    public Response volume(@QueryParam("from") final Long fromMs,
                           @QueryParam("to") final Long toMs) throws UserInputException {
        // Rejects missing bounds and empty or inverted ranges. For example, from=1000 and to=1000
        // fails because to must be strictly greater than from.
        if (fromMs == null || toMs == null || toMs <= fromMs) {
            throw new UserInputException("A from and to timestamp are required, with to after from");
        }
        List<FitnessVolumeRow> rows = reportComponent.volume(fromMs, toMs);
        return Response.ok().entity(rows).build();
    }

    /** Fills the doctor identity fields of the request from the signing doctor. */
    private void applyDoctorIdentity(final FitnessSubmitRequest req, final String doctorId)
            throws UserInputException, SystemException, ResourceNotFoundException {
        // The doctor is looked up together with the context's vendor id. A null result becomes a
        // user input error, which stops submit before anything is saved.
        DoctorDetails doctor = doctorComponent.getDoctorDetails(doctorId, getVendorId());
        if (doctor == null) {
            throw new UserInputException("Signing doctor could not be resolved");
        }
        // Joins first, middle and last names, then normalizeSpace collapses the double space left
        // by an absent part. For example, "First", null, "Last" gives "First  Last", which becomes
        // "First Last".
        req.setDoctorName(StringUtils.normalizeSpace(
                StringUtils.trimToEmpty(doctor.getFirstName()) + " "
                        + StringUtils.trimToEmpty(doctor.getMiddleName()) + " "
                        + StringUtils.trimToEmpty(doctor.getLastName())));
        req.setDoctorQualification(doctor.getEducation());
        req.setDoctorRegistrationNo(doctor.getRegistrationNumber());
        // The clinic address is preferred, and the general address is used when the clinic address
        // is null, empty or whitespace.
        req.setDoctorAddress(StringUtils.defaultIfBlank(doctor.getClinicAddress(), doctor.getAddress()));
        // The signature stays null when the doctor has no prescription config.
        req.setDoctorSignatureUrl(doctor.getPrescriptionConfig() == null
                ? null : doctor.getPrescriptionConfig().getSignature());
    }

    /**
     * Approves the prescription behind a submitted assessment; failures are
     * only logged.
     */
    private void closeUnderlyingPrescription(final FitnessAssessmentEntity assessment,
                                             final String doctorId) {
        try {
            ChemistConsultationEntity consultation =
                    consultationRepository.findById(assessment.getConsultationId()).orElse(null);
            if (consultation == null || StringUtils.isBlank(consultation.getPrescriptionId())) {
                log.warn("Fitness assessment {} has no prescription to close — doctor {} may stay assigned",
                        assessment.getId(), doctorId);
                return;
            }
            UpdatePrescriptionStatusRequest request = new UpdatePrescriptionStatusRequest();
            request.setStatus("CUSTOMER_RX_APPROVED");
            // The reason text embeds the assessment outcome by string concatenation.
            request.setReason("Medical fitness assessment completed: " + assessment.getOutcome());
            // Closing goes through performRxValidation, whereas cancel uses
            // updatePrescriptionStatus.
            prescriptionComponent.performRxValidation(consultation.getPrescriptionId(), request,
                    getVendorId(), doctorId);
            log.info("Closed prescription {} for fitness assessment {}",
                    consultation.getPrescriptionId(), assessment.getId());
        } catch (Exception e) {
            log.error("Could not close the prescription for fitness assessment {} — doctor {} may stay assigned",
                    assessment.getId(), doctorId, e);
        }
    }
}
