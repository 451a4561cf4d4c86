/*
 * Converts VendorAuthServerConfig to and from JSON text for JPA, in both directions. Null maps to
 * null each way, and an empty column also reads back as null. A Jackson failure is rethrown as
 * IllegalArgumentException with the original as its cause.
 */
package com.cyralor.onerx.service.entity;

import com.cyralor.onerx.service.pojo.VendorAuthServerConfig;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a vendor's OAuth server settings as one JSON column of the vendor row.
 */
@Converter
public class VendorAuthServerConfigConverter implements AttributeConverter<VendorAuthServerConfig, String> {

    /**
     * One mapper, configured once, serves every conversion. With unknown properties allowed,
     * stored JSON that has a key the class lacks, such as {"extra":1}, still loads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public String convertToDatabaseColumn(final VendorAuthServerConfig config) {
        try {
            return config == null ? null : MAPPER.writeValueAsString(config);
        } catch (JsonProcessingException e) {
            // AttributeConverter's methods declare no checked exceptions, so the checked Jackson
            // exception has to be wrapped in an unchecked one.
            throw new IllegalArgumentException("Vendor auth server config is not serializable", e);
        }
    }

    @Override
    public VendorAuthServerConfig convertToEntityAttribute(final String json) {
        try {
            // Both null and "" give null, so an empty column never reaches Jackson.
            return json == null || json.isEmpty() ? null : MAPPER.readValue(json, VendorAuthServerConfig.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Stored vendor auth server config is not readable", e);
        }
    }
}
