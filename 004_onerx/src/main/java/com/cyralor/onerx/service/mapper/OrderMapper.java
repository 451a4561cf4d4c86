/*
 * Turns the request JSON stored on an order entity back into an OrderRequest, and an OrderRequest
 * into JSON, through one shared Jackson mapper. Reading forgives bad input and reports it as null,
 * logging only a parse failure; writing passes its JsonProcessingException up to the caller.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.order.OrderRequest;
import com.cyralor.onerx.service.entity.OrderEntity;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Reads back the order request stored as JSON in {@link OrderEntity#getOrderRequest()}, and
 * writes it. Returns null when the stored text is missing or unreadable.
 */
@Component
public class OrderMapper {

    private static final Logger log = LogManager.getLogger(OrderMapper.class);

    /**
     * Built once and shared by both methods; ignoring unknown properties lets stored JSON carrying
     * fields that OrderRequest lacks still be read instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public OrderRequest toOrderRequest(final OrderEntity order) {
        // A null entity or null, empty or whitespace-only text returns null without attempting to
        // parse.
        if (order == null || StringUtils.isBlank(order.getOrderRequest())) {
            return null;
        }
        try {
            return MAPPER.readValue(order.getOrderRequest(), OrderRequest.class);
        } catch (final JsonProcessingException e) {
            // The pharmacy order id is logged so the unreadable record can be found; passing the
            // exception last makes Log4j print its stack trace.
            log.error("Stored order request of {} is not readable", order.getPharmacyOrderId(), e);
            return null;
        }
    }

    public String toJson(final OrderRequest request) throws JsonProcessingException {
        return MAPPER.writeValueAsString(request);
    }
}
