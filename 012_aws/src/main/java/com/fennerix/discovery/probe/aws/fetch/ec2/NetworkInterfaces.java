/*
 * For every network interface, requests each NetworkInterfaceAttribute value through eh.response,
 * labelled with the attribute and the interface id; the responses are not collected and call
 * returns null.
 */
package com.fennerix.discovery.probe.aws.fetch.ec2;

import com.fennerix.discovery.probe.aws.client.EC2;

import software.amazon.awssdk.services.ec2.model.NetworkInterface;
import software.amazon.awssdk.services.ec2.model.NetworkInterfaceAttribute;

public class NetworkInterfaces extends EC2FetchTask<Object> {

	public NetworkInterfaces(EC2 ec2) {
		super(ec2);
	}

	@Override
	public Object call() throws Exception {
		for (NetworkInterface ni : ec2.networkInterfaces()) {
			for (NetworkInterfaceAttribute attribute : NetworkInterfaceAttribute.values()) {
				// The SDK's placeholder for unrecognised values is not an attribute that can be
				// requested. The label below uses the enum's toString, not name() as in Instances.
				if (attribute != NetworkInterfaceAttribute.UNKNOWN_TO_SDK_VERSION) {
					eh.response(
							"Attribute '" + attribute + "' for network interface " + ni.networkInterfaceId(), 
							() -> {
								return ec2.describeNetworkInterfaceAttribute(ni.networkInterfaceId(), attribute);
							}
					);
				}
			}
		}
		return null;
	}

}
