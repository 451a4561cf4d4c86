/*
 * Returns ec2.instanceStatuses() unchanged, without using the error handler, so exceptions reach
 * the caller.
 */
package com.fennerix.discovery.probe.aws.fetch.ec2;

import com.fennerix.discovery.probe.aws.client.EC2;

public class InstanceStatuses extends EC2FetchTask<Object> {

	public InstanceStatuses(EC2 ec2) {
		super(ec2);
	}

	@Override
	public Object call() throws Exception {
		return ec2.instanceStatuses();
	}
	
}
