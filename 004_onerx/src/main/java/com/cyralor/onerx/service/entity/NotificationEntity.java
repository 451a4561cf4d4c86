/*
 * Maps one row of the notifications table. It holds the prescription and vendor it relates to, the
 * patient name, a title and message, a status, the users involved, and create, update and order
 * times in epoch milliseconds.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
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
@Entity
@Table(name = "notifications")
public class NotificationEntity {
    private Long createTimeMillis;
    /**
     * Assigned by the database on insert (IDENTITY).
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String patientName;
    private String prescriptionId;
    private String vendorId;
    private String vendorPrescriptionRefrenceId;
    private String userId;
    /**
     * One String column, not a collection mapping, so any list of ids has to be packed into text
     * by the code that writes it.
     */
    private String notifiedUserIds;
    private String status;
    private Long updateTimeMillis;
    private String name;
    private String message;
    private Long orderTimeMillis;
}
