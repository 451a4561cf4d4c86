/*
 * Holds one vendor's webhook settings as a Jackson-mapped object: its identity, shared secret,
 * endpoints for the prescription start and end, file-upload options, auth headers and the
 * order-flow endpoints. Instances come from JSON through the no-args constructor and the annotated
 * setters, or from code through the Lombok builder. Callers then read them through the explicit
 * getters.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import java.util.Map;

import static lombok.AccessLevel.PRIVATE;

/**
 * Lombok makes every field private and generates equals and hashCode over all of them, secret and
 * authHeaders included. Two instances that differ only in their headers are therefore not equal,
 * even though toString prints them the same.
 */
@Builder
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = PRIVATE)
public class Webhook {

    /**
     * Primitive, so a record whose JSON omits this key reads back as 0 rather than null.
     */
    @JsonProperty("id")
    int id;

    @JsonProperty("vendorId")
    String vendorId;

    /**
     * Left out of toString, but still compared by equals and written out wherever this object is
     * serialized through its JSON properties.
     */
    @JsonProperty("secret")
    String secret;

    @JsonProperty("webhookUrlForPrescriptionStart")
    String webhookUrlForPrescriptionStart;

    @JsonProperty("webhookUrlForPrescriptionEnd")
    String webhookUrlForPrescriptionEnd;

    /**
     * The two fields after this one only matter when this is true. A missing key leaves it false.
     */
    @JsonProperty("fileUpload")
    boolean fileUpload;

    @JsonProperty("fileUploadAttributeName")
    String fileUploadAttributeName;

    @JsonProperty("fileUploadHttpMethod")
    String fileUploadHttpMethod;

    /**
     * Keys are header names and values their contents, as a plain map. The field is null until
     * JSON or the builder supplies one.
     */
    @JsonProperty("authHeaders")
    Map<String, String> authHeaders;

    /**
     * Boxed, unlike the other flags, so three states are possible: true, false or null when the
     * key never appeared. Callers unboxing it must handle null.
     */
    @JsonProperty("orderFlowEnabled") Boolean orderFlowEnabled;

    @JsonProperty("orderStatusWebhookEndpoint") String orderStatusWebhookEndpoint;

    @JsonProperty("orderWebhookEndpoint") String orderWebhookEndpoint;

    @JsonProperty("updateCartWebhookEndpoint") String updateCartWebhookEndpoint;

    /**
     * Builder.Default keeps false when the builder never sets this flag. Otherwise the builder
     * would fall back to the Java default, which is also false.
     */
    @JsonProperty("allowNewMedicinesInWebhook") @Builder.Default boolean allowNewMedicinesInWebhook = false;

    public int getId(){
        return id;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getSecret() {
        return secret;
    }

    public String getWebhookUrlForPrescriptionStart() {
        return webhookUrlForPrescriptionStart;
    }

    public String getWebhookUrlForPrescriptionEnd() {
        return webhookUrlForPrescriptionEnd;
    }

    public boolean isFileUpload() { return fileUpload; }

    public String getFileUploadAttributeName() { return fileUploadAttributeName; }

    public String getFileUploadHttpMethod() { return fileUploadHttpMethod; }

    public Map<String, String> getAuthHeaders() {
        return authHeaders;
    }

    /**
     * Returns the boxed value as stored, so this can be null.
     */
    public Boolean getOrderFlowEnabled() { return orderFlowEnabled; }

    public String getOrderStatusWebhookEndpoint() { return orderStatusWebhookEndpoint; }

    public String getOrderWebhookEndpoint() { return orderWebhookEndpoint; }

    public String getUpdateCartWebhookEndpoint() { return updateCartWebhookEndpoint; }

    public boolean isAllowNewMedicinesInWebhook() { return allowNewMedicinesInWebhook;
    }

    /**
     * Each setter repeats its field's JSON name, so Jackson binds the same key whether it goes
     * through the field or the method.
     */
    @JsonProperty("id")
    public void setId(final int id) {
        this.id = id;
    }

    @JsonProperty("vendorId")
    public void setVendorId(final String vendorId) {
        this.vendorId = vendorId;
    }

    @JsonProperty("secret")
    public void setSecret(final String secret) {
        this.secret = secret;
    }

    @JsonProperty("webhookUrlForPrescriptionStart")
    public void setWebhookUrlForPrescriptionStart(final String webhookUrlForPrescriptionStart) {
        this.webhookUrlForPrescriptionStart = webhookUrlForPrescriptionStart;
    }

    @JsonProperty("webhookUrlForPrescriptionEnd")
    public void setWebhookUrlForPrescriptionEnd(final String webhookUrlForPrescriptionEnd) {
        this.webhookUrlForPrescriptionEnd = webhookUrlForPrescriptionEnd;
    }

    @JsonProperty("fileUpload")
    public void setFileUpload(final boolean fileUpload) {
        this.fileUpload = fileUpload;
    }

    @JsonProperty("fileUploadAttributeName")
    public void setFileUploadAttributeName(final String fileUploadAttributeName) {
        this.fileUploadAttributeName = fileUploadAttributeName;
    }

    @JsonProperty("fileUploadHttpMethod")
    public void setFileUploadHttpMethod(final String fileUploadHttpMethod) {
        this.fileUploadHttpMethod = fileUploadHttpMethod;
    }

    /**
     * Stores the caller's map reference itself, so later changes to that map show up in this
     * object and in getAuthHeaders.
     */
    @JsonProperty("authHeaders")
    public void setAuthHeaders(final Map<String, String> authHeaders) {
        this.authHeaders = authHeaders;
    }

    @JsonProperty("orderFlowEnabled")
    public void setOrderFlowEnabled(final Boolean orderFlowEnabled) {
        this.orderFlowEnabled = orderFlowEnabled;
    }

    @JsonProperty("orderStatusWebhookEndpoint")
    public void setOrderStatusWebhookEndpoint(final String orderStatusWebhookEndpoint) {
        this.orderStatusWebhookEndpoint = orderStatusWebhookEndpoint;
    }

    @JsonProperty("orderWebhookEndpoint")
    public void setOrderWebhookEndpoint(final String orderWebhookEndpoint) {
        this.orderWebhookEndpoint = orderWebhookEndpoint;
    }

    @JsonProperty("updateCartWebhookEndpoint")
    public void setUpdateCartWebhookEndpoint(final String updateCartWebhookEndpoint) {
        this.updateCartWebhookEndpoint = updateCartWebhookEndpoint;
    }

    /**
     * Jackson calls this only when the key is present. Otherwise the initialized false stays.
     */
    @JsonProperty("allowNewMedicinesInWebhook")
    public void setAllowNewMedicinesInWebhook(final boolean allowNewMedicinesInWebhook) { this.allowNewMedicinesInWebhook = allowNewMedicinesInWebhook; }

    // secret and authHeaders are left out
    @Override
    public String toString() {
        // Builds the string through the getters, so unset reference fields and a null
        // orderFlowEnabled print as "null".
        return "Webhook(id=" + this.getId() +
                ", vendorId=" + this.getVendorId() +
                ", webhookUrlForPrescriptionStart=" + this.getWebhookUrlForPrescriptionStart() +
                ", webhookUrlForPrescriptionEnd=" + this.getWebhookUrlForPrescriptionEnd() +
                ", fileUpload=" + this.isFileUpload() +
                ", fileUploadAttributeName=" + this.getFileUploadAttributeName() +
                ", fileUploadHttpMethod=" + this.getFileUploadHttpMethod() +
                ", orderFlowEnabled=" + this.getOrderFlowEnabled() +
                ", orderStatusWebhookEndpoint=" + this.getOrderStatusWebhookEndpoint() +
                ", orderWebhookEndpoint=" + this.getOrderWebhookEndpoint() +
                ", updateCartWebhookEndpoint=" + this.getUpdateCartWebhookEndpoint() +
                ", allowNewMedicinesInWebhook=" + this.isAllowNewMedicinesInWebhook() + ")";
    }

}
