/*
 * Holds the single test name that a request body carries under the JSON key "testName".
 */
package com.cyralor.onerx.model.prescription.procedure;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NewProcedure
{
    @JsonProperty("testName")
    private String testName;

    @JsonProperty("testName")
    public void setTestName(String testName) {
        this.testName = testName;
    }
}
