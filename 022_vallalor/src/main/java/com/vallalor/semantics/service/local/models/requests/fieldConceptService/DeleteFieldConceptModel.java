/*
 * Converts the API delete request to its gRPC message and the gRPC delete response back to the API
 * type. Only the field concept's URI is copied into the request, through
 * LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull.
 */
package com.vallalor.semantics.service.local.models.requests.fieldConceptService;

import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.semanticsService.DeleteResponse;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils;

import javax.annotation.Nonnull;

public class DeleteFieldConceptModel {
    public static com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptRequest toGrpcDeleteFieldConceptRequest(@Nonnull DeleteFieldConceptRequest apiDeleteFieldConceptRequest) {
        com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptRequest.Builder builder = com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptRequest.newBuilder();

        // Without a field concept the builder is left untouched, and a request with no URI set is
        // built.
        if (apiDeleteFieldConceptRequest.fieldConcept != null) {
            LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull(apiDeleteFieldConceptRequest.fieldConcept.uri, builder::setFieldConceptUri);
        }

        return builder.build();
    }

    public static DeleteResponse toApiDeleteFieldConceptResponse(com.vallalor.semantics.SemanticsService.DeleteResponse grpcDeleteFieldConceptResponse) {
        // The found flag is the only value carried into the API DeleteResponse.
        return new DeleteResponse(grpcDeleteFieldConceptResponse.getFound());
    }
}
