/*
 * Outbound description of one doctor in search results, covering identity, profile, languages and
 * experience. Lombok adds getters, setters, a builder and constructors; there is no ignoreUnknown
 * setting, and null fields are left out of the JSON.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AvailableDoctorSearchResponse {

    @JsonProperty("id")
    private String id;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("speciality")
    private String speciality;

    @JsonProperty("gender")
    private String gender;

    @JsonProperty("education")
    private String education;

    @JsonProperty("registrationNumber")
    private String registrationNumber;

    @JsonProperty("profilePicUrl")
    private String profilePicUrl;

    @JsonProperty("supportedLanguages")
    private List<String> supportedLanguages;

    /**
     * Both the start year and the year count are stored, and nothing here derives one from the
     * other, so callers must keep them consistent.
     */
    @JsonProperty("experienceSinceYear")
    private Integer experienceSinceYear;

    @JsonProperty("experienceYears")
    private Integer experienceYears;
}
