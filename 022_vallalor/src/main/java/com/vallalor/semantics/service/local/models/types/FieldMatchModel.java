/*
 * Converts one field match between API and gRPC forms: a field concept URI with a weight, and
 * optionally the concept itself. FieldConceptModel handles the concept, and value matches are read
 * back through ValueMatchModel.
 */
package com.vallalor.semantics.service.local.models.types;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

import com.vallalor.semantics.MatchServiceOuterClass;
import com.vallalor.semantics.api.contract.matchService.FieldMatch;

import javax.annotation.Nonnull;

public class FieldMatchModel {
  public static MatchServiceOuterClass.FieldMatch toGrpcDefinition(
      @Nonnull FieldMatch apiFieldMatch) {
    MatchServiceOuterClass.FieldMatch.Builder builder =
        MatchServiceOuterClass.FieldMatch.newBuilder();

    // The weight is always written, while the URI and the concept go through the helper.
    builder.setWeight(apiFieldMatch.weight);

    addToBuilderIfNotNull(apiFieldMatch.fieldConceptURI, builder::setFieldConceptUri);
    addToBuilderIfNotNull(
        apiFieldMatch.fieldConcept, builder::setFieldConcept, FieldConceptModel::toGrpcDefinition);

    return builder.build();
  }

  public static FieldMatch toApiDefinition(MatchServiceOuterClass.FieldMatch grpcFieldMatch) {
    // When the message has no field concept, protobuf hands over a default instance, so
    // FieldConceptModel still builds an API concept from empty fields.
    return new FieldMatch(
        grpcFieldMatch.getFieldConceptUri(),
        grpcFieldMatch.getWeight(),
        FieldConceptModel.toApiDefinition(
            grpcFieldMatch.getFieldConcept()),
        ValueMatchModel.toApiDefinition(grpcFieldMatch.getValueMatchesList()));
  }
}
