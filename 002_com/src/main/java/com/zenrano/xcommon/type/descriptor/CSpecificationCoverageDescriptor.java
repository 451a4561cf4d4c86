package com.zenrano.xcommon.type.descriptor;

/** Coverage of a specification: n1 is the covered ratio (0..1). */
public class CSpecificationCoverageDescriptor extends CDescriptor {

	public double n1;

	public CSpecificationCoverageDescriptor() {
	}

	public CSpecificationCoverageDescriptor(double n1) {
		this.n1 = n1;
	}
}
