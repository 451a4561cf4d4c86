package gov.nih.era.sads.external;

import javax.jws.WebService;

/**
 * Service endpoint interface of the port that {@link SubmissionAgencyDataService} returns.
 * No caller in this code base invokes an operation on it, so it declares none.
 */
@WebService(name = "ExternalSubmissionAgencyDataServiceStub", targetNamespace = "http://era.nih.gov/sads/external")
public interface ExternalSubmissionAgencyDataServiceStub {

}
