/*
 * For every instance in every reservation, requests each instance attribute except the skipped
 * ones, passing each request to eh.response with a label naming the attribute and the instance id.
 * The responses are not collected here; call returns null.
 */
package com.fennerix.discovery.probe.aws.fetch.ec2;

import com.fennerix.discovery.probe.aws.client.EC2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import software.amazon.awssdk.services.ec2.model.Instance;
import software.amazon.awssdk.services.ec2.model.InstanceAttributeName;
import software.amazon.awssdk.services.ec2.model.Reservation;

public class Instances extends EC2FetchTask<Object> {

	/**
	 * UNKNOWN_TO_SDK_VERSION is the SDK's placeholder for values it does not recognise and is not
	 * an attribute that can be requested.
	 */
	private static final Set<InstanceAttributeName> skipAttributes;
	
	static {
		skipAttributes = new HashSet<InstanceAttributeName>(Arrays.asList(
				InstanceAttributeName.UNKNOWN_TO_SDK_VERSION,
				InstanceAttributeName.SOURCE_DEST_CHECK,
				InstanceAttributeName.GROUP_SET,
				InstanceAttributeName.ENA_SUPPORT
		));
	}
	
	public Instances(EC2 ec2) {
		super(ec2);
	}

	@Override
	public Object call() throws Exception {
		for (Reservation reservation : ec2.reservations()) {
			for (Instance instance : reservation.instances()) {
				// values() includes every constant, the placeholder too. Example: with N
				// constants, each instance gets N - 4 requests.
				for (InstanceAttributeName attribute : InstanceAttributeName.values()) {
					if (!skipAttributes.contains(attribute)) {
						eh.response(
								"Attribute '" + attribute.name() + "' for instance " + instance.instanceId(), 
								() -> {
									// The lambda captures the loop's current instance and
									// attribute, which Java allows because enhanced-for variables
									// are effectively final.
									return ec2.describeInstanceAttribute(instance.instanceId(), attribute);
								}
						);
					}
				}
			}
		}
		return null;
	}

}
