/*
 * Sends SMS messages through an HTTP GET to one of two configured gateway URLs, picked by the
 * message's promotional flag. The recipient number and the URL-encoded text are appended as query
 * parameters. The outcome is only logged; nothing is returned or thrown to the caller.
 */
package com.cyralor.onerx.service.repository.notification;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.cyralor.onerx.service.pojo.SMSMessage;

import java.net.URLEncoder;

import javax.validation.constraints.NotNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;

/**
 * Repository class to give Gupshup SMS support.
 */
@Repository(SimpleSmSServiceRepository.BEAN_NAME)
public class SimpleSmSServiceRepository {

	private static final Logger log = LogManager.getLogger(SimpleSmSServiceRepository.class);

	public static final String BEAN_NAME = "smsRespository";

	/**
	 * Both fragments begin with '&', so each configured URL must already contain '?' and its fixed
	 * parameters.
	 */
	public static final String SEND_TO_QUERY_STRING = "&send_to=";

	public static final String MESSAGE_QUERY_STRING = "&msg=";

	@Value("${onerx.sms.adapter.gupshup.promotional.url}")
	private String promotionalUrl;

	@Value("${onerx.sms.adapter.gupshup.transaction.url}")
	private String transactionalUrl;

	@Async
	public void sendSms(@NotNull final SMSMessage message) {
		log.info("Sending sms");
		try {
			String url = message.getPromotional() ? promotionalUrl : transactionalUrl;
			// Country code and number are joined with no separator, e.g. 91 and 9876543210 give
			// send_to=919876543210.
			url += SEND_TO_QUERY_STRING + message.getCountryCode() + message.getMobileNumber();
			// Only the message text is URL-encoded, with spaces becoming '+'.
			url += MESSAGE_QUERY_STRING + URLEncoder.encode(message.getMessage(), "UTF-8");
			HttpResponse<String> jsonResponse = Unirest.get(url).asString();
			// Only status 200 is treated as sent; any other status logs the response body as an
			// error.
			if (200 == jsonResponse.getStatus()) {
				String rsp = jsonResponse.getBody().toString();
				log.debug("Response from Gupshup - {}", rsp);
			} else {
				log.error("Error while sending sms from gupshop - {}", jsonResponse.getBody().toString());
			}
		} catch (Exception e) {
			log.fatal("Error while sending sms", e.getMessage(), e);
		}
	}
}
