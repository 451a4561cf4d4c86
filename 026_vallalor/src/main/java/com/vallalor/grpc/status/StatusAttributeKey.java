package com.vallalor.grpc.status;

import io.grpc.Metadata;

/** Trailer keys attached to a Status, per status code
 *
 * -----------------------------------------------------------
 * StatusCode       Trailer
 * -----------------------------------------------------------
 * ABORTED              resource_id
 * ALREADY_EXISTS       resource_id
 * FAILED_PRECONDITION  resource_id
 * FAILED_PRECONDITION  validation_code
 * INVALID_ARGUMENT     resource_id
 * INVALID_ARGUMENT     attribute_name
 * INVALID_ARGUMENT     validation_code
 * NOT_FOUND            resource_id
 * OUT_OF_RANGE         range_max
 * OUT_OF_RANGE         range_min
 * OUT_OF_RANGE         resource_id
 */
public class StatusAttributeKey {
    /**
     * ASCII-marshalled keys need names without the "-bin" suffix and printable ASCII values.
     */
    public static final Metadata.Key<String> ATTRIBUTE_NAME = Metadata.Key.of("attribute_name", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> OPERATION_NAME = Metadata.Key.of("operation_name", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> RANGE_MAX = Metadata.Key.of("range_max", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> RANGE_MIN = Metadata.Key.of("range_min", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> RESOURCE_ID = Metadata.Key.of("resource_id", Metadata.ASCII_STRING_MARSHALLER);
    /**
     * Service name, operation name and error source are added by StatusServerFactory for every
     * status code, so the table omits them.
     */
    public static final Metadata.Key<String> SERVICE_NAME = Metadata.Key.of("service_name", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> VALIDATION_CODE = Metadata.Key.of("validation_code", Metadata.ASCII_STRING_MARSHALLER);
    /**
     * The header name differs from the field name.
     */
    public static final Metadata.Key<String> ERROR_SOURCE = Metadata.Key.of("tableau_error_source", Metadata.ASCII_STRING_MARSHALLER);
}
