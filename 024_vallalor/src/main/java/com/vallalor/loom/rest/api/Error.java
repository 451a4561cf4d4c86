/*
 * Concrete general error, which is also the common parent for the named error kinds. Its subtype
 * list ties each "errorType" name, such as "node" for NodeError, to a class. Jackson uses it when
 * it reads errors inside ErrorInfo's general and node lists. Construction just passes the message,
 * id and extra details up to AbstractError.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.vallalor.loom.floworchestration.errors.FlowProcessorError;

import java.util.Map;

/**
 * These names are added to the "errorType" discriminator inherited from AbstractError. A JSON
 * error with "errorType":"AnalyzerError" is therefore read as AnalyzerError, and one with
 * "general" as Error.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = LoomCompilationError.class, name = "LoomCompilationError"),
        @JsonSubTypes.Type(value = FlowProcessorError.class, name = "FlowProcessorError"),
        @JsonSubTypes.Type(value = LoomSystemError.class, name = "LoomSystemError"),
        @JsonSubTypes.Type(value = IrrelevantLoomCompilationError.class, name = "IrrelevantLoomCompilationError"),
        @JsonSubTypes.Type(value = NodeError.class, name = "node"),
        @JsonSubTypes.Type(value = AnalyzerError.class, name = "AnalyzerError"),
        @JsonSubTypes.Type(value = InputConnectivityError.class, name = "InputConnectivityError"),
        @JsonSubTypes.Type(value = MaestroDocumentError.class, name = "MaestroDocumentError"),
        @JsonSubTypes.Type(value = UnsupportedDocumentFeaturesError.class, name = "UnsupportedDocumentFeaturesError"),
})
public class Error extends AbstractError {

    @JsonCreator
    public Error(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo) {
        super(message, id, additionalInfo);
    }


}
