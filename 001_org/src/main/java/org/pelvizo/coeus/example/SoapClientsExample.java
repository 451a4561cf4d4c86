/*
 * Exercises every generated SOAP client in turn: main turns the base URL into each service's WSDL
 * address through wsdl, lets the client's constructor read that WSDL, asks it for its port and
 * passes the port to print, which shows the port's interface and the endpoint address taken from
 * the WSDL. It ends by chaining the setters of an xfaPut action and printing what they stored.
 */
package org.pelvizo.coeus.example;

import java.net.URL;

import javax.xml.ws.BindingProvider;

import gov.brivonia.apply.services.applicantwebservices_v2_0.ApplicantWebServicesV20;
import gov.nih.era.external.SubmissionImageService;
import gov.nih.era.external.SubmissionValidationService;
import gov.nih.era.sads.external.SubmissionAgencyDataService;
import org.pelvizo.coeus.common.api.pdf.dto.LinkDto;
import org.pelvizo.coeus.common.api.pdf.dto.XfaPutActionDto;
import org.pelvizo.kfs.module.external.kc.service.AccountCreationServiceSOAP;
import org.pelvizo.kfs.module.external.kc.service.BudgetAdjustmentServiceSOAP;
import org.pelvizo.kfs.module.external.kc.service.CustomerCreationServiceSOAP;
import org.pelvizo.kfs.module.external.kc.service.DunningCampaignServiceSOAP;

/**
 * Example use of the library: builds each SOAP client from the WSDL its service publishes under
 * the base URL given (default http://127.0.0.1:8089), gets its port, and builds an xfaPut action.
 */
public class SoapClientsExample {

    public static void main(String[] args) throws Exception {
        String base = args.length > 0 ? args[0] : "http://127.0.0.1:8089";
        print(new ApplicantWebServicesV20(wsdl(base, "ApplicantWebServices-V2.0")).getApplicantWebServicesSoapPort());
        print(new SubmissionImageService(wsdl(base, "SubmissionImageService")).getHttpSoap11Endpoint());
        print(new SubmissionValidationService(wsdl(base, "SubmissionValidationService")).getHttpSoap11Endpoint());
        print(new SubmissionAgencyDataService(wsdl(base, "SubmissionAgencyDataService")).getHttpSoap11Endpoint());
        print(new AccountCreationServiceSOAP(wsdl(base, "accountCreationServiceSOAP")).getAccountCreationServicePort());
        print(new BudgetAdjustmentServiceSOAP(wsdl(base, "budgetAdjustmentServiceSOAP")).getBudgetAdjustmentServicePort());
        print(new CustomerCreationServiceSOAP(wsdl(base, "customerCreationServiceSOAP")).getCustomerCreationServicePort());
        print(new DunningCampaignServiceSOAP(wsdl(base, "dunningCampaignServiceSOAP")).getDunningCampaignServicePort());

        // Each setter returns the action itself, so the calls chain; the line below prints the
        // name xfaPut, the id 1 and the settings holding flatten=true.
        XfaPutActionDto action = new XfaPutActionDto().actionId("1").source(new LinkDto()).target(new LinkDto())
                .xfaData("<xfa:data/>").putCustomSettingsItem("flatten", true);
        System.out.println("action " + action.getName() + " #" + action.getActionId() + " " + action.getCustomSettings());
    }

    static URL wsdl(String base, String service) throws Exception {
        return new URL(base + "/" + service + "?wsdl");
    }

    /**
     * Prints the name of the proxy's first interface, then the endpoint address its request
     * context holds under the standard JAX-WS key; the cast needs the port to implement
     * BindingProvider.
     */
    static void print(Object port) {
        System.out.println(port.getClass().getInterfaces()[0].getName() + " -> "
                + ((BindingProvider) port).getRequestContext().get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY));
    }
}
