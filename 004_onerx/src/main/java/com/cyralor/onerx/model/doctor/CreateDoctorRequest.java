/*
 * Holds the data for creating a doctor as a JSON body, mapped by Jackson and built or read through
 * Lombok-generated accessors and builder; null fields are left out when written and unknown keys
 * are skipped when read.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Jackson uses the no-argument constructor before it sets fields, and the builder calls the
 * all-arguments constructor.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateDoctorRequest {
    /**
     * The JSON key differs from the Java name, so this field is read from and written as
     * refDoctorId.
     */
    @JsonProperty("refDoctorId")
    private String remoteDoctorId;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("middleName")
    private String middleName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("email")
    private String email;
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("speciality")
    private String speciality;
    @JsonProperty("gender")
    private String gender;
    @JsonProperty("education")
    private String education;
    @JsonProperty("experienceSinceYear")
    private Integer experienceSinceYear;
    @JsonProperty("dobMillis")
    private Long dobMillis;
    @JsonProperty("registrationNumber")
    private String registrationNumber;
    @JsonProperty("hprId")
    private String hprId;
    /**
     * A primitive boolean becomes false when the key is absent, and NON_NULL always writes it
     * because it can never be null.
     */
    @JsonProperty("hprVerified")
    private boolean hprVerified;
    @JsonProperty("clinicName")
    private String clinicName;
    @JsonProperty("clinicAddress")
    private String clinicAddress;
    @JsonProperty("vendorId")
    private String vendorId;
    @JsonProperty("address")
    private String address;
    @JsonProperty("joiningDate")
    private String joiningDate;
    @JsonProperty("lastWorkingDay")
    private String lastWorkingDay;
    @JsonProperty("employmentType")
    private String employmentType;
    @JsonProperty("supportedLanguages")
    private List<String> supportedLanguages;
    /**
     * The three agent fields are never read from or written to JSON and can only be set in code,
     * such as through the builder.
     */
    @JsonIgnore
    private String agentUsername;
    @JsonIgnore
    private String agentPassword;
    @JsonIgnore
    private String agentId;
}
