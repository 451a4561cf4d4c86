/*
 * Sends one mail through the shared AppConstants.mailer when run, using the recipient, subject and
 * body fixed at construction. Any exception from sending is caught and only traced, so a failed
 * mail never reaches the thread that runs the task.
 */
package com.zenrano.xapiserver;

import acme.AppConstants;

import com.zenrano.xcommon.utils.CTraceUtils;

class JitAdminNotificationTask
implements Runnable {
    final String recipient;
    final String subject;
    final String body;
    final COidcDelegateServlet delegateServlet;

    JitAdminNotificationTask(COidcDelegateServlet servlet, String recipient, String subject, String body) {
        this.delegateServlet = servlet;
        this.recipient = recipient;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            AppConstants.mailer.sendMail(this.recipient, this.subject, this.body);
        }
        catch (Exception e) {
            CTraceUtils.trace((short)1, AppConstants.traceEnabled, true, "{COMMON        }  ", "[delegate] failed to send the JIT-provisioning admin notification: " + e);
        }
    }
}
