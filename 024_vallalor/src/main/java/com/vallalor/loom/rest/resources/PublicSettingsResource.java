/*
 * Exposes under /public a single boolean telling clients whether external browser authentication
 * is on, choosing its source by deployment. It uses a feature flag when appConfig.isTableauCloud()
 * is true, and otherwise a property injected at startup. The controller is only created when the
 * FlowEditorMode condition matches.
 */
package com.vallalor.loom.rest.resources;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.rest.spring.AppConfig;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "publicSettings", description = "Publicly available settings API")
@RequestMapping(value = "/public")
@RestController
@Conditional(FlowEditorMode.class)
public class PublicSettingsResource {

  @Autowired private AppConfig appConfig;

  /**
   * Read once at bean creation and defaults to false when the property is absent.
   */
  @Value("${wgserver.authentication.prep_builder_externalbrowser:false}")
  private boolean wgserverAuthenticationPrepBuilderExternalBrowser;

  /**
   * Returns boolean indicating whether or not external browser auth is enabled.
   *
   * <p>In Tableau Cloud, the endpoint returns the result of a feature flag check; otherwise it
   * returns the configured server setting.
   */
  @Operation(summary = "isExternalBrowserAuthEnabled", operationId = "isExternalBrowserAuthEnabled")
  @GetMapping("/externalBrowserAuthEnabled")
  @Instrumented("isExternalBrowserAuthEnabled")
  public boolean isExternalBrowserAuthEnabled() {
    // The cloud check wins outright: the property above is never consulted on that path, and the
    // flag is looked up on every request rather than cached here.
    if (appConfig.isTableauCloud()) {
      return FeatureFlags.isFeatureFlagEnabled("prepBuilderExternalBrowserAuth");
    }
    return wgserverAuthenticationPrepBuilderExternalBrowser;
  }
}
