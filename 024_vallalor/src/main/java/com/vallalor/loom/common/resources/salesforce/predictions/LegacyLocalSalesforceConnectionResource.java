/*
 * Serves the Salesforce sign-in flow for prediction mode v1: reading the current identity, signing
 * in, cancelling a pending sign-in and signing out. Every action is delegated to
 * SalesforceCredentialsStore. The identity lookup uses SalesforceConnectionKey.EMPTY, so no
 * endpoint takes connection details from the client. Sign-in and cancel pass the flow edit session
 * from PrepAppContext. signIn reuses getConnection, so its response shows the identity the store
 * reports after the sign-in call.
 */
package com.vallalor.loom.common.resources.salesforce.predictions;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.resources.salesforce.predictions.model.AuthInfo;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsStore;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.vallalor.loom.salesforce.security.model.SalesforceIdentity;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "localSalesforceConnection")
@RequestMapping("/api/predictions/salesforce/connection")
@ConditionalOnApplicationProperty(value = "maestro.prediction.mode", expected = "v1")
@RestController
@Deprecated
public class LegacyLocalSalesforceConnectionResource {

  private final SalesforceCredentialsStore credentialsStore;
  private final PrepAppContext appContext;

  public LegacyLocalSalesforceConnectionResource(
      SalesforceCredentialsStore credentialsStore,
      PrepAppContext appContext) {
    this.credentialsStore = credentialsStore;
    this.appContext = appContext;
  }

  @Timed
  @Operation(summary = "getConnection", operationId = "getConnection")
  @RequestMapping(value = "", method = RequestMethod.GET)
  @Instrumented("getConnection")
  public AuthInfo getConnection() {
    // The EMPTY key is used rather than one from the request, because this endpoint takes no
    // input.
    SalesforceIdentity identity =
      credentialsStore.getCurrentIdentity(SalesforceConnectionKey.EMPTY, appContext.getFlowEditSession());
    // Of the identity, only the user name and instance URL are put into the response.
    return new AuthInfo(identity.getUserName(), identity.getInstanceUrl());
  }

  @Timed
  @Operation(summary = "signIn", operationId = "signIn")
  @RequestMapping(value = "/signin", method = RequestMethod.POST)
  @Instrumented("signIn")
  public AuthInfo signIn() {
    credentialsStore.signIn(appContext.getFlowEditSession());
    // Reads the identity back through getConnection, so the returned AuthInfo reflects the store's
    // state after sign-in.
    return getConnection();
  }

  /**
   * The ResponseStatus annotation makes this void method answer 204 with no body, and signOut does
   * the same.
   */
  @Timed
  @Operation(summary = "cancelSignIn", operationId = "cancelSignIn")
  @RequestMapping(value = "/signin/cancel", method = RequestMethod.POST)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @Instrumented("cancelSignIn")
  public void cancelSignIn() {
    credentialsStore.cancelSignIn(appContext.getFlowEditSession());
  }

  @Timed
  @Operation(summary = "signOut", operationId = "signOut")
  @RequestMapping(value = "/signout", method = RequestMethod.POST)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @Instrumented("signOut")
  public void signOut() {
    // Unlike signIn and cancelSignIn, no flow edit session is passed here.
    credentialsStore.signOut();
  }
}
