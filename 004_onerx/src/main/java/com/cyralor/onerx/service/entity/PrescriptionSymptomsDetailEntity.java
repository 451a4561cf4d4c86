/*
 * JPA entity for one row of prescription_symptoms_details, holding a symptom's name, duration,
 * severity and note, each tied to a parent prescription through the prescription_id foreign key.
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
@Table(name = "prescription_symptoms_details")
public class PrescriptionSymptomsDetailEntity {

    @Id
    @Column(name = "id", nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    /**
     * Left out of Lombok's equals and hashCode, so two symptom details are compared by their own
     * id and columns rather than by the prescription they belong to.
     */
    @ManyToOne
    @JoinColumn(name = "prescription_id")
    @EqualsAndHashCode.Exclude
    private PrescriptionEntity prescriptionMaster;

    @Column(name = "symptom_name", columnDefinition = "TEXT")
    private String symptomName;

    /**
     * The Java name and the column name differ: symptomDuration is stored in the column named
     * since.
     */
    @Column(name = "since")
    private String symptomDuration;

    @Column(name = "severity")
    private String severity;

    @Column(name = "note", columnDefinition = "TEXT")
    private String note;
}
