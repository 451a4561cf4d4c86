/*
 * Publishes the SOAP services on a free local port once for the whole class and checks every
 * generated client against them: built from its service's WSDL, each must give a port of its
 * endpoint interface whose address is the one published. The static base and endpoints are set by
 * publish before any test runs, read by the tests, and used by stop after the last one. A further
 * test checks that a wrong WSDL location fails as soon as the client is constructed.
 */
package org.pelvizo.coeus.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import gov.brivonia.apply.services.applicantwebservices_v2_0.ApplicantWebServicesPortType;
import gov.brivonia.apply.services.applicantwebservices_v2_0.ApplicantWebServicesV20;
import gov.nih.era.external.SubmissionImageService;
import gov.nih.era.external.SubmissionImageServiceStub;
import gov.nih.era.external.SubmissionValidationService;
import gov.nih.era.external.SubmissionValidationServiceStub;
import gov.nih.era.sads.external.ExternalSubmissionAgencyDataServiceStub;
import gov.nih.era.sads.external.SubmissionAgencyDataService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.pelvizo.kfs.module.external.kc.service.AccountCreationService;
import org.pelvizo.kfs.module.external.kc.service.AccountCreationServiceSOAP;
import org.pelvizo.kfs.module.external.kc.service.BudgetAdjustmentService;
import org.pelvizo.kfs.module.external.kc.service.BudgetAdjustmentServiceSOAP;
import org.pelvizo.kfs.module.external.kc.service.CustomerCreationService;
import org.pelvizo.kfs.module.external.kc.service.CustomerCreationServiceSOAP;
import org.pelvizo.kfs.module.external.kc.service.DunningCampaignService;
import org.pelvizo.kfs.module.external.kc.service.DunningCampaignServiceSOAP;

import soapservices.SoapServices;

class SoapClientsTest {

    /**
     * Turns a WSDL URL into a port, so one parameterized test can drive clients whose port getters
     * have different names.
     */
    interface Client {
        Object port(URL wsdl);
    }

    static String base;
    static List<Endpoint> endpoints;

    @BeforeAll
    static void publish() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed at once so the services
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            base = "http://127.0.0.1:" + socket.getLocalPort();
        }
        // The endpoints are kept so stop can end each one after the last test.
        endpoints = SoapServices.publish(base);
    }

    @AfterAll
    static void stop() {
        // Stopping each endpoint ends its publication, so the services don't outlive the test
        // class.
        endpoints.forEach(Endpoint::stop);
    }

    /**
     * Each case gives the path segment the service answers under, the interface its port must
     * implement, and how to build that port.
     */
    static Stream<Arguments> clients() {
        return Stream.of(
                Arguments.of("ApplicantWebServices-V2.0", ApplicantWebServicesPortType.class,
                        (Client) url -> new ApplicantWebServicesV20(url).getApplicantWebServicesSoapPort()),
                Arguments.of("SubmissionImageService", SubmissionImageServiceStub.class,
                        (Client) url -> new SubmissionImageService(url).getHttpSoap11Endpoint()),
                Arguments.of("SubmissionValidationService", SubmissionValidationServiceStub.class,
                        (Client) url -> new SubmissionValidationService(url).getHttpSoap11Endpoint()),
                Arguments.of("SubmissionAgencyDataService", ExternalSubmissionAgencyDataServiceStub.class,
                        (Client) url -> new SubmissionAgencyDataService(url).getHttpSoap11Endpoint()),
                Arguments.of("accountCreationServiceSOAP", AccountCreationService.class,
                        (Client) url -> new AccountCreationServiceSOAP(url).getAccountCreationServicePort()),
                Arguments.of("budgetAdjustmentServiceSOAP", BudgetAdjustmentService.class,
                        (Client) url -> new BudgetAdjustmentServiceSOAP(url).getBudgetAdjustmentServicePort()),
                Arguments.of("customerCreationServiceSOAP", CustomerCreationService.class,
                        (Client) url -> new CustomerCreationServiceSOAP(url).getCustomerCreationServicePort()),
                Arguments.of("dunningCampaignServiceSOAP", DunningCampaignService.class,
                        (Client) url -> new DunningCampaignServiceSOAP(url).getDunningCampaignServicePort()));
    }

    @ParameterizedTest
    @MethodSource("clients")
    void clientReachesItsPortFromTheServicesWsdl(String service, Class<?> portType, Client client) throws Exception {
        Object port = client.port(SoapClientsExample.wsdl(base, service));

        assertInstanceOf(portType, port);
        assertEquals(base + "/" + service,
                ((BindingProvider) port).getRequestContext().get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY));
    }

    @Test
    void wrongWsdlGivesTheJaxWsError() throws Exception {
        // the checked-in default location does not exist here
        assertThrows(WebServiceException.class, AccountCreationServiceSOAP::new);
        // A path the services don't answer under fails already in the constructor, before any
        // operation is called.
        assertThrows(WebServiceException.class,
                () -> new SubmissionValidationService(SoapClientsExample.wsdl(base, "noSuchService")));
        // the image service's namespace differs in case from the validation service's
        assertThrows(WebServiceException.class,
                () -> new SubmissionImageService(SoapClientsExample.wsdl(base, "SubmissionValidationService")));
    }
}
