package com.vallalor.grpc.clientbuilder;

import com.vallalor.grpc.conversion.ConversionUtils;

/**
 * Parses a response for the case where the response as defined in the GRPC service is usable already.
 * This would typically be the case where the type is either a wrapped primitive (i.e. a Double) or a
 * ProtoBuf generated object that needs no extra parsing.
 *
 */
class ResponseParserDefault implements IResponseParser {
    @Override
    public Object parse(Object response) {
        // Values with a Java equivalent are converted. Anything else, such as a generated message,
        // is returned unchanged.
        return ConversionUtils.isConvertibleToJava(response) ?
            ConversionUtils.convertProtoBufToJava(response) : response;
    }
}
