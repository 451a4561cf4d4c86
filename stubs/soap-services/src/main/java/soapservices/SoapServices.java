package soapservices;

import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

/**
 * Stand-in for the SOAP servers that the 001_org clients call. Each nested class is one service,
 * published with the JAX-WS runtime under the service name and port name its client asks for, at
 * BASE/SERVICE (WSDL at BASE/SERVICE?wsdl). No caller invokes an operation, so the services offer
 * none; a call gets the runtime's SOAP fault.
 */
public final class SoapServices {

    static final String APPLY = "http://apply.brivonia.gov/services/ApplicantWebServices-V2.0";
    static final String KFS = "http://kfs.pelvizo.org/kc-kfs/v2_0";

    @WebService(name = "ApplicantWebServicesPortType", serviceName = "ApplicantWebServices-V2.0",
            portName = "ApplicantWebServicesSoapPort", targetNamespace = APPLY)
    public static class ApplicantWebServices {
    }

    @WebService(name = "SubmissionImageServiceStub", serviceName = "SubmissionImageService",
            portName = "HttpSoap11Endpoint", targetNamespace = "http://era.nih.gov/External")
    public static class SubmissionImage {
    }

    @WebService(name = "SubmissionValidationServiceStub", serviceName = "SubmissionValidationService",
            portName = "HttpSoap11Endpoint", targetNamespace = "http://era.nih.gov/external")
    public static class SubmissionValidation {
    }

    @WebService(name = "ExternalSubmissionAgencyDataServiceStub", serviceName = "SubmissionAgencyDataService",
            portName = "HttpSoap11Endpoint", targetNamespace = "http://era.nih.gov/sads/external")
    public static class SubmissionAgencyData {
    }

    @WebService(name = "AccountCreationService", serviceName = "accountCreationServiceSOAP",
            portName = "accountCreationServicePort", targetNamespace = KFS)
    public static class AccountCreation {
    }

    @WebService(name = "BudgetAdjustmentService", serviceName = "budgetAdjustmentServiceSOAP",
            portName = "budgetAdjustmentServicePort", targetNamespace = KFS)
    public static class BudgetAdjustment {
    }

    @WebService(name = "CustomerCreationService", serviceName = "customerCreationServiceSOAP",
            portName = "customerCreationServicePort", targetNamespace = KFS)
    public static class CustomerCreation {
    }

    @WebService(name = "DunningCampaignService", serviceName = "dunningCampaignServiceSOAP",
            portName = "dunningCampaignServicePort", targetNamespace = KFS)
    public static class DunningCampaign {
    }

    private SoapServices() {
    }

    /** Publishes every service under base (e.g. http://127.0.0.1:8089); stop each endpoint when done. */
    public static List<Endpoint> publish(String base) {
        List<Endpoint> endpoints = new ArrayList<>();
        for (Object service : new Object[] {new ApplicantWebServices(), new SubmissionImage(),
                new SubmissionValidation(), new SubmissionAgencyData(), new AccountCreation(),
                new BudgetAdjustment(), new CustomerCreation(), new DunningCampaign()}) {
            String name = service.getClass().getAnnotation(WebService.class).serviceName();
            endpoints.add(Endpoint.publish(base + "/" + name, service));
        }
        return endpoints;
    }

    /** Usage: SoapServices [port] (default 8089); serves on 127.0.0.1 until stopped. */
    public static void main(String[] args) {
        String base = "http://127.0.0.1:" + (args.length > 0 ? args[0] : "8089");
        for (Endpoint endpoint : publish(base)) {
            System.out.println(base + "/" + endpoint.getImplementor().getClass()
                    .getAnnotation(WebService.class).serviceName() + "?wsdl");
        }
    }
}
