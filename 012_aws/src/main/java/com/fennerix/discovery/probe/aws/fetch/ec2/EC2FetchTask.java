/*
 * Base for fetch tasks that read EC2 data through the EC2 wrapper passed in at construction.
 */
package com.fennerix.discovery.probe.aws.fetch.ec2;

import com.fennerix.discovery.probe.aws.client.EC2;
import com.fennerix.discovery.probe.aws.fetch.FetchTask;

public abstract class EC2FetchTask<T> extends FetchTask<T> {
	
	protected final EC2 ec2;
	
	public EC2FetchTask(EC2 ec2) {
		this.ec2 = ec2;
	}
	
}
