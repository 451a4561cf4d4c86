/*
 * Pairs a test name with a numeric id under the JSON keys "testName" and "id". An instance can
 * come from the Lombok builder or from either constructor.
 */
package com.cyralor.onerx.model.prescription.procedure;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProcedureDetails
{
    @JsonProperty("testName")
    private String testName;
    /**
     * This is a primitive int, so when "id" is absent it stays 0, never null.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("testName")
    public void setTestName(String testName) {
        this.testName = testName;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }
}
