/*
 * Maps a row of prescription_investigation_details, one investigation listed on a prescription,
 * linked many-to-one to its PrescriptionEntity through the prescription_id column. Lombok supplies
 * accessors, constructors and a builder.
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
@Table(name = "prescription_investigation_details")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PrescriptionInvestigationDetailEntity {

    /**
     * AUTO leaves the key strategy to the persistence provider, so id stays null until the entity
     * is persisted.
     */
    @Id
    @Column(name = "id", nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    /**
     * Left out of equals and hashCode, so two details with the same fields but different
     * prescriptions compare equal.
     */
    @ManyToOne
    @JoinColumn(name = "prescription_id")
    @EqualsAndHashCode.Exclude
    private PrescriptionEntity prescriptionMaster;

    @Column(name = "investigation", columnDefinition = "TEXT")
    private String investigationName;

    @Column(name = "since")
    private String investigationDuration;

    @Column(name = "severity")
    private String severity;

    @Column(name = "note", columnDefinition = "TEXT")
    private String note;

}
