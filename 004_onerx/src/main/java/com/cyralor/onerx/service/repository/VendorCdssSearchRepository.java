/*
 * Calls a vendor's configured HTTP search endpoint for medicine or procedure auto-suggestions and
 * turns the JSON reply into model lists. Both searches share buildRequest, which copies the
 * configured headers and appends search text, count, pharmacy order id and an optional pincode as
 * query parameters before a blocking OkHttp GET. The reply body is read once and mapped with the
 * injected ObjectMapper, and a failure while calling or parsing is logged and yields an empty
 * list.
 */
package com.cyralor.onerx.service.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.model.prescription.medicine.MedicineAutoSuggest;
import com.cyralor.onerx.model.prescription.medicine.MedicineAutoSuggestResponse;
import com.cyralor.onerx.model.prescription.procedure.Procedure;
import com.cyralor.onerx.model.prescription.procedure.ProcedureAutoSuggestResponse;
import com.cyralor.onerx.model.vendor.SearchEndpointConfig;
import com.cyralor.onerx.model.vendor.VendorMedicineSearchEndpointConfig;
import com.cyralor.onerx.model.vendor.VendorProcedureSearchEndpointConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(VendorCdssSearchRepository.BEAN_NAME)
public class VendorCdssSearchRepository {

	private static final Logger log = LogManager.getLogger(VendorCdssSearchRepository.class);
	public static final String BEAN_NAME = "vendorCdssSearchRepository";

	/**
	 * Only SEARCH_TEXT carries the '?', so the configured endpoint must not already hold a query
	 * string.
	 */
	private static final String SEARCH_TEXT = "?searchText=";

	private static final String ORDER_ID = "&pharmacyOrderId=";
	private static final String COUNT_TEXT = "&count=";

	private static final String PINCODE = "&pincode=";

	@Autowired
	public OkHttpClient okHttpClient;

	@Autowired
	public ObjectMapper objectMapper;

	public List<MedicineAutoSuggest> getVendorMedicineAutoSuggest(final VendorMedicineSearchEndpointConfig config,
			final String searchText, final String pharmacyOrderId, final int count) {
		// Passes a null pincode, which buildRequest treats as blank, so the pincode parameter is
		// left off the URL.
		return getVendorMedicineAutoSuggest(config, searchText, pharmacyOrderId, count, null);
	}
	
	public List<MedicineAutoSuggest> getVendorMedicineAutoSuggest(final VendorMedicineSearchEndpointConfig config,
			final String searchText, final String pharmacyOrderId, final int count, final String pincode) {

		// Built outside the try, so an error while building, such as OkHttp rejecting a malformed
		// endpoint URL, reaches the caller instead of becoming an empty list.
		final Request request = buildRequest(config, searchText, pharmacyOrderId, count, pincode);

		// try-with-resources closes the response and its body on every path.
		try (final Response response = this.okHttpClient.newCall(request).execute()) {
			return processMedicineSearchResponse(response);

		} catch (Exception e) {
			log.error("Error while parsing process medicine search response", e);
			return Collections.emptyList();
		}
	}

	private List<MedicineAutoSuggest> processMedicineSearchResponse(final Response response) {
		try {
			// string() consumes the body, so it can be read only once; the status code is not
			// checked, so a non-2xx body is parsed like any other.
			final String responseBody = response.body().string();
			MedicineAutoSuggestResponse medicnieAutoSuggestResponse = objectMapper.readValue(responseBody,
					MedicineAutoSuggestResponse.class);
			return medicnieAutoSuggestResponse.getData();
		} catch (Exception e) {
			log.error("Error while parsing process medicine search response", e);
			return Collections.emptyList();
		}

	}

	public List<Procedure> getVendorProcedureAutoSuggest(final VendorProcedureSearchEndpointConfig config,
			final String searchText, final String pharmacyOrderId, final int count) {

		// Procedure search always sends no pincode.
		final Request request = buildRequest(config, searchText, pharmacyOrderId, count, null);

		try (final Response response = this.okHttpClient.newCall(request).execute()) {
			return processProcedureSearchResponse(response);

		} catch (Exception e) {
			log.error("Error while parsing process procedure search response", e);
			return Collections.emptyList();
		}
	}

	private List<Procedure> processProcedureSearchResponse(final Response response) {
		try {
			final String responseBody = response.body().string();
			ProcedureAutoSuggestResponse procedureAutoSuggestResponse = objectMapper.readValue(responseBody,
					ProcedureAutoSuggestResponse.class);
			return procedureAutoSuggestResponse.getData();
		} catch (Exception e) {
			log.error("Error while parsing process procedure search response", e);
			return Collections.emptyList();
		}

	}

	/**
	 * Trims, then form-encodes with UTF-8, so ' para cet ' becomes 'para+cet'; Java guarantees
	 * UTF-8 support, so the fallback branch does not run.
	 */
	private static String encode(final String value) {
		try {
			return URLEncoder.encode(value.trim(), StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			return value.trim();
		}
	}

	private Request buildRequest(final SearchEndpointConfig config, final String searchText,
			final String pharmacyOrderId, final int count, final String pincode) {

		final Headers.Builder headersBuilder = new Headers.Builder();

		for (final Map.Entry<String, String> entry : config.getHeaders().entrySet()) {
			headersBuilder.add(entry.getKey(), entry.getValue());
		}

		Headers headers = headersBuilder.build();
		// Blank or null order ids become empty, so pharmacyOrderId is always sent; with
		// defaultString below, this keeps null out of encode, whose trim() would fail on it.
		String orderId = (StringUtils.isNotBlank(pharmacyOrderId)) ? pharmacyOrderId : "";

		// Example: endpoint E, text ' para cet ', count 10, no order id and no pincode give
		// E?searchText=para+cet&count=10&pharmacyOrderId= ; pincode 123456 adds &pincode=123456.
		return new Request.Builder()
				.url(config.getEndPoint() + SEARCH_TEXT + encode(StringUtils.defaultString(searchText)) + COUNT_TEXT + (count)
							+ ORDER_ID + encode(orderId) +
							(StringUtils.isNotBlank(pincode) ? PINCODE + encode(pincode) : "")
				).get().headers(headers).build();

		
	}

}
