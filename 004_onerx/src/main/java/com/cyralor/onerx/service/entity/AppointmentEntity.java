/*
 * JPA entity for the appointments table. It links a patient, doctor and vendor with a start and
 * end time, status, active flag and several external ids. The entity name is "appointments", so
 * queries name it that way rather than by the class name.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity(name = "appointments")
@Table(name = "appointments")
public class AppointmentEntity {
    private java.time.LocalDateTime appointmentEnd;
    private java.time.LocalDateTime appointmentStart;
    private String doctorId;
    private String familyAppointmentId;
    private String groupId;
    /**
     * Not generated, so the caller must set the id before saving.
     */
    @Id
    private String id;
    private Boolean isActive;
    private String patientId;
    private String status;
    private String vendorAppointmentId;
    private String vendorId;
    private String vendorOrderId;
}
