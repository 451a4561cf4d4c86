/*
 * Holds the request fields for sending a one-time password to a mobile number: template
 * parameters, mobile, template id, the code, its length and expiry, and a unicode value. Objects
 * come either from new, which sets params and unicode to their defaults, or from the builder,
 * which applies the same defaults only to fields never passed to it. Jackson leaves null fields
 * out, so an unset mobile, templateId, otp or otpExpiry is omitted. The int fields otpLength and
 * unicode are always written, as 0 when unset.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Msg91OtpMessage {

	/**
	 * Each defaultParams call returns a new HashMap, so entries put into one message's params do
	 * not show in another's. Calling params(null) on the builder bypasses the default and leaves
	 * params null.
	 */
	private Map<String, String> params;
	private String mobile;
	private String templateId;
	private String otp;
	private int otpLength;
	private Integer otpExpiry;
	private int unicode;

	public Msg91OtpMessage() {
		this.params = defaultParams();
		this.unicode = defaultUnicode();
	}
	
	
	public static Msg91OtpMessageBuilder builder() {
		return new Msg91OtpMessageBuilder();
	}

	 
	 
	
	public Map<String, String> getParams() {
		return this.params;
	}

	
	
	public String getMobile() {
		return this.mobile;
	}

	
	
	public String getTemplateId() {
		return this.templateId;
	}

	
	
	public String getOtp() {
		return this.otp;
	}

	
	
	public int getOtpLength() {
		return this.otpLength;
	}

	
	
	public Integer getOtpExpiry() {
		return this.otpExpiry;
	}

	
	
	public int getUnicode() {
		return this.unicode;
	}

	
	
	public void setParams(final Map<String, String> params) {
		this.params = params;
	}

	
	
	public void setMobile(final String mobile) {
		this.mobile = mobile;
	}

	
	
	public void setTemplateId(final String templateId) {
		this.templateId = templateId;
	}

	
	
	public void setOtp(final String otp) {
		this.otp = otp;
	}

	
	
	public void setOtpLength(final int otpLength) {
		this.otpLength = otpLength;
	}

	
	
	public void setOtpExpiry(final Integer otpExpiry) {
		this.otpExpiry = otpExpiry;
	}

	
	
	public void setUnicode(final int unicode) {
		this.unicode = unicode;
	}

	/**
	 * params and unicode carry $set flags so that build substitutes their defaults only when their
	 * setters were never called. The other fields simply start as Java defaults, null or 0.
	 */
	public static class Msg91OtpMessageBuilder {
		private boolean params$set;
		private Map<String, String> params$value;
		private String mobile;
		private String templateId;
		private String otp;
		private int otpLength;
		private Integer otpExpiry;
		private boolean unicode$set;
		private int unicode$value;

	Msg91OtpMessageBuilder() {
	}

	public Msg91OtpMessageBuilder params(final Map<String, String> params) {
		this.params$value = params;
		this.params$set = true;
		return this;
	}

	public Msg91OtpMessageBuilder mobile(final String mobile) {
		this.mobile = mobile;
		return this;
	}

	public Msg91OtpMessageBuilder templateId(final String templateId) {
		this.templateId = templateId;
		return this;
	}

	public Msg91OtpMessageBuilder otp(final String otp) {
		this.otp = otp;
		return this;
	}

	public Msg91OtpMessageBuilder otpLength(final int otpLength) {
		this.otpLength = otpLength;
		return this;
	}

	public Msg91OtpMessageBuilder otpExpiry(final Integer otpExpiry) {
		this.otpExpiry = otpExpiry;
		return this;
	}

	public Msg91OtpMessageBuilder unicode(final int unicode) {
		this.unicode$value = unicode;
		this.unicode$set = true;
		return this;
	}

	public Msg91OtpMessage build() {
		Map<String, String> params$value = this.params$value;
		if (!this.params$set) params$value = Msg91OtpMessage.defaultParams();
		int unicode$value = this.unicode$value;
		// Because defaultUnicode returns 0, the same as an unset int, an untouched unicode and
		// unicode(0) build identical messages.
		if (!this.unicode$set) unicode$value = Msg91OtpMessage.defaultUnicode();
		// Argument order must match field declaration order for the Lombok all-arguments
		// constructor. mobile, templateId and otp are all Strings, so a mismatch among them would
		// compile and silently swap values.
		return new Msg91OtpMessage(params$value, this.mobile, this.templateId, this.otp, this.otpLength, this.otpExpiry, unicode$value);
	}

	@Override
	public String toString() {
		return "Msg91OtpMessage.Msg91OtpMessageBuilder(params$value=" + this.params$value + ", mobile=" + this.mobile + ", templateId=" + this.templateId + ", otp=" + this.otp + ", otpLength=" + this.otpLength + ", otpExpiry=" + this.otpExpiry + ", unicode$value=" + this.unicode$value + ")";
	}
	}
	
	
	private static Map<String, String> defaultParams() {
		return new HashMap<>();
	}
   
	private static int defaultUnicode() {
		return 0;
	}
	
	

}
