/*
 * Immutable pair of a ProbeResult status and a free-text message, both set once in the constructor
 * and only read afterward.
 */
package com.fennerix.discovery.probe.aws;

import com.fennerix.discovery.ProbeResult;

public class AuthResult {

  private final ProbeResult.Status status;
  private final String message;


  public AuthResult(ProbeResult.Status status, String message) {
    this.status = status;
    this.message = message;
  }


  public ProbeResult.Status getStatus() {
    return status;
  }


  public String getMessage() {
    return message;
  }

}
