/*
 * Declares a Spring repository bean whose sendMail takes a sender address, a collection of
 * recipients, a subject, an HTML body and a plain-text body, and is declared to throw
 * SystemException.
 */
package com.cyralor.onerx.service.repository.notification;

import com.cyralor.onerx.common.exception.model.SystemException;

import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class SimpleEmailServiceRepository {

    private static final Logger log = LogManager.getLogger(SimpleEmailServiceRepository.class);


    public void sendMail(final String fromEmailId, final Collection<String> recipientEmailIds, final String subject, final String htmlBody, final String textBody) throws SystemException {
        //@todo:implement here.
    }


}
