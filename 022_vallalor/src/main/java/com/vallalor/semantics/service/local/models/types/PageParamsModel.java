package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.SemanticsService;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents general parameters related to the pagination
 */
public class PageParamsModel
{
    /**
     * Converts a value from API to gRPC
     * @param apiPageParams API definition of the page parameters
     * @return gRPC definition of the page parameters
     */
    public static SemanticsService.PageParams toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.semanticsService.PageParams apiPageParams ) {
        // Size is set unconditionally. The token is optional, so the first request can omit it.
        SemanticsService.PageParams.Builder builder = SemanticsService.PageParams.newBuilder();

        // Size
        builder.setSize( apiPageParams.size );

        // Token
        addToBuilderIfNotNull( apiPageParams.token, builder::setToken );

        return builder.build();
    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcPageParams gRPC definition of the page parameters
     * @return API definition of the page parameters
     */
    public static com.vallalor.semantics.api.contract.semanticsService.PageParams toApiDefinition(SemanticsService.PageParams grpcPageParams) {
        // An unset token reads back as an empty string, so a null token on the way in becomes ""
        // on the way out.
        return new com.vallalor.semantics.api.contract.semanticsService.PageParams(
                grpcPageParams.getSize(),
                grpcPageParams.getToken()
        );
    }
}
