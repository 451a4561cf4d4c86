/*
 * JPA entity that maps one row of the webhook_configurations table: a vendor id, a secret,
 * endpoint URLs, auth headers, file-upload settings and feature flags. Lombok generates getters,
 * setters, equals, hashCode and toString over the fields.
 */
package com.cyralor.onerx.service.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * DynamicInsert leaves null columns out of the INSERT, so database defaults can apply to them.
 * DynamicUpdate writes only the columns that changed.
 */
@lombok.Getter
@lombok.Setter
@lombok.EqualsAndHashCode
@lombok.ToString
@Entity(name = "webhook_configurations")
@Table(name = "webhook_configurations")
@DynamicUpdate
@DynamicInsert
public class WebhookConfigurationEntity implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Before the entity is persisted, the primitive id reads 0. AUTO lets the persistence provider
     * choose how ids are generated.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.AUTO)
    private int id;

    @Column(name = "vendor_id")
    private String vendorId;

    @Column(name = "secret")
    private String secret;

    /**
     * The TEXT column type keeps URLs from being bound by the default String column length.
     */
    @Column(name = "prescription_start_url", columnDefinition = "TEXT")
    private String webhookUrlForPrescriptionStart;

    @Column(name = "prescription_end_url", columnDefinition = "TEXT")
    private String webhookUrlForPrescriptionEnd;

    @Column(name = "is_file_upload")
    private boolean fileUpload = false;

    @Column(name = "file_upload_attribute_name")
    private String fileUploadAttributeName;

    @Column(name = "file_upload_http_method")
    private String fileUploadHttpMethod;

    @Column(name = "auth_headers", columnDefinition = "TEXT")
    private String authHeaders;

    /**
     * This flag is a wrapper type, so it can be null and is then left out of inserts. The
     * primitive flags always start as false.
     */
    @Column(name = "order_flow_enabled")
    private Boolean orderFlowEnabled;

    @Column(name = "order_status_webhook_endpoint", columnDefinition = "TEXT")
    private String orderStatusWebhookEndpoint;

    @Column(name = "order_webhook_endpoint", columnDefinition = "TEXT")
    private String orderWebhookEndpoint;

    @Column(name = "update_cart_webhook_endpoint", columnDefinition = "TEXT")
    private String updateCartWebhookEndpoint;

    @Column(name = "allow_new_medicines_in_webhook")
    private boolean allowNewMedicinesInWebhook = false;
}
