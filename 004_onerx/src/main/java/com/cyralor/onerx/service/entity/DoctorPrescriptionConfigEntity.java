/*
 * Maps doctor_prescription_config, one row per linked doctor, holding how that doctor's
 * prescriptions are laid out. It stores signature, header, footer and template text, four page
 * margins, and many Boolean switches for which sections and vitals are shown or printed. Lombok
 * supplies accessors, builders and constructors, and the id comes from the database on insert.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "doctor_prescription_config")
public class DoctorPrescriptionConfigEntity {
    /**
     * Joined through this table's doctor_id column. Leaving the link out of toString, equals and
     * hashCode keeps those methods on this row's own fields, so they never walk into the doctor
     * entity.
     */
    @OneToOne
    @JoinColumn(name = "doctor_id")
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private DoctorEntity doctor;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String signature;
    private String header;
    private String footer;
    private String template;
    /**
     * The four margins are boxed Integers, so any of them can be null when no value was stored.
     */
    private Integer marginTop;
    private Integer marginBottom;
    private Integer marginLeft;
    private Integer marginRight;
    private Integer useTemplate;
    private String prescriptionVisualTemplate;
    /**
     * Boxed Booleans have three states (true, false, null), so a reader of these flags has to
     * decide what null means rather than assume false.
     */
    private Boolean showTests;
    private Boolean showAdvise;
    private Boolean showSymptoms;
    private Boolean showDiagnosis;
    private Boolean showClinicDetail;
    private Boolean showDoctorName;
    private Boolean showVitals;
    private Boolean showInvestigation;
    private String signaturePosition;
    /**
     * The print flags are columns separate from the show flags above, so setting one group leaves
     * the other unchanged.
     */
    private Boolean printDiagnosis;
    private Boolean printSymptoms;
    private Boolean printVital;
    private Boolean printInvestigation;
    private Boolean printAdvise;
    /**
     * Per-vital switches, one column for each vital, alongside the single showVitals flag.
     */
    private Boolean showVitalTemperature;
    private Boolean showVitalPulse;
    private Boolean showVitalBP;
    private Boolean showVitalRR;
    private Boolean showVitalSPO2;
    private Boolean showVitalPain;
    private Boolean showVitalUnconsciousness;
    private Boolean showVitalUO;
    private String vitalTemperatureUnit;
    private Boolean showVitalHeight;
    private Boolean showVitalWeight;
    private Boolean showVitalBMI;
}
