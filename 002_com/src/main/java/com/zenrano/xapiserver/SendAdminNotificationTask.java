/*
 * Sends one notification mail through the application's mail sender on a worker thread. An
 * Exception thrown while sending is caught and written to the trace at level 1 together with its
 * text, so it does not reach the thread running the task.
 */
package com.zenrano.xapiserver;

import acme.AppContext;

import com.zenrano.xcommon.utils.CTraceUtils;

class SendAdminNotificationTask implements Runnable
{
    final COidcDelegateServlet owner;
    final String recipient;
    final String subject;
    final String body;

    SendAdminNotificationTask( final COidcDelegateServlet owner
                             , final String recipient
                             , final String subject
                             , final String body)
    {
        this.owner = owner;
        this.recipient = recipient;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public void run()
    {
        try
        {
            // The recipient, subject and body go to the sender exactly as the constructor received
            // them.
            AppContext.mailSender.sendMail(recipient, subject, body);
        }
        catch(final Exception ex)
        {
            CTraceUtils.trace((short) 1, AppContext.traceSettings, true, "{COMMON        }  ", "[delegate] failed to send the JIT-provisioning admin notification: " + ex);
        }
    }
}
