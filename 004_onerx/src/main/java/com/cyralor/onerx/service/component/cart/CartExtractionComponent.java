/*
 * Runs prescription extraction for one cart request in the background. It reads the request's
 * stored prescription URLs and parses them as a JSON list of strings. It asks the medicine service
 * repository to extract them, then records DONE or FAILED, with the response or an error text,
 * through CartRequestUpdater. Only a request that cannot be found or has no URLs writes nothing.
 * Every other path, including parse and call failures, ends in one store call, so callers learn
 * the outcome only from the stored fields.
 */
package com.cyralor.onerx.service.component.cart;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.model.cart.CartExtractionStatus;
import com.cyralor.onerx.model.cart.PrescriptionExtraction;
import com.cyralor.onerx.service.repository.MedicineServiceRepository;
import com.cyralor.onerx.service.repository.cart.CartRequestRepository;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Asynchronously extracts the prescription data for a cart request and records the outcome in
 * its extraction fields. Failures are recorded on the cart request rather than thrown. The
 * extraction response JSON is stored verbatim.
 */
@Component(CartExtractionComponent.BEAN_NAME)
public class CartExtractionComponent {

    private static final Logger log = LogManager.getLogger(CartExtractionComponent.class);
    public static final String BEAN_NAME = "cartExtractionComponent";
    /**
     * Cap on the stored error text; StringUtils.abbreviate keeps longer text to its first 997
     * characters plus "...".
     */
    private static final int MAX_ERROR_LENGTH = 1000;

    @Resource(name = "medicineServiceRepository")
    private MedicineServiceRepository medicineServiceRepository;

    @Resource(name = "cartRequestRepository")
    private CartRequestRepository cartRequestRepository;

    @Resource
    private CartRequestUpdater cartRequestUpdater;

    @Autowired
    private ObjectMapper objectMapper;

    @Async
    public void extract(final String cartRequestId) {
        try {
            // An existing row whose URL column is null also maps to an empty Optional here, so it
            // is logged as not found.
            String rxUrls = cartRequestRepository.findById(cartRequestId).map(it -> it.getRxUrls()).orElse(null);
            if (rxUrls == null) {
                log.error("Cart request {} not found for extraction", cartRequestId);
                return;
            }
            // Malformed or non-array JSON throws here and ends in the catch block as a
            // CLIENT_ERROR failure.
            List<String> urls = objectMapper.readValue(rxUrls, new TypeReference<List<String>>() {
            });
            PrescriptionExtraction result = medicineServiceRepository.extractPrescription(urls, cartRequestId);
            if (result.isSuccess()) {
                store(cartRequestId, CartExtractionStatus.DONE.name(), result.getDataJson(), null);
            } else {
                // Missing parts become empty strings, so error code E1 with no message is stored
                // as "E1: ".
                store(cartRequestId, CartExtractionStatus.FAILED.name(), null,
                        StringUtils.abbreviate(StringUtils.defaultString(result.getErrorCode()) + ": "
                                + StringUtils.defaultString(result.getErrorMessage()), MAX_ERROR_LENGTH));
            }
        } catch (Exception e) {
            log.error("Extraction failed for cart request {}", cartRequestId, e);
            store(cartRequestId, CartExtractionStatus.FAILED.name(), null,
                    StringUtils.abbreviate("CLIENT_ERROR: " + e.getMessage(), MAX_ERROR_LENGTH));
        }
    }

    // updates only the extraction_* columns; leaves status untouched. Written under a pessimistic
    // row lock.
    private void store(final String id, final String status, final String response, final String error) {
        // Each call overwrites all three fields, so a success clears any earlier error and a
        // failure clears any earlier response.
        cartRequestUpdater.update(id, it -> {
            it.setExtractionStatus(status);
            it.setExtractionResponse(response);
            it.setExtractionError(error);
        });
    }

}
