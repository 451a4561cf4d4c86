/*
 * Holds one set of patient vital readings tied to a prescription and an appointment, plus an
 * optional raw vitalJson string, and maps each to a JSON key for Jackson. Every measurement uses a
 * boxed type, so a reading that was not taken stays null and the NON_NULL rule leaves it out of
 * the JSON. Each hand-written setter repeats its field's JSON key, so deserialization binds the
 * same names that serialization writes.
 */
package com.cyralor.onerx.model.patient.vital;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PatientVitalDetails {
    @JsonProperty("id")
    private String id;

    @JsonProperty("vitalJson")
    private String vitalJson;

    @JsonProperty("prescriptionId")
    private String prescriptionId;

    @JsonProperty("appointmentId")
    private String appointmentId;

    /**
     * Defaults to the moment the object is built, so a record made through the no-args constructor
     * or by Jackson carries its creation time unless the JSON supplies one; as a primitive it is
     * never null and so is always written.
     */
    @JsonProperty("createdTimeMillis")
    private long createdTimeMillis = System.currentTimeMillis();

    /**
     * No link between weight, height and bmi is kept here; bmi is stored exactly as given, not
     * computed from the other two.
     */
    @JsonProperty("weight")
    private Double weight;

    @JsonProperty("height")
    private Integer height;

    @JsonProperty("bmi")
    private Double bmi;

    @JsonProperty("systolic")
    private Integer systolic;

    @JsonProperty("diastolic")
    private Integer diastolic;

    @JsonProperty("description")
    private String description;

    /**
     * The JSON key differs from the field name: temperature is read into and written from vitTemp,
     * and the same holds for respiratoryRate with respRate and SPO2 with spo2 below.
     */
    @JsonProperty("temperature")
    private Double vitTemp;

    @JsonProperty("pulse")
    private Integer pulse;

    @JsonProperty("respiratoryRate")
    private Integer respRate;

    @JsonProperty("SPO2")
    private Integer spo2;

    @JsonProperty("pain")
    private Integer pain;

    @JsonProperty("levelOfUnconsciousness")
    private Integer levelOfUnconsciousness;

    @JsonProperty("bloodGlucoseFast")
    private Integer bloodGlucoseFast;

    @JsonProperty("bloodGlucoseNonFast")
    private Integer bloodGlucoseNonFast;

    @JsonProperty("urineOutput")
    private Integer urineOutput;

    @JsonProperty("id")
    public void setId(final String id) {
        this.id = id;
    }

    @JsonProperty("vitalJson")
    public void setVitalJson(final String vitalJson) {
        this.vitalJson = vitalJson;
    }

    @JsonProperty("prescriptionId")
    public void setPrescriptionId(final String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    @JsonProperty("appointmentId")
    public void setAppointmentId(final String appointmentId) {
        this.appointmentId = appointmentId;
    }

    /**
     * Takes a primitive long, so a caller cannot clear the creation time back to null; passing 0
     * stores 0 in place of the default timestamp.
     */
    @JsonProperty("createdTimeMillis")
    public void setCreatedTimeMillis(final long createdTimeMillis) {
        this.createdTimeMillis = createdTimeMillis;
    }

    @JsonProperty("weight")
    public void setWeight(final Double weight) {
        this.weight = weight;
    }

    @JsonProperty("height")
    public void setHeight(final Integer height) {
        this.height = height;
    }

    @JsonProperty("bmi")
    public void setBmi(final Double bmi) {
        this.bmi = bmi;
    }

    @JsonProperty("systolic")
    public void setSystolic(final Integer systolic) {
        this.systolic = systolic;
    }

    @JsonProperty("diastolic")
    public void setDiastolic(final Integer diastolic) {
        this.diastolic = diastolic;
    }

    @JsonProperty("description")
    public void setDescription(final String description) {
        this.description = description;
    }

    @JsonProperty("temperature")
    public void setVitTemp(final Double vitTemp) {
        this.vitTemp = vitTemp;
    }

    @JsonProperty("pulse")
    public void setPulse(final Integer pulse) {
        this.pulse = pulse;
    }

    @JsonProperty("respiratoryRate")
    public void setRespRate(final Integer respRate) {
        this.respRate = respRate;
    }

    @JsonProperty("SPO2")
    public void setSpo2(final Integer spo2) {
        this.spo2 = spo2;
    }

    @JsonProperty("pain")
    public void setPain(final Integer pain) {
        this.pain = pain;
    }

    @JsonProperty("levelOfUnconsciousness")
    public void setLevelOfUnconsciousness(final Integer levelOfUnconsciousness) {
        this.levelOfUnconsciousness = levelOfUnconsciousness;
    }

    @JsonProperty("bloodGlucoseFast")
    public void setBloodGlucoseFast(final Integer bloodGlucoseFast) {
        this.bloodGlucoseFast = bloodGlucoseFast;
    }

    @JsonProperty("bloodGlucoseNonFast")
    public void setBloodGlucoseNonFast(final Integer bloodGlucoseNonFast) {
        this.bloodGlucoseNonFast = bloodGlucoseNonFast;
    }

    @JsonProperty("urineOutput")
    public void setUrineOutput(final Integer urineOutput) {
        this.urineOutput = urineOutput;
    }
}
