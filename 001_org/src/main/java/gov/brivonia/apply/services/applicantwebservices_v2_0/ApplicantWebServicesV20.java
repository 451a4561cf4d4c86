/*
 * Builds a typed client for a remote SOAP service on the JAX-WS Service base class. The service
 * and port qualified names are fixed here, and a default WSDL URL is resolved once when the class
 * loads. Callers construct the client with that default or with their own WSDL URL, service name
 * and features. They then call getApplicantWebServicesSoapPort to get a proxy whose method calls
 * go out as SOAP requests to that port.
 */
package gov.brivonia.apply.services.applicantwebservices_v2_0;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ApplicantWebServices-V2.0", targetNamespace = "http://apply.brivonia.gov/services/ApplicantWebServices-V2.0", wsdlLocation = "file:/codebuild/output/src070/src/s3/00/coeus-impl/src/main/resources/wsdl/ApplicantWebServices-V2_0.wsdl")
public class ApplicantWebServicesV20
    extends Service
{

    /**
     * Assigned exactly once, by the static block below. It stays null if the fixed location string
     * cannot be parsed, and the no-argument and features-only constructors pass it on unchanged.
     */
    public final static URL WSDL_LOCATION;
    /**
     * Namespace and local name must match the WSDL's service element exactly, since QName equality
     * is case-sensitive.
     */
    public final static QName SERVICE = new QName("http://apply.brivonia.gov/services/ApplicantWebServices-V2.0", "ApplicantWebServices-V2.0");
    public final static QName ApplicantWebServicesSoapPort = new QName("http://apply.brivonia.gov/services/ApplicantWebServices-V2.0", "ApplicantWebServicesSoapPort");
    static {
        // Starting from null lets the final field be assigned on every path, including the one
        // through the catch block.
        URL url = null;
        try {
            url = new URL("file:/codebuild/output/src070/src/s3/00/coeus-impl/src/main/resources/wsdl/ApplicantWebServices-V2_0.wsdl");
        } catch (MalformedURLException e) {
            // A parse failure is logged at INFO and not rethrown, so class loading still succeeds.
            Logger.getLogger(ApplicantWebServicesV20 .class.getName()).log(Level.INFO, "Can not initialize the default wsdl from {0}", "file:/codebuild/output/src070/src/s3/00/coeus-impl/src/main/resources/wsdl/ApplicantWebServices-V2_0.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public ApplicantWebServicesV20(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    /**
     * Unlike the single-URL constructor, this one takes the service name from the caller instead
     * of SERVICE.
     */
    public ApplicantWebServicesV20(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ApplicantWebServicesV20() {
        super(WSDL_LOCATION, SERVICE);
    }

    public ApplicantWebServicesV20(WebServiceFeature... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public ApplicantWebServicesV20(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public ApplicantWebServicesV20(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns ApplicantWebServicesPortType
     */
    @WebEndpoint(name = "ApplicantWebServicesSoapPort")
    public ApplicantWebServicesPortType getApplicantWebServicesSoapPort() {
        // The port QName selects which WSDL port the proxy is bound to, and the interface class
        // fixes the Java methods it exposes.
        return super.getPort(ApplicantWebServicesSoapPort, ApplicantWebServicesPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ApplicantWebServicesPortType
     */
    @WebEndpoint(name = "ApplicantWebServicesSoapPort")
    public ApplicantWebServicesPortType getApplicantWebServicesSoapPort(WebServiceFeature... features) {
        return super.getPort(ApplicantWebServicesSoapPort, ApplicantWebServicesPortType.class, features);
    }

}
