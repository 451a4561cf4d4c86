/*
 * Converts appointment, order and consultation requests into entities and request objects, and
 * appointment entities back into member details. Most methods build a fresh object;
 * appointmentRequestToAppointmentEntity fills an entity the caller supplies, and
 * consultationRequestToPrescriptionRequest also writes a generated order id back into its input.
 * Bulk copying uses Spring BeanUtils, which copies each readable property to a writable property
 * of the same name.
 */
package com.cyralor.onerx.service.mapper;

import com.fasterxml.uuid.Generators;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.appointment.AppointmentRequest;
import com.cyralor.onerx.model.appointment.family.FamilyAppointmentRequest;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentDetail;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentDetailRequest;
import com.cyralor.onerx.model.order.BookConsultationOrderRequest;
import com.cyralor.onerx.model.order.OrderRequest;
import com.cyralor.onerx.model.order.Patient;
import com.cyralor.onerx.model.order.PreferredConsultationTime;
import com.cyralor.onerx.service.entity.AppointmentEntity;
import com.cyralor.onerx.service.entity.PatientDocumentEntity;

import java.time.LocalDateTime;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(AppointmentMapper.BEAN_NAME)
public class AppointmentMapper {

    public static final String BEAN_NAME = "appointmentMapper";

    public AppointmentEntity toAppointmentEntity(final FamilyAppointmentRequest familyAppointmentRequest, final MemberAppointmentDetailRequest memberRequest) {
        AppointmentEntity entity = new AppointmentEntity();
        // Doctor and vendor appointment id come from the family booking, while the patient id
        // comes from the individual member.
        entity.setDoctorId(familyAppointmentRequest.getDoctorId());
        entity.setVendorAppointmentId(familyAppointmentRequest.getVendorAppointmentId());
        entity.setPatientId(memberRequest.getPatientId());
        return entity;
    }

    public PatientDocumentEntity toPatientDocumentEntity(final FamilyAppointmentRequest familyAppointmentRequest, final MemberAppointmentDetailRequest memberRequest, final String url) {
        PatientDocumentEntity entity = new PatientDocumentEntity();
        entity.setPatientId(memberRequest.getPatientId());
        // The URL itself is stored as the file name, and the flag marks the document as a link.
        entity.setIsUrl(true);
        entity.setFileName(url);
        entity.setCreateTimeMillis(System.currentTimeMillis());
        return entity;
    }

    public MemberAppointmentDetail toMemberAppointmentDetail(final AppointmentEntity appointmentEntity) {
        MemberAppointmentDetail appointmentDetail = new MemberAppointmentDetail();
        appointmentDetail.setPatientId(appointmentEntity.getPatientId());
        appointmentDetail.setAppointmentId(appointmentEntity.getId());
        appointmentDetail.setFamilyAppointmentId(appointmentEntity.getFamilyAppointmentId());
        appointmentDetail.setExternalAppointmentId(appointmentEntity.getVendorAppointmentId());
        return appointmentDetail;
    }

    public void appointmentRequestToAppointmentEntity(final AppointmentRequest appointmentRequest, final AppointmentEntity entity) {
        BeanUtils.copyProperties(appointmentRequest, entity);
        // These assignments run after the bulk copy, so they override any same-named values it
        // carried over.
        entity.setIsActive(true);
        // Start and end are built only when a date is present, and both times must then be
        // non-null; 10:00 and 10:30 become start and end on that same date.
        if (appointmentRequest.getAppointmentDate() != null) {
            entity.setAppointmentStart(LocalDateTime.of(appointmentRequest.getAppointmentDate(), appointmentRequest.getAppointmentStartTime()));
            entity.setAppointmentEnd(LocalDateTime.of(appointmentRequest.getAppointmentDate(), appointmentRequest.getAppointmentEndTime()));
        }
         // The patient list must be non-null, and only the first patient is stored on the entity.
         if (!appointmentRequest.getPatients().isEmpty()) {
            entity.setPatientId(appointmentRequest.getPatients().get(0).getId());
        }
    }

    public AppointmentRequest orderRequestToAppointmentRequestMapper(final OrderRequest request, final LocalDateTime startDateTime, final LocalDateTime endDateTime, final String doctorId, final String vendorId) {
        // A new time-based UUID becomes the appointment id, and the pharmacy order id fills both
        // vendor ids; the date comes from the start value, so only the time of day of the end
        // value is used.
        return AppointmentRequest.builder().id(String.valueOf(Generators.timeBasedEpochGenerator().generate()))
                .vendorAppointmentId(request.getPharmacyOrderId()).appointmentDate(startDateTime.toLocalDate())
                .appointmentStartTime(startDateTime.toLocalTime()).appointmentEndTime(endDateTime.toLocalTime())
                .doctorId(doctorId).vendorId(vendorId).vendorOrderId(request.getPharmacyOrderId()).patients(request.getPatients()).build();
    }

    public OrderRequest consultationRequestToPrescriptionRequest(final BookConsultationOrderRequest request) {
        OrderRequest order = new OrderRequest();
        // The generated id is written back onto the incoming request before copying, so the
        // caller's request and the new order carry the same id.
        if (StringUtils.isBlank(request.getPharmacyOrderId())) {
            request.setPharmacyOrderId(String.valueOf(Generators.timeBasedEpochGenerator().generate()));
        }
        // Patients are left out of the bulk copy and copied one by one into new Patient objects,
        // so the order does not share patient instances with the request; the request's patient
        // list must be non-null.
        BeanUtils.copyProperties(request, order, "patients");
        order.setPatients(new ArrayList<>());
        for (final Patient p : request.getPatients()) {
            Patient orderPatient = new Patient();
            BeanUtils.copyProperties(p, orderPatient);
            order.getPatients().add(orderPatient);
        }
        // Without a preferred consultation the order gets no preferred time; with one, both ends
        // are converted to epoch milliseconds.
        if(request.getPreferredConsultation() != null) {
            final PreferredConsultationTime consultationTime = PreferredConsultationTime.builder().startTimeInMillis(DateTimeUtility.milliSecsFromLocalDateTime(request.getPreferredConsultation().getStartTime())).endTimeInMillis(DateTimeUtility.milliSecsFromLocalDateTime(request.getPreferredConsultation().getEndTime())).build();
            order.setPreferredConsultationTime(consultationTime);
        }
        return order;
    }
}
