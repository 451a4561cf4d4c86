/*
 * Maps field roles between the semantics contract and the v34 REST enum by string value through
 * each enum's fromValue, singly or, toward the contract, as a list; both enums must share the same
 * value strings.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.FieldRoleType;
import com.vallalor.semantics.api.contract.fieldConcept.FieldRole;

import java.util.List;
import java.util.stream.Collectors;

public class FieldRoleModel
{
    public static FieldRole toFieldRole(FieldRoleType type)
    {
        return FieldRole.fromValue(type.value());
    }

    public static List<FieldRole> toFieldRoles(List<FieldRoleType> types)
    {
        return types.stream().map(type-> toFieldRole(type)).collect(Collectors.toList());
    }

    public static FieldRoleType toFieldRoleType(FieldRole fieldRole)
    {
        return FieldRoleType.fromValue(fieldRole.value());
    }
}
