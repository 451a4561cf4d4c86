/*
 * Carries a prescription URL and the PDF content as a String. Null fields are dropped from the
 * JSON output, and unknown incoming keys are ignored instead of failing the read.
 */
package com.cyralor.onerx.model.prescription.webhook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class PrescriptionBytes {

    @JsonProperty("url")
    private String url;

    /**
     * This is typed as a String rather than a byte array, so the PDF content travels as JSON text.
     */
    @JsonProperty("pdfBytes")
    private String pdfBytes;


    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Because these setters are written by hand, Lombok generates only the getters for both
     * fields.
     */
    @JsonProperty("pdfBytes")
    public void setPdfBytes(String pdfBytes) {
        this.pdfBytes = pdfBytes;
    }
}
