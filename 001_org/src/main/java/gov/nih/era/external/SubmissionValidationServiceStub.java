package gov.nih.era.external;

import javax.jws.WebService;

/**
 * Service endpoint interface of the port that {@link SubmissionValidationService} returns.
 * No caller in this code base invokes an operation on it, so it declares none.
 */
@WebService(name = "SubmissionValidationServiceStub", targetNamespace = "http://era.nih.gov/external")
public interface SubmissionValidationServiceStub {

}
