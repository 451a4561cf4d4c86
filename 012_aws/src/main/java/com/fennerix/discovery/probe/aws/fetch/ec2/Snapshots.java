/*
 * For each snapshot, requests only its createVolumePermission attribute through eh.response,
 * labelled with the snapshot id; the responses are not collected and call returns null.
 */
package com.fennerix.discovery.probe.aws.fetch.ec2;

import com.fennerix.discovery.probe.aws.client.EC2;

import software.amazon.awssdk.services.ec2.model.Snapshot;

public class Snapshots extends EC2FetchTask<Object> {
	
	public Snapshots(EC2 ec2) {
		super(ec2);
	}

	@Override
	public Object call() throws Exception {
		for (Snapshot snapshot : ec2.snapshots()) {
			eh.response(
					"Attribute 'createVolumePermission' for snapshot " + snapshot.snapshotId(), 
					() -> {
						return ec2.describeSnapshotAttribute(
								snapshot.snapshotId(), "createVolumePermission"
						);
					}
			);
		}
		return null;
	}

}
