package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.FieldConceptOuterClass.FieldRole;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Represents a field role
 */
public class FieldRoleModel
{
    /**
     * Converts a value from API to gRPC
     * @param apiFieldRole API field's role
     * @return gRPC field's role
     */
    public static FieldRole toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.fieldConcept.FieldRole apiFieldRole )
    {
        // Mapping is by constant name, not ordinal, so the API value string must exactly match a
        // FieldRole constant name. If no constant has that name, findValueByName yields null and
        // the conversion fails rather than falling back to a default.
        return FieldRole.valueOf(FieldRole.getDescriptor().findValueByName(apiFieldRole.value()));
    }

    /**
     * Converts a value from gRPC to API
     * @param grpcFieldRole gRPC field's role
     * @return API field's role
     */
    public static com.vallalor.semantics.api.contract.fieldConcept.FieldRole toApiDefinition(FieldRole grpcFieldRole) {
        // The gRPC constant name is handed to fromValue, so both enums must share spellings. In
        // proto3 an UNRECOGNIZED value has no descriptor, so getValueDescriptor throws for it.
        return com.vallalor.semantics.api.contract.fieldConcept.FieldRole.fromValue(grpcFieldRole.getValueDescriptor().getName());
    }

    /**
     * Converts list of value from API to gRPC
     * @param apiFieldRoles list of the API field's roles
     * @return list of the gRPC field's roles
     */
    public static List<FieldRole> listToGrpcDefinition(@Nonnull List<com.vallalor.semantics.api.contract.fieldConcept.FieldRole> apiFieldRoles) {
        // A null list fails here. Order is preserved, and one unmappable role fails the whole
        // list.
        return apiFieldRoles.stream().map(FieldRoleModel::toGrpcDefinition).collect(Collectors.toList());
    }

    /**
     * Converts list of value from gRPC to API
     * @param grpcFieldRoles list of the gRPC field's roles
     * @return list of the API field's roles
     */
    public static List<com.vallalor.semantics.api.contract.fieldConcept.FieldRole> listToApiDefinition(List<FieldRole> grpcFieldRoles) {
        // Element order follows the gRPC list.
        return grpcFieldRoles.stream().map(FieldRoleModel::toApiDefinition).collect(Collectors.toList());
    }
}
