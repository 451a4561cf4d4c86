package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.NameOuterClass.Name;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents a name entity
 */
public class NameModel
{
    /**
     * Converts a value from API to gRPC
     *
     * @param apiName API definition of the name
     * @return gRPC definition of the name
     */
    public static Name toGrpcDefinition( @Nonnull com.vallalor.semantics.api.contract.name.Name apiName ) {
        // Weight and primary flag are written directly, without the null check applied to locale
        // and name, so they must be present on the API object.
        Name.Builder builder = Name.newBuilder();

        // Weight
        builder.setWeight( apiName.weight);

        // Is Primary
        builder.setIsPrimary( apiName.isPrimary);

        // Locale
        addToBuilderIfNotNull( apiName.locale, builder::setLocale );

        // Name
        addToBuilderIfNotNull( apiName.name, builder::setName );

        return builder.build();
    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcName gRPC definition of  name
     * @return API definition of the  name
     */
    public static com.vallalor.semantics.api.contract.name.Name toApiDefinition(Name grpcName) {
        // Arguments must follow the constructor's order (locale, name, weight, primary), which
        // differs from the order they are set above. An unset locale or name comes back as an
        // empty string, not null.
        return new com.vallalor.semantics.api.contract.name.Name(
                grpcName.getLocale(),
                grpcName.getName(),
                grpcName.getWeight(),
                grpcName.getIsPrimary()
        );
    }

    /**
     * Converts the list of values from API to gRPC
     *
     * @param names list of the API name definitions
     * @return list of the gRPC name definitions
     */
    public static List<Name> listToGrpcDefinition(@Nonnull  List<com.vallalor.semantics.api.contract.name.Name> names )
    {
        // A null list fails here. Element order is kept so the names stay aligned with their
        // source.
        return names
                .stream()
                .map( NameModel::toGrpcDefinition)
                .collect( Collectors.toList() );
    }

    /**
     * Converts the list of values from gRPC to API
     *
     * @param names list of the gRPC name definitions
     * @return list of the API name definitions
     */
    public static List<com.vallalor.semantics.api.contract.name.Name> listToApiDefinition(@Nonnull  List<Name> names )
    {
        // Element order follows the gRPC list.
        return names
                .stream()
                .map( NameModel::toApiDefinition)
                .collect( Collectors.toList() );
    }
}
