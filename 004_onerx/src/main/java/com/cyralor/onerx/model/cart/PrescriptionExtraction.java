/*
 * Reports the outcome of a prescription extraction; the two factories below set success together
 * with the fields that go with it, or the builder can be used directly.
 */
package com.cyralor.onerx.model.cart;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class PrescriptionExtraction {
    private String dataJson;
    private String errorCode;
    private String errorMessage;
    private boolean success;

    /**
     * Sets success false and leaves dataJson null.
     */
    public static PrescriptionExtraction failed(final String errorCode, final String errorMessage) {
        return PrescriptionExtraction.builder().success(false).errorCode(errorCode).errorMessage(errorMessage).build();
    }

    /**
     * Sets success true and leaves both error fields null.
     */
    public static PrescriptionExtraction succeeded(final String dataJson) {
        return PrescriptionExtraction.builder().success(true).dataJson(dataJson).build();
    }
}
