/*
 * For each volume, requests only its autoEnableIO attribute through eh.response, labelled with the
 * volume id; the responses are not collected and call returns null.
 */
package com.fennerix.discovery.probe.aws.fetch.ec2;

import com.fennerix.discovery.probe.aws.client.EC2;

import software.amazon.awssdk.services.ec2.model.Volume;

public class Volumes extends EC2FetchTask<Object> {
	
	public Volumes(EC2 ec2) {
		super(ec2);
	}

	@Override
	public Object call() throws Exception {
		for (Volume volume : ec2.volumes()) {
			eh.response(
					"Attribute 'autoEnableIO' for volume " + volume.volumeId(), 
					() -> {
						return ec2.describeVolumeAttribute(
								volume.volumeId(), "autoEnableIO"
						);
					}
			);
		}
		return null;
	}

}
