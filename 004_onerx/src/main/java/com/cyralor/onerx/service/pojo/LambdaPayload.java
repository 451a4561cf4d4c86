/*
 * Groups in one object the location of a file (filename, bucketName), an endpoint url with a
 * header name and value for authenticating against it, the prescription, order, doctor, patient
 * and medicine details, audit identifiers with a millisecond timestamp, and a flag for sending an
 * audio webhook. Lombok's Data supplies getters, setters, equals, hashCode and toString, while the
 * hand-written builder gathers values and hands them to the all-arguments constructor in one call.
 */
package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LambdaPayload {

    private String filename;
    private String bucketName;
    private String authHeaderKeyName;
    private String authHeaderKeyValue;
    private String url;

    private String prescriptionId;
    private String orderId;
    private String doctorId;
    private String doctorName;
    private String patientName;
    private List<String> medicineNames;
    private String auditId;
    private String vendorId;
    /**
     * Boxed, so an unset audit time stays null instead of reading as zero.
     */
    private Long auditTimeMillis;

    /**
     * Primitive, so it defaults to false both here and in the builder unless set.
     */
    private boolean sendAudioWebhook;

    public static LambdaPayloadBuilder builder() {
        return new LambdaPayloadBuilder();
    }

    /**
     * Lombok's ToString on the builder prints every field it currently holds.
     */
    @ToString
    public static class LambdaPayloadBuilder {
        private String filename;
        private String bucketName;
        private String authHeaderKeyName;
        private String authHeaderKeyValue;
        private String url;
        private String prescriptionId;
        private String orderId;
        private String doctorId;
        private String doctorName;
        private String patientName;
        private List<String> medicineNames;
        private String auditId;
        private String vendorId;
        private Long auditTimeMillis;
        private boolean sendAudioWebhook;

        /**
         * Package-private, so code outside this package starts from LambdaPayload.builder().
         */
        LambdaPayloadBuilder() {
        }

        public LambdaPayloadBuilder filename(final String filename) {
            this.filename = filename;
            return this;
        }

        public LambdaPayloadBuilder bucketName(final String bucketName) {
            this.bucketName = bucketName;
            return this;
        }

        public LambdaPayloadBuilder authHeaderKeyName(final String authHeaderKeyName) {
            this.authHeaderKeyName = authHeaderKeyName;
            return this;
        }

        public LambdaPayloadBuilder authHeaderKeyValue(final String authHeaderKeyValue) {
            this.authHeaderKeyValue = authHeaderKeyValue;
            return this;
        }

        public LambdaPayloadBuilder url(final String url) {
            this.url = url;
            return this;
        }

        public LambdaPayloadBuilder prescriptionId(final String prescriptionId) {
            this.prescriptionId = prescriptionId;
            return this;
        }

        public LambdaPayloadBuilder orderId(final String orderId) {
            this.orderId = orderId;
            return this;
        }

        public LambdaPayloadBuilder doctorId(final String doctorId) {
            this.doctorId = doctorId;
            return this;
        }

        public LambdaPayloadBuilder doctorName(final String doctorName) {
            this.doctorName = doctorName;
            return this;
        }

        public LambdaPayloadBuilder patientName(final String patientName) {
            this.patientName = patientName;
            return this;
        }

        /**
         * Stores the caller's list reference as given; the built payload holds that same list, so
         * later changes to it show through.
         */
        public LambdaPayloadBuilder medicineNames(final List<String> medicineNames) {
            this.medicineNames = medicineNames;
            return this;
        }

        public LambdaPayloadBuilder auditId(final String auditId) {
            this.auditId = auditId;
            return this;
        }

        public LambdaPayloadBuilder vendorId(final String vendorId) {
            this.vendorId = vendorId;
            return this;
        }

        public LambdaPayloadBuilder auditTimeMillis(final Long auditTimeMillis) {
            this.auditTimeMillis = auditTimeMillis;
            return this;
        }

        public LambdaPayloadBuilder sendAudioWebhook(final boolean sendAudioWebhook) {
            this.sendAudioWebhook = sendAudioWebhook;
            return this;
        }

        /**
         * Passes the fifteen values positionally in field declaration order, which is the
         * parameter order Lombok gives the all-arguments constructor; a field added or moved in
         * the class needs the same change here, or build stops compiling or swaps same-typed
         * values such as doctorId and doctorName.
         */
        public LambdaPayload build() {
            return new LambdaPayload(this.filename, this.bucketName, this.authHeaderKeyName, this.authHeaderKeyValue, this.url,
                    this.prescriptionId, this.orderId, this.doctorId, this.doctorName, this.patientName, this.medicineNames,
                    this.auditId, this.vendorId, this.auditTimeMillis, this.sendAudioWebhook);
        }
    }
}
