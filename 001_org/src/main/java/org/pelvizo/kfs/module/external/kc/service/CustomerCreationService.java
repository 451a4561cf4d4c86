package org.pelvizo.kfs.module.external.kc.service;

import javax.jws.WebService;

/**
 * Service endpoint interface of the port that {@link CustomerCreationServiceSOAP} returns.
 * No caller in this code base invokes an operation on it, so it declares none.
 */
@WebService(name = "CustomerCreationService", targetNamespace = "http://kfs.pelvizo.org/kc-kfs/v2_0")
public interface CustomerCreationService {

}
