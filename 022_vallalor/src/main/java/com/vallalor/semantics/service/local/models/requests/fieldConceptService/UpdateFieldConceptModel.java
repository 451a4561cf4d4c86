/*
 * Converts update requests and responses between the API contract and gRPC message types,
 * delegating the field concept itself to FieldConceptModel in both directions.
 */
package com.vallalor.semantics.service.local.models.requests.fieldConceptService;

import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptResponse;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils;
import com.vallalor.semantics.service.local.models.types.FieldConceptModel;

import javax.annotation.Nonnull;

public class UpdateFieldConceptModel {
    public static com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptRequest toGrpcUpdateFieldConceptRequest(@Nonnull UpdateFieldConceptRequest apiUpdateFieldConceptRequest) {
        com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptRequest.Builder builder = com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptRequest.newBuilder();

        // The concept is converted with FieldConceptModel.toGrpcDefinition and set through
        // addToBuilderIfNotNull; the built request carries no other field.
        LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull(apiUpdateFieldConceptRequest.fieldConcept, builder::setFieldConcept, FieldConceptModel::toGrpcDefinition);

        return builder.build();
    }

    public static UpdateFieldConceptResponse toApiUpdateFieldConceptResponse(com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptResponse grpcUpdateFieldConceptResponse) {
        // A protobuf message getter returns a default instance when the field is unset, so
        // toApiDefinition always receives a non-null message.
        return new UpdateFieldConceptResponse(FieldConceptModel.toApiDefinition(grpcUpdateFieldConceptResponse.getFieldConcept()));
    }
}
