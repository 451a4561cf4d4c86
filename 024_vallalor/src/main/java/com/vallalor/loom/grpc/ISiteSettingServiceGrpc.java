/*
 * Declares a lookup of site settings by name on the monolith gRPC service, using the v1
 * sitesetting package.
 */
package com.vallalor.loom.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.sitesetting.v1.SiteSettingService;

import java.util.List;

@GrpcRemotableService(
    serviceName = "monolith_grpc" ,
    grpcServiceClass = com.vallalor.sitesetting.v1.SiteSettingsServiceGrpc.class)
public interface ISiteSettingServiceGrpc {
  /**
   * The names go in the keys field, and SiteSettingServiceGrpcClient unwraps the setting list from
   * the response.
   */
  @GrpcRemotableMethod(requestMessageClass = SiteSettingService.GetSiteSettingsRequest.class)
  SiteSettingService.GetSiteSettingsResponse getSiteSettings(
      @GrpcRemotableParam("keys") List<String > settingNames
      );
}
