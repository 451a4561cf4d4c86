/*
 * JPA entity for one row of prescription_procedure_details, holding a procedure name, code and
 * free-text note that point to a parent prescription through the prescription_id foreign key.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Entity
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "prescription_procedure_details")
public class PrescriptionProcedureDetailEntity {

    @Id
    @Column(name = "id", nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    /**
     * Many details can share one parent prescription; leaving it out of Lombok's equals and
     * hashCode means two details are compared by their own columns, not by the prescription.
     */
    @ManyToOne
    @JoinColumn(name = "prescription_id")
    @EqualsAndHashCode.Exclude
    private PrescriptionEntity prescriptionMaster;

    @Column(name = "procedure_name")
    private String procedureName;

    @Column(name = "procedure_code")
    private String procedureCode;

    @Column(name = "note", columnDefinition = "TEXT")
    private String note;
}
