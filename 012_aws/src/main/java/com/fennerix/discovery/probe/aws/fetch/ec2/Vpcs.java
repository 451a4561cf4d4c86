/*
 * For each VPC, requests only its enableDnsSupport attribute through eh.response, labelled with
 * the VPC id; the responses are not collected and call returns null.
 */
package com.fennerix.discovery.probe.aws.fetch.ec2;

import com.fennerix.discovery.probe.aws.client.EC2;

import software.amazon.awssdk.services.ec2.model.Vpc;

public class Vpcs extends EC2FetchTask<Object> {
	
	public Vpcs(EC2 ec2) {
		super(ec2);
	}

	@Override
	public Object call() throws Exception {
		for (Vpc vpc : ec2.vpcs()) {
			eh.response(
					"Attribute 'enableDnsSupport' for vpc " + vpc.vpcId(), 
					() -> {
						return ec2.describeVpcAttribute(
								vpc.vpcId(), "enableDnsSupport"
						);
					}
			);
		}
		return null;
	}

}
