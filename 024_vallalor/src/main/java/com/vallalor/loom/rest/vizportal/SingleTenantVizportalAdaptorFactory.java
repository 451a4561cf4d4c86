package com.vallalor.loom.rest.vizportal;

import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.vizportal.LatestVersionVizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;

/**
 * One user, one server: every create call answers the same adaptor, so the server sign-in that
 * one request stores (processCredentials) serves the later ones.
 */
public class SingleTenantVizportalAdaptorFactory implements VizportalAdaptorFactory {
  /** The app context of the one tenant. */
  private final PrepAppContext appContext;
  private VizportalAdaptor adaptor;

  public SingleTenantVizportalAdaptorFactory(PrepAppContext appContext) {
    this.appContext = appContext;
  }

  @Override
  public synchronized VizportalAdaptor create() {
    if (adaptor == null) {
      adaptor = new LatestVersionVizportalAdaptor(false);
    }
    return adaptor;
  }
}
