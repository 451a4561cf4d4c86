/*
 * Reads a site's settings over gRPC and reduces them to the local SiteSettings model, or returns
 * external write settings unchanged.
 */
package com.vallalor.loom.grpc;

import com.vallalor.loom.common.siteSettings.SiteSettings;
import com.vallalor.sitesettings.v1.ExternalWriteSettings;
import com.vallalor.sitesettings.v1.GetSiteSettingsResponse;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

public class SiteSettingsServiceGrpcClient {
    private final SiteSettingsServiceGrpc client;

    @Autowired
    public SiteSettingsServiceGrpcClient(@Nonnull IGrpcClientProvider grpcClientProvider) {
        client = grpcClientProvider.constructClient(SiteSettingsServiceGrpc.class);
    }

    public SiteSettings getSiteSettings(final String siteLuid) {
        GetSiteSettingsResponse getSiteSettingsResponse = client.getSiteSettings(siteLuid);
        // Only the Einstein-in-flow flag is copied from the response. The site luid stored is the
        // one the caller passed, not one read back from the service.
        SiteSettings siteSettings = new SiteSettings(
                siteLuid,
                getSiteSettingsResponse.getSettings().getIsEinsteinInFlowEnabled()
        );

        return siteSettings;
    }

    public ExternalWriteSettings getExternalWriteSettings(final String siteLuid) {
        // No conversion is done here: the protobuf message goes straight to the caller.
        return client.getExternalWriteSettings(siteLuid);
    }
}
