/*
 * Returns raw site setting entries for a list of setting names. It is a Spring bean created only
 * when the gRPC condition holds, and the proxy is built once in the constructor.
 */
package com.vallalor.loom.grpc;

import com.vallalor.loom.rest.spring.EnableGrpcCondition;
import com.vallalor.sitesetting.v1.SiteSettingService;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableGrpcCondition.class)
public class SiteSettingServiceGrpcClient {

  private final ISiteSettingServiceGrpc client;

  @Autowired
  public SiteSettingServiceGrpcClient(@Nonnull IGrpcClientProvider grpcClientProvider) {client = grpcClientProvider.constructClient(ISiteSettingServiceGrpc.class);}

  /**
   * Passes the names through unchanged and returns only the setting list from the response.
   */
  public List<SiteSettingService.SiteSetting> getSiteSettingsList(List<String > settingNames) {
    return client
        .getSiteSettings(settingNames)
        .getSiteSettingsList();
  }
}
