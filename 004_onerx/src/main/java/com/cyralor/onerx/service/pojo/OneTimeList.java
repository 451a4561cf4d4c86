/*
 * Wraps a list of OneTime model objects in a single object, with a builder that passes the list
 * straight through and applies no default, so onetimes stays null unless set.
 */
package com.cyralor.onerx.service.pojo;

import com.cyralor.onerx.model.OneTime;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class OneTimeList {
	
	
	private List<OneTime> onetimes;


	
	
	public static OneTimeListBuilder builder() {
		return new OneTimeListBuilder();
	}

	
	
	public List<OneTime> getOnetimes() {
		return this.onetimes;
	}

	
	
	public void setOnetimes(final List<OneTime> onetimes) {
		this.onetimes = onetimes;
	}
	
	

	/**
	 * The builder keeps the reference it is given, and build hands that same list to the new
	 * object, so later changes to the caller's list show through.
	 */
	public static class OneTimeListBuilder {
		private List<OneTime> onetimes;

	OneTimeListBuilder() {
	}

	public OneTimeListBuilder onetimes(final List<OneTime> onetimes) {
		this.onetimes = onetimes;
		return this;
	}

	public OneTimeList build() {
		return new OneTimeList(this.onetimes);
	}

	@Override
	public String toString() {
		return "OneTimeList.OneTimeListBuilder(onetimes=" + this.onetimes + ")";
	}
	}
}
