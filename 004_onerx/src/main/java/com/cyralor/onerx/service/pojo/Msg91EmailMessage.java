/*
 * Holds the JSON body of an outgoing email request: recipients, sender, sending domain,
 * attachments and template id. Jackson writes each field under its JsonProperty name and leaves
 * null fields out. Instances come from the no-argument constructor, the builder or the Lombok
 * all-arguments constructor. The first two fill recipients, sender and domain from the private
 * default factories at the bottom, while attachments and template_id stay null unless set.
 * updateMailDetails can then replace the sender and domain after construction.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;

@Data
@ToString
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Msg91EmailMessage {

	// fromDetails is given as "name:email"
	public void updateMailDetails(final String fromDetails, final String domainInp) {
		if (StringUtils.isNotBlank(fromDetails)) {
			String[] fromData = fromDetails.split(":");
			setFrom(new EmailContact(fromData[1], fromData[0]));
		}
		// A blank domain likewise keeps the existing one, so the default domain survives unless a
		// non-blank value is passed.
		if (StringUtils.isNotBlank(domainInp)) {
			setDomain(domainInp);
		}
	}

	@JsonProperty("recipients")
	private List<Recipients> recipients;
	@JsonProperty("from")
	private EmailContact from;
	@JsonProperty("domain")
	private String domain;
	@JsonProperty("attachments")
	private List<Attachment> attachments;
	@JsonProperty("template_id")
	private String template_id;

	/**
	 * Gives a plain new instance the same defaults the builder uses for unset fields. Each call to
	 * defaultRecipients creates a new list, so instances made this way do not share one.
	 */
	public Msg91EmailMessage() {
		this.recipients = defaultRecipients();
		this.from = defaultFrom();
		this.domain = defaultDomain();
	}
	
	
	public static Msg91EmailMessageBuilder builder() {
		return new Msg91EmailMessageBuilder();
	}

	
	public List<Recipients> getRecipients() {
		return this.recipients;
	}
	
	public EmailContact getFrom() {
		return this.from;
	}

	
	public String getDomain() {
		return this.domain;
	}

	public List<Attachment> getAttachments() {
		return this.attachments;
	}
	
	public String getTemplate_id() {
		return this.template_id;
	}

	
	@JsonProperty("recipients")
	public void setRecipients(final List<Recipients> recipients) {
		this.recipients = recipients;
	}

	@JsonProperty("from")
	public void setFrom(final EmailContact from) {
		this.from = from;
	}

	
	@JsonProperty("domain")
	public void setDomain(final String domain) {
		this.domain = domain;
	}

	
	@JsonProperty("attachments")
	public void setAttachments(final List<Attachment> attachments) {
		this.attachments = attachments;
	}

	
	@JsonProperty("template_id")
	public void setTemplate_id(final String template_id) {
		this.template_id = template_id;
	}

	/**
	 * The $set flags record whether recipients, from and domain were called, so build can tell an
	 * explicit null from an untouched field. For example, recipients(null) yields null recipients,
	 * which NON_NULL then drops from the JSON, whereas never calling recipients yields an empty
	 * list serialized as [].
	 */
	public static class Msg91EmailMessageBuilder {
		private boolean recipients$set;
		private List<Recipients> recipients$value;
		private boolean from$set;
		private EmailContact from$value;
		private boolean domain$set;
		private String domain$value;
		private List<Attachment> attachments;
		private String template_id;

	Msg91EmailMessageBuilder() {
	}

	@JsonProperty("recipients")
	public Msg91EmailMessageBuilder recipients(final List<Recipients> recipients) {
		this.recipients$value = recipients;
		this.recipients$set = true;
		return this;
	}

	@JsonProperty("from")
	public Msg91EmailMessageBuilder from(final EmailContact from) {
		this.from$value = from;
		this.from$set = true;
		return this;
	}

	@JsonProperty("domain")
	public Msg91EmailMessageBuilder domain(final String domain) {
		this.domain$value = domain;
		this.domain$set = true;
		return this;
	}

	@JsonProperty("attachments")
	public Msg91EmailMessageBuilder attachments(final List<Attachment> attachments) {
		this.attachments = attachments;
		return this;
	}

	@JsonProperty("template_id")
	public Msg91EmailMessageBuilder template_id(final String template_id) {
		this.template_id = template_id;
		return this;
	}

	public Msg91EmailMessage build() {
		List<Recipients> recipients$value = this.recipients$value;
		if (!this.recipients$set) recipients$value = Msg91EmailMessage.defaultRecipients();
		EmailContact from$value = this.from$value;
		if (!this.from$set) from$value = Msg91EmailMessage.defaultFrom();
		String domain$value = this.domain$value;
		if (!this.domain$set) domain$value = Msg91EmailMessage.defaultDomain();
		// Arguments must follow the field declaration order, because the Lombok all-arguments
		// constructor takes fields in that order. domain and template_id are both String, so
		// reordering those fields would still compile but swap their values.
		return new Msg91EmailMessage(recipients$value, from$value, domain$value, this.attachments, this.template_id);
	}

	@Override
	public String toString() {
		return "Msg91EmailMessage.Msg91EmailMessageBuilder(recipients$value=" + this.recipients$value + ", from$value=" + this.from$value + ", domain$value=" + this.domain$value + ", attachments=" + this.attachments + ", template_id=" + this.template_id + ")";
	}
	}
	
	
	
	
	/**
	 * The defaults are used only by the no-argument constructor and build. The sender and domain
	 * are fixed literals, so changing them here changes every message that does not set its own.
	 */
	private static List<Recipients> defaultRecipients() {
		return new ArrayList<>();
	}

	private static EmailContact defaultFrom() {
		return new EmailContact("no-reply@mail.example", "Example Pharmacy");
	}

	private static String defaultDomain() {
		return "mail.example";
	}
}
