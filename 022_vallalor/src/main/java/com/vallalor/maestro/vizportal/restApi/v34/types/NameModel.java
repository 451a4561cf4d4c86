/*
 * Converts names between the contract Name and the v34 NameType, singly or as lists, and can
 * flatten names to their bare strings.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.NameType;
import com.vallalor.semantics.api.contract.name.Name;

import java.util.List;
import java.util.stream.Collectors;

public class NameModel
{
    public static Name toName(NameType nameType)
    {
        return new Name(nameType.getLocale(), nameType.getName(), nameType.getWeight(), nameType.isIsPrimary());
    }

    public static List<Name> toNames(List<NameType> nameTypes)
    {
        return nameTypes.stream().map(n->toName(n)).collect(Collectors.toList());
    }

    /**
     * Keeps only each name's text, in order, as an Object array; locale, weight and primary flag
     * are dropped.
     */
    public static Object[] toNameObjects(List<Name> names)
    {
        return names.stream().map(n->n.name).collect(Collectors.toList()).toArray();
    }

    public static NameType toNameType(Name name)
    {
        if (name == null)
        {
            return null;
        }
        NameType ret = new NameType();
        // A missing locale is sent as an empty string, so reading it back with toName gives ""
        // rather than null.
        ret.setLocale(name.locale == null ? "" : name.locale);
        ret.setIsPrimary(name.isPrimary);
        ret.setName(name.name);
        ret.setWeight(name.weight);
        return ret;
    }

    public static List<NameType> toNameTypes(List<Name> names)
    {
        return names.stream().map(n->toNameType(n)).collect(Collectors.toList());
    }
}
