/*
 * Converts a field concept between API and gRPC forms. The outgoing message is built field by
 * field: nested parts go through their models and timestamps through
 * LocalSemanticServiceGrpcUtils.toTimestamp. The incoming message is read with its getters into
 * the API constructor, with timestamps going through fromTimestamp. The two directions carry the
 * name differently: outgoing, it becomes a one-element names list, while incoming, the API name
 * argument is an empty string.
 */
package com.vallalor.semantics.service.local.models.types;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;
import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.fromTimestamp;

import com.google.common.collect.ImmutableList;
import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.name.Name;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils;

import javax.annotation.Nonnull;

public class FieldConceptModel {
  public static FieldConceptOuterClass.FieldConcept toGrpcDefinition(
          @Nonnull FieldConcept fieldConcept) {
    FieldConceptOuterClass.FieldConcept.Builder builder =
            FieldConceptOuterClass.FieldConcept.newBuilder();

    addToBuilderIfNotNull(fieldConcept.uri, builder::setUri);
    addToBuilderIfNotNull(fieldConcept.objectConceptUri, builder::setObjectConceptUri);
    // The single API name is wrapped in a Name whose other constructor arguments are null, 1.0 and
    // true. The list itself is never null, so the helper always receives a list to convert with
    // NameModel.listToGrpcDefinition.
    ImmutableList<Name> names = ImmutableList.of(new Name(null, fieldConcept.name, 1.0, true));
    addToBuilderIfNotNull(names, builder::addAllNames, NameModel::listToGrpcDefinition);
    addToBuilderIfNotNull(
            fieldConcept.nameCharacteristics,
        builder::setNameCharacteristics,
        NameCharacteristicsModel::toGrpcDefinition);
    addToBuilderIfNotNull(fieldConcept.description, builder::setDescription);
    addToBuilderIfNotNull(fieldConcept.parentFieldConceptUri, builder::setParentFieldConceptUri);
    // Data types and field roles are converted as whole lists, keeping element order.
    addToBuilderIfNotNull(
            fieldConcept.dataTypes, builder::addAllDataTypes, DataTypeModel::listToGrpcDefinition);
    addToBuilderIfNotNull(
            fieldConcept.fieldRoles, builder::addAllFieldRoles, FieldRoleModel::listToGrpcDefinition);
    addToBuilderIfNotNull(fieldConcept.defaultFormats, builder::addAllDefaultFormats);
    addToBuilderIfNotNull(
        fieldConcept.valuesCharacteristics,
        builder::setValueCharacteristics,
        ValueCharacteristicsModel::toGrpcDefinition);
    addToBuilderIfNotNull(fieldConcept.ownerId, builder::setOwnerId);
    addToBuilderIfNotNull(
            fieldConcept.createdAt, builder::setCreatedAt, LocalSemanticServiceGrpcUtils::toTimestamp);
    addToBuilderIfNotNull(
            fieldConcept.updatedAt, builder::setUpdatedAt, LocalSemanticServiceGrpcUtils::toTimestamp);

    return builder.build();
  }

  public static FieldConcept toApiDefinition(
      FieldConceptOuterClass.FieldConcept grpcFieldConcept) {
    // Arguments follow the API constructor's order, and unset message fields arrive as protobuf
    // defaults. The constructor's last argument is always null.
    return new FieldConcept(
        grpcFieldConcept.getUri(),
        grpcFieldConcept.getObjectConceptUri(),
            "",
        NameCharacteristicsModel.toApiDefinition(grpcFieldConcept.getNameCharacteristics()),
        grpcFieldConcept.getDescription(),
        grpcFieldConcept.getParentFieldConceptUri(),
        DataTypeModel.listToApiDefinition(grpcFieldConcept.getDataTypesList()),
        FieldRoleModel.listToApiDefinition(grpcFieldConcept.getFieldRolesList()),
        grpcFieldConcept.getDefaultFormatsList(),
        ValueCharacteristicsModel.toApiDefinition(grpcFieldConcept.getValueCharacteristics()),
        grpcFieldConcept.getOwnerId(),
        fromTimestamp(grpcFieldConcept.getCreatedAt()),
        fromTimestamp(grpcFieldConcept.getUpdatedAt()),
        null);
  }
}
