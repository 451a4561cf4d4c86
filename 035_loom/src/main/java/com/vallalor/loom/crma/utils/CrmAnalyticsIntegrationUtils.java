package com.vallalor.loom.crma.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyRequestModel;
import com.vallalor.loom.lang.api.publishmodel.crma.InsightsExternalDataModel;
import com.vallalor.loom.lang.api.publishmodel.crma.PublishToCrmAnalyticsModel;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;

public class CrmAnalyticsIntegrationUtils {


	public static final String CRMA_FILE_FORMAT = "Csv";
	public static final String CRMA_DEFAULT_FOLDER = "SharedApp";
	public static final String CRMA_CONTENT_TYPE = "application/json";
	public static final String CRMA_OVERWRITE_OPERATION = "Overwrite";
	public static final String CRMA_ACTION_NONE = "none";

	/**
	 * Converts the given request model to a pretty-printed JSON string.
	 *
	 * @param requestModel the Java object which will be converted to JSON String
	 * @return String the converted JSON string
	 * @throws JsonProcessingException
	 */
	public static String getRequestJson(PublishToThirdPartyRequestModel requestModel)
			throws JsonProcessingException {
		// A new mapper with default settings is built for each call, so modules or features
		// configured elsewhere do not apply. The output is indented across several lines.
		ObjectMapper objectMapper = new ObjectMapper();
		String requestJson = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(requestModel);
		return  requestJson;
	}


	/**
	 * Create the header parameters for the POST request
	 *
	 * @param accessToken the bearer token used for authorization
	 * @return HttpHeaders the header containing accept, authorization and content type parameters
	 */
	public static HttpHeaders getHttpHeadersForCrmAnalytics(String accessToken) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Accept", "*/*");
		// The token is appended verbatim, so a null accessToken produces the header value "Bearer
		// null".
		headers.set("Authorization", "Bearer " + accessToken);
		headers.set("Content-Type", CRMA_CONTENT_TYPE);

		return headers;
	}
	/**
	 * Populates a InsightsExternalDataModel object using
	 * PublishToCrmAnalyticsModel and the encoded metadata string
	 *
	 * @param publishToCrmAnalyticsModel the model containing the properties which user entered in the Analytics dialog
	 * @param encodedData the encoded metadata JSON
	 * @return the populated InsightsExternalDataModel
	 */
	public static InsightsExternalDataModel populatePublishToCrmAnalyticsRequestModel(PublishToCrmAnalyticsModel publishToCrmAnalyticsModel,
	    String encodedData)
	{
		InsightsExternalDataModel requestModel = new InsightsExternalDataModel();
		requestModel.setFormat(CRMA_FILE_FORMAT);
		requestModel.setEdgemartAlias(publishToCrmAnalyticsModel.getDatasetName());
		// isNotEmpty treats null and "" alike, and both fall back to CRMA_DEFAULT_FOLDER. A blank
		// name such as " " is not empty, so it is kept as the container.
		requestModel.setEdgemartContainer(StringUtils.isNotEmpty(publishToCrmAnalyticsModel.getFolderName())
		    ? publishToCrmAnalyticsModel.getFolderName()
		    : CRMA_DEFAULT_FOLDER);
		// Operation and action are fixed here and never depend on the model.
		requestModel.setOperation(CRMA_OVERWRITE_OPERATION);
		requestModel.setAction(CRMA_ACTION_NONE);
    // encodedData is stored unchanged, so the caller must already have encoded the metadata JSON.
    requestModel.setMetadataJson(encodedData);

		return requestModel;
	}
}
