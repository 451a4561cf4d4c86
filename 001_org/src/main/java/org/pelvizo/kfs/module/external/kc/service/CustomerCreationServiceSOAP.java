/*
 * Builds JAX-WS client proxies for the customer creation endpoint. One namespace holds the service
 * and port QNames, which are paired with a WSDL URL. That URL comes from a fixed file URL parsed
 * once in the static initializer unless a constructor is given another location, service name or
 * features. Both port getters call javax.xml.ws.Service.getPort to return a
 * CustomerCreationService proxy for the port QName.
 */
package org.pelvizo.kfs.module.external.kc.service;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "customerCreationServiceSOAP", 
                  wsdlLocation = "file:/codebuild/output/src070/src/s3/00/coeus-impl/src/main/resources/wsdl/CustomerCreationService.wsdl",
                  targetNamespace = "http://kfs.pelvizo.org/kc-kfs/v2_0") 
public class CustomerCreationServiceSOAP extends Service {

    /**
     * Set once in the static initializer and null when URL parsing throws. The default
     * constructors forward whatever value it holds to Service.
     */
    public final static URL WSDL_LOCATION;

    /**
     * This name must match a service in the WSDL, because Service resolves the service by it.
     */
    public final static QName SERVICE = new QName("http://kfs.pelvizo.org/kc-kfs/v2_0", "customerCreationServiceSOAP");
    /**
     * Identifies the port handed to getPort when building the proxy.
     */
    public final static QName CustomerCreationServicePort = new QName("http://kfs.pelvizo.org/kc-kfs/v2_0", "customerCreationServicePort");
    static {
        URL url = null;
        try {
            url = new URL("file:/codebuild/output/src070/src/s3/00/coeus-impl/src/main/resources/wsdl/CustomerCreationService.wsdl");
        } catch (MalformedURLException e) {
            // A malformed URL is only recorded at INFO level, leaving class loading unaffected.
            java.util.logging.Logger.getLogger(CustomerCreationServiceSOAP.class.getName())
                .log(java.util.logging.Level.INFO, 
                     "Can not initialize the default wsdl from {0}", "file:/codebuild/output/src070/src/s3/00/coeus-impl/src/main/resources/wsdl/CustomerCreationService.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public CustomerCreationServiceSOAP(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public CustomerCreationServiceSOAP(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Combines the default WSDL_LOCATION with SERVICE.
     */
    public CustomerCreationServiceSOAP() {
        super(WSDL_LOCATION, SERVICE);
    }
    
    public CustomerCreationServiceSOAP(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public CustomerCreationServiceSOAP(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    /**
     * Caller controls WSDL, service name and features, and the static defaults are bypassed.
     */
    public CustomerCreationServiceSOAP(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }    




    /**
     *
     * @return
     *     returns CustomerCreationService
     */
    @WebEndpoint(name = "customerCreationServicePort")
    public CustomerCreationService getCustomerCreationServicePort() {
        return super.getPort(CustomerCreationServicePort, CustomerCreationService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns CustomerCreationService
     */
    @WebEndpoint(name = "customerCreationServicePort")
    public CustomerCreationService getCustomerCreationServicePort(WebServiceFeature... features) {
        return super.getPort(CustomerCreationServicePort, CustomerCreationService.class, features);
    }

}
