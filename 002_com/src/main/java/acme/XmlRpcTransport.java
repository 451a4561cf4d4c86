package acme;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransportFactory;

/** XML-RPC transport factory bound to an EmailService.*/
class XmlRpcTransport extends XmlRpcSunHttpTransportFactory {
  /** Reference to the parent EmailService instance that owns this transport.*/
  final EmailService owner;
  /**
   * Creates a new XmlRpcTransport with the given owner and client.
   * @param nService Reference to the parent EmailService instance
   * @param nClient XML-RPC client to use for transport
   */
  XmlRpcTransport(EmailService nService, XmlRpcClient nClient) {
    // The superclass keeps the client; this class only adds the owning EmailService reference.
    super(nClient);
    owner=nService;
  }
}
