/*
 * Reacts asynchronously when a prescription is finalised by finding the chemist consultation
 * linked to it. On Approved it marks the consultation COMPLETED and sends the patient the
 * prescription link and the latest diagnosis report over WhatsApp. On Rejected or Canceled it
 * sends a cancellation message with the reason. Any other status, a blank id or a prescription
 * without a consultation does nothing.
 */
package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.model.diagnosis.DiagnosisReportDetails;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;
import com.cyralor.onerx.service.component.PatientDiagnosisReportComponent;
import com.cyralor.onerx.service.fitness.component.FitnessLookupComponent;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sends the chemist-specific WhatsApp messages to the patient.
 *
 * <p>Only acts when the prescription maps to a chemist consultation and the new
 * status is {@code Approved} (completed) or {@code Rejected}/{@code Canceled}
 * (cancelled).
 */
@Component(ChemistNotificationComponent.BEAN_NAME)
public class ChemistNotificationComponent {

	private static final Logger log = LogManager.getLogger(ChemistNotificationComponent.class);

	public static final String BEAN_NAME = "chemistNotificationComponent";

	@Resource(name = "chemistConsultationRepository")
	private ChemistConsultationRepository consultationRepository;

	@Resource(name = "chemistRepository")
	private ChemistRepository chemistRepository;

	@Resource(name = "msg91Repository")
	private Msg91Repository msg91Repository;

	@Resource(name = "fitnessLookupComponent")
	private FitnessLookupComponent fitnessLookupComponent;

	@Resource(name = "patientDiagnosisReportComponent")
	private PatientDiagnosisReportComponent patientDiagnosisReportComponent;

	@Value("${chemist.notify.whatsapp.template:pharmacy_consultation_complete}")
	private String whatsappTemplate;

	@Value("${chemist.notify.whatsapp.cancel.template:pharmacy_consultation_cancel}")
	private String cancelWhatsappTemplate;

	/**
	 * This value is put in front of the prescription id as it is, then "/download" is added; with
	 * the empty default the link is just the id followed by "/download".
	 */
	@Value("${onerx.api.rx.download.base.url:}")
	private String prescriptionUrlBase;

	/**
	 * Best-effort: failures are logged but never propagate back to the caller.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Async
	public void onPrescriptionFinalised(final String prescriptionId, final String doctorId, final String prescriptionStatus, final String reason) {
		// Runs on another thread through @Async, so the caller neither waits nor sees errors;
		// status names are matched ignoring case.
		if (StringUtils.isBlank(prescriptionId)) {
			return;
		}
		try {
			final ChemistConsultationEntity consultation = consultationRepository.findByPrescriptionId(prescriptionId)
					.orElse(null);
			if (consultation == null) {
				return;
			}

			final ChemistEntity chemist = chemistRepository.findById(consultation.getChemistId()).orElse(null);
			// When the chemist row is missing, messages use the name "1Rx" and the diagnosis
			// report step is skipped.
			final String chemistName = chemist != null ? chemist.getName() : "1Rx";

			if ("Approved".equalsIgnoreCase(prescriptionStatus)) {
				consultation.setStatus("COMPLETED");
				// The doctor id is overwritten only when a non-blank one is supplied.
				if (StringUtils.isNotBlank(doctorId)) {
					consultation.setDoctorId(doctorId);
				}
				consultation.setUpdateTimeMillis(System.currentTimeMillis());
				consultationRepository.save(consultation);

				// A prescription that belongs to a fitness record still gets the COMPLETED status
				// but neither WhatsApp message.
				final boolean fitness = fitnessLookupComponent.findByPrescriptionId(prescriptionId).isPresent();
				if (!fitness) {
					final String prescriptionUrl = prescriptionUrlBase + prescriptionId + "/download";
					msg91Repository.sendWhatsappForChemistPrescription(consultation.getPatientName(), prescriptionUrl,
							consultation.getPatientMobile(), chemistName, whatsappTemplate);
				}
				log.info("Chemist consultation {} marked COMPLETED (rxId={})",
						consultation.getId(), prescriptionId);

				// Also send the latest diagnosis report, except for fitness consultations.
				if (!fitness) {
					sendLatestDiagnosisReport(consultation, chemist, chemistName);
				}
			} else if ("Rejected".equalsIgnoreCase(prescriptionStatus)
					|| "Canceled".equalsIgnoreCase(prescriptionStatus)) {
				// Rejected and Canceled only send a message; the consultation's stored status is
				// left as it was.
				final String patientReason = StringUtils.isNotBlank(reason)
						? reason
						: "Your consultation could not be completed.";
				msg91Repository.sendWhatsappForChemistConsultationCancelled(
						consultation.getPatientName(),
						chemistName,
						patientReason,
						consultation.getPatientMobile(),
						cancelWhatsappTemplate);
				log.info("Chemist consultation {} ended without completion (rxId={}, status={})",
						consultation.getId(), prescriptionId, prescriptionStatus);
			}
		} catch (Exception e) {
			// The exception is caught here, so the method returns normally and the transaction
			// commits; a COMPLETED save stays even if a later send fails.
			log.error("Chemist notification failed for rx {}: {}", prescriptionId, e.getMessage(), e);
		}
	}

	// Reports are looked up under the parent vendor when the chemist routes to it,
	// otherwise under the chemist's own vendor. Nothing is sent if no report with a
	// URL exists for this patient mobile.
	private void sendLatestDiagnosisReport(
			final ChemistConsultationEntity consultation,
			final ChemistEntity chemist,
			final String chemistName) {
		if (chemist == null) {
			return;
		}
		try {
			// The local named parentVendorId holds the parent vendor only when the chemist routes
			// to it; otherwise it holds the chemist's own vendor id.
			final String parentVendorId = chemist.isRouteToParentVendor()
					? chemist.getParentVendorId()
					: chemist.getVendorId();
			final List<DiagnosisReportDetails> reports = patientDiagnosisReportComponent.getReports(
					parentVendorId, consultation.getPatientMobile());
			if (CollectionUtils.isEmpty(reports)) {
				return;
			}
			// The first report returned is treated as the latest, and one without a URL ends the
			// send.
			final DiagnosisReportDetails latest = reports.get(0);
			if (StringUtils.isBlank(latest.getReportUrl())) {
				return;
			}
			msg91Repository.sendWhatsappToPatientForDiagnosticReport(
					consultation.getPatientName(),
					latest.getReportUrl(),
					consultation.getPatientMobile(),
					chemistName);
			log.info("Diagnosis report {} sent for chemist consultation {}",
					latest.getReportId(), consultation.getId());
		} catch (Exception e) {
			// A failed report send is logged separately and does not undo the completion message
			// already sent.
			log.error("Diagnosis report WhatsApp failed for chemist consultation {}: {}",
					consultation.getId(), e.getMessage(), e);
		}
	}
}
