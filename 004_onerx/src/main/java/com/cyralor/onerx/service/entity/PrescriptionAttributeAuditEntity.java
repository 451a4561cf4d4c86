/*
 * Records one change to a prescription per row: the prescription id, what kind of update it was,
 * the old and new values, who made it and when.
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
@Table(name = "prescription_attribute_audit")
public class PrescriptionAttributeAuditEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String prescriptionId;
    private String updateType;
    /**
     * Both values are plain Strings, so any typed value has to be turned into text by whoever
     * writes the audit row.
     */
    private String oldValue;
    private String newValue;
    private String updateBy;
    private Long updateTimeMillis;
}
