/*
 * Converts a field concept filter between API and gRPC forms. All five filter parts are copied
 * across: object concept URI, data type, field role, field concept URIs and ontology URIs. Data
 * type and field role go through their own models, while the URI lists are added to the repeated
 * fields as they are.
 */
package com.vallalor.semantics.service.local.models.types;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConceptFilter;

import javax.annotation.Nonnull;

public class FieldConceptFilterModel {
  public static FieldConceptServiceOuterClass.FieldConceptFilter toGrpcDefinition(
      @Nonnull FieldConceptFilter fieldConceptFilter) {
    FieldConceptServiceOuterClass.FieldConceptFilter.Builder builder =
        FieldConceptServiceOuterClass.FieldConceptFilter.newBuilder();

    addToBuilderIfNotNull(fieldConceptFilter.objectConceptUri, builder::setObjectConceptUri);
    addToBuilderIfNotNull(
        fieldConceptFilter.datatype, builder::setDataType, DataTypeModel::toGrpcDefinition);
    addToBuilderIfNotNull(
        fieldConceptFilter.fieldRole, builder::setFieldRole, FieldRoleModel::toGrpcDefinition);
    addToBuilderIfNotNull(fieldConceptFilter.fieldConceptUris, builder::addAllFieldConceptUris);
    addToBuilderIfNotNull(fieldConceptFilter.ontologyUris, builder::addAllOntologyUris);

    return builder.build();
  }

  public static FieldConceptFilter toApiDefinition(
      FieldConceptServiceOuterClass.FieldConceptFilter grpcFieldConceptFilter) {
    // Unset proto fields come back as protobuf defaults: an empty string, the enum's zero constant
    // or an empty list. The API filter is filled from those defaults, not from null.
    return new FieldConceptFilter(
        grpcFieldConceptFilter.getObjectConceptUri(),
        DataTypeModel.toApiDefinition(grpcFieldConceptFilter.getDataType()),
        FieldRoleModel.toApiDefinition(grpcFieldConceptFilter.getFieldRole()),
        grpcFieldConceptFilter.getFieldConceptUrisList(),
        grpcFieldConceptFilter.getOntologyUrisList());
  }
}
