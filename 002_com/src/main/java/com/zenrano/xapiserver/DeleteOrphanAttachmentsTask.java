/*
 * Runs the deletion of orphan attachments for one session and file name on a worker thread, and
 * reports progress and the outcome through a LongTask. run sets progress to 1, passes the string
 * returned by the patch API to succeedWithOutput, and traces any exception before handing it to
 * failWithException.
 */
package com.zenrano.xapiserver;

import acme.AppContext;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.CPatch_DeleteOrphanAttachments_API;

import javax.servlet.http.HttpSession;

class DeleteOrphanAttachmentsTask implements Runnable 
{
    final LongTask reporter;
    final HttpSession session;
    final String fileName;

    DeleteOrphanAttachmentsTask( LongTask r
                               , HttpSession session
                               , String fileName)
    {
        this.reporter = r;
        this.session = session;
        this.fileName = fileName;
    }

    @Override
    public void run()
    {
        try
        {
            reporter.setProgress(1);

            try
            {
                final String result = new CPatch_DeleteOrphanAttachments_API(session, fileName).run();

                // success
                reporter.succeedWithOutput(result);
            }
            catch(Exception e)
            {
                CTraceUtils.trace((short) 1, AppContext.traceSettings, true, "[disp attach   ]  ", "couldn't import file");
                reporter.failWithException(e);
            }

        } catch(Exception e)
        {
            // This outer catch gets only exceptions thrown by setProgress, by the trace call or by
            // the failure report in the inner catch.
            reporter.failWithException(e);
        }
    }
}
