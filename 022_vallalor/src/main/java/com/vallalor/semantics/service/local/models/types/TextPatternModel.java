package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.NameOuterClass.TextPattern;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents a text pattern entity
 */
public class TextPatternModel
{
    /**
     * Converts a value from API to gRPC
     * @param apiTextPattern API definition of the value characteristics' matching pattern
     * @return gRPC definition of the value characteristics' matching pattern
     */
    public static TextPattern toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.name.TextPattern apiTextPattern) {
        // A null regexps list is skipped. A list containing a null element would still be rejected
        // by addAllRegexps.
        TextPattern.Builder builder = TextPattern.newBuilder();

        // Regexps
        addToBuilderIfNotNull( apiTextPattern.regexps,builder::addAllRegexps );

        return builder.build();
    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcTextPattern gRPC definition of the value characteristics' matching pattern
     * @return API definition of the value characteristics' matching pattern
     */
    public static com.vallalor.semantics.api.contract.name.TextPattern toApiDefinition(TextPattern grpcTextPattern) {
        // Returns an empty list, never null, when no regexps were sent.
        return new com.vallalor.semantics.api.contract.name.TextPattern(grpcTextPattern.getRegexpsList());
    }
}
