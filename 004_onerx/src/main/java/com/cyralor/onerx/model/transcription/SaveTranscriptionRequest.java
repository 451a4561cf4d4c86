/*
 * Binds the JSON body that saves a transcription result, tying the audit, prescription, order and
 * doctor ids to the transcript and the speech-to-text model used. Any JSON field not declared here
 * is ignored on input, so it does not fail deserialization.
 */
package com.cyralor.onerx.model.transcription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveTranscriptionRequest {
	@JsonProperty("auditId")
	private String auditId;

	@JsonProperty("prescriptionId")
	private String prescriptionId;
	
	@JsonProperty("orderId")
	private String orderId;

	@JsonProperty("doctorId")
	private String doctorId;

	@JsonProperty("detectedLanguage")
	private String detectedLanguage;

	@JsonProperty("sttModel")
	private String sttModel;

	@JsonProperty("transcript")
	private String transcript;

	/**
	 * These sections are kept as raw JsonNode trees, so any JSON shape is accepted without a fixed
	 * class.
	 */
	@JsonProperty("doctorSentiment")
	private JsonNode doctorSentiment;

	@JsonProperty("medicines")
	private JsonNode medicines;

	@JsonProperty("reconciliation")
	private JsonNode reconciliation;

	@JsonProperty("transcriptQuality")
	private JsonNode transcriptQuality;

	@JsonProperty("compliance")
	private JsonNode compliance;

	@JsonProperty("transcriptionContext")
	private JsonNode transcriptionContext;

	/**
	 * As a boxed Integer this stays null when the value is absent, instead of becoming zero.
	 */
	@JsonProperty("latencyMs")
	private Integer latencyMs;
}
