package gov.nih.era.external;

import javax.jws.WebService;

/**
 * Service endpoint interface of the port that {@link SubmissionImageService} returns.
 * No caller in this code base invokes an operation on it, so it declares none.
 */
@WebService(name = "SubmissionImageServiceStub", targetNamespace = "http://era.nih.gov/External")
public interface SubmissionImageServiceStub {

}
