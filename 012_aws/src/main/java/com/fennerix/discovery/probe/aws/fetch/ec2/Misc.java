/*
 * Requests five EC2 listings in a fixed order, passing each to eh.list as a labelled supplier;
 * call returns null.
 */
package com.fennerix.discovery.probe.aws.fetch.ec2;

import com.fennerix.discovery.probe.aws.client.EC2;

public class Misc extends EC2FetchTask<Object> {

	public Misc(EC2 ec2) {
		super(ec2);
	}

	@Override
	public Object call() throws Exception {
		eh.list("Addresses", () -> ec2.addresses());
		eh.list("Key Pairs", () -> ec2.keyPairs());
		eh.list("Regions", () -> ec2.regions());
		eh.list("Security Groups", () -> ec2.securityGroups());
		eh.list("Tags", () -> ec2.tags());
		return null;
	}

}
