/*
 * Turns an upload request into a patient document entity, and an entity back into a detail view.
 * The request's prescription and appointment ids are looked up through the two repositories,
 * scoped to the request's patient. A link is attached only when that record exists for the same
 * patient; otherwise the link stays unset and no error is raised. On the way out, the linked
 * records are reduced back to their ids.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.patient.document.CreatePatientDocumentRequest;
import com.cyralor.onerx.model.patient.document.PatientDocumentDetail;
import com.cyralor.onerx.service.entity.AppointmentEntity;
import com.cyralor.onerx.service.entity.PatientDocumentEntity;
import com.cyralor.onerx.service.entity.PrescriptionEntity;
import com.cyralor.onerx.service.repository.AppointmentRepository;
import com.cyralor.onerx.service.repository.PrescriptionRepository;

import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(PatientDocumentMapper.BEAN_NAME)
public class PatientDocumentMapper {

    public static final String BEAN_NAME = "patientDocumentMapper";

    @Resource(name = "appointmentRepository")
    private AppointmentRepository appointmentRepository;

    @Resource(name = "prescriptionRepository")
    private PrescriptionRepository prescriptionRepository;


    public PatientDocumentEntity toPatientDocumentEntity(CreatePatientDocumentRequest request) {
        PatientDocumentEntity patientDocument = new PatientDocumentEntity();
        // The request's url is stored as the file name.
        patientDocument.setFileName(request.getUrl());

        if(null != request.getPrescriptionId()) {
            // Looking up by both id and patient id means an id belonging to another patient finds
            // nothing and leaves the link empty.
            Optional<PrescriptionEntity> prescriptionEntityOptional =
                    prescriptionRepository.findByIdAndPatientId(request.getPrescriptionId(),
                            request.getPatientId());
            prescriptionEntityOptional.ifPresent(patientDocument::setPrescriptionMaster);
        }

        if(null != request.getAppointmentId()) {
            Optional<AppointmentEntity> appointmentEntityOptional =
                    appointmentRepository.findByIdAndPatientId(request.getAppointmentId(),
                            request.getPatientId());
            appointmentEntityOptional.ifPresent(patientDocument::setAppointment);
        }

        // copyProperties runs after the links are set. Any request property whose name and
        // compatible type match an entity property replaces the value set above.
        BeanUtils.copyProperties(request, patientDocument);
        return patientDocument;
    }

    public PatientDocumentDetail toPatientDocumentDetails(PatientDocumentEntity patientDocument) {
        PatientDocumentDetail patientDocumentDetail = new PatientDocumentDetail();
        BeanUtils.copyProperties(patientDocument, patientDocumentDetail);
        // Each link is optional: a document with no prescription or appointment leaves the
        // matching id unset in the detail.
        if(null != patientDocument.getPrescriptionMaster()) {
            patientDocumentDetail.setPrescriptionId(patientDocument.getPrescriptionMaster().getId());
        }

        if(null != patientDocument.getAppointment()) {
            patientDocumentDetail.setAppointmentId(patientDocument.getAppointment().getId());
        }

        return patientDocumentDetail;
    }


}
