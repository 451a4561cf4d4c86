/*
 * Converts insert requests and responses between the API contract and gRPC message types,
 * delegating the field concept itself to FieldConceptModel in both directions.
 */
package com.vallalor.semantics.service.local.models.requests.fieldConceptService;

import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptResponse;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils;
import com.vallalor.semantics.service.local.models.types.FieldConceptModel;

import javax.annotation.Nonnull;

public class InsertFieldConceptModel {
    public static com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptRequest toGrpcInsertFieldConceptRequest(@Nonnull InsertFieldConceptRequest apiInsertFieldConceptRequest) {
        com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptRequest.Builder builder = com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptRequest.newBuilder();

        // The concept is converted with FieldConceptModel.toGrpcDefinition and set through
        // addToBuilderIfNotNull; the built request carries no other field.
        LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull(apiInsertFieldConceptRequest.fieldConcept, builder::setFieldConcept, FieldConceptModel::toGrpcDefinition);

        return builder.build();
    }

    public static InsertFieldConceptResponse toApiInsertFieldConceptResponse(com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptResponse grpcInsertFieldConceptResponse) {
        // A protobuf message getter returns a default instance when the field is unset, so
        // toApiDefinition always receives a non-null message.
        return new InsertFieldConceptResponse(FieldConceptModel.toApiDefinition(grpcInsertFieldConceptResponse.getFieldConcept()));
    }
}
