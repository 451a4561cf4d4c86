/*
 * Bank account details for a doctor, read from and written to JSON through Jackson, with Lombok
 * supplying the constructors, builder, equals, hashCode and toString. The getters and setters
 * written out below replace the Lombok-generated ones of the same name, so changes to their bodies
 * take effect.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Null fields are omitted on output, so a partly filled record produces only the keys that were
 * set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DoctorBankDetails {

    @JsonProperty("accountHolderName")
    private String accountHolderName;
    @JsonProperty("accountNumber")
    private String accountNumber;
    @JsonProperty("ifscCode")
    private String ifscCode;
    @JsonProperty("bankName")
    private String bankName;
    @JsonProperty("branchName")
    private String branchName;

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    /**
     * Each annotated setter maps its JSON key to the matching field when reading.
     */
    @JsonProperty("accountHolderName")
    public void setAccountHolderName(final String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    @JsonProperty("accountNumber")
    public void setAccountNumber(final String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @JsonProperty("ifscCode")
    public void setIfscCode(final String ifscCode) {
        this.ifscCode = ifscCode;
    }

    @JsonProperty("bankName")
    public void setBankName(final String bankName) {
        this.bankName = bankName;
    }

    @JsonProperty("branchName")
    public void setBranchName(final String branchName) {
        this.branchName = branchName;
    }
}
