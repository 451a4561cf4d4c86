/*
 * Reacts to license activation. When the LicensingContext it subscribes to calls update, it starts
 * telemetry and then initializes the compiler with the app context's current flow edit session.
 */
package com.vallalor.loom.rest.observers;

import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.rest.impl.LicensingContext;
import com.vallalor.loom.rest.services.TelemetryService;

import javax.annotation.Nonnull;

public class ActivateLicenseObserver implements IObserver {

  @Nonnull private final LicensingContext licensingContext;
  @Nonnull private final TelemetryService telemetryService;
  @Nonnull private final PrepAppContext appContext;
  @Nonnull private final LoomCompiler loomCompiler;

  public ActivateLicenseObserver(
      LicensingContext licensingContext,
      TelemetryService telemetryService,
      PrepAppContext appContext,
      LoomCompiler loomCompiler) {
    this.licensingContext = licensingContext;
    // Subscribing inside the constructor means that creating the object is enough to attach it,
    // and update can run whenever licensingContext triggers it.
    this.licensingContext.addActivateLicenseObserver(this); // Register itself on Subjects
    this.telemetryService = telemetryService;
    this.appContext = appContext;
    this.loomCompiler = loomCompiler;
  }

  @Override
  public void update() {
    // Telemetry starts before the compiler is initialized, and the flow edit session is fetched
    // anew on each update rather than captured at construction.
    telemetryService.startEndeavour();
    loomCompiler.initialize(appContext.getFlowEditSession());
  }
}
