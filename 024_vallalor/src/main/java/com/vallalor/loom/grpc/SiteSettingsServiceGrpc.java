/*
 * Declares two reads on the monolith gRPC service, both keyed by a site luid: the general settings
 * and the external write settings.
 */
package com.vallalor.loom.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.sitesettings.v1.ExternalWriteSettings;
import com.vallalor.sitesettings.v1.GetExternalWriteSettingsRequest;
import com.vallalor.sitesettings.v1.GetSiteSettingsRequest;
import com.vallalor.sitesettings.v1.GetSiteSettingsResponse;

@GrpcRemotableService(
    serviceName = "monolith_grpc",
    grpcServiceClass = com.vallalor.sitesettings.v1.SiteSettingsServiceGrpc.class)
public interface SiteSettingsServiceGrpc {

    /**
     * Uses the v1 sitesettings request, a different package from the sitesetting interface that
     * looks settings up by name.
     */
    @GrpcRemotableMethod(requestMessageClass = GetSiteSettingsRequest.class)
    GetSiteSettingsResponse getSiteSettings(
            @GrpcRemotableParam("luid") String luid
    );

    /**
     * Returns the settings message itself rather than a wrapping response.
     */
    @GrpcRemotableMethod(requestMessageClass = GetExternalWriteSettingsRequest.class)
    ExternalWriteSettings getExternalWriteSettings(
            @GrpcRemotableParam("luid") String luid
    );

}
