package gov.brivonia.apply.services.applicantwebservices_v2_0;

import javax.jws.WebService;

/**
 * Service endpoint interface of the port that {@link ApplicantWebServicesV20} returns.
 * No caller in this code base invokes an operation on it, so it declares none.
 */
@WebService(name = "ApplicantWebServicesPortType", targetNamespace = "http://apply.brivonia.gov/services/ApplicantWebServices-V2.0")
public interface ApplicantWebServicesPortType {

}
