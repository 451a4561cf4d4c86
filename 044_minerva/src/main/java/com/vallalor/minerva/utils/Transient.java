/*
 * Runs a caller-supplied gRPC call and retries it according to how it failed. The two-argument
 * retry uses the defaults; the full retry loops over attempts, sleeping with a growing delay on
 * retriable gRPC statuses and retrying at once on wrong-host redirects. On shutdown notices
 * without a DNS default channel, it rebuilds the default channels and retries. An UNAVAILABLE
 * status on the final attempt triggers a single recovery: it drops the session's channel state in
 * the shared GrpcChannel singleton, then re-enters retry with recovery turned off. A logging MDC
 * key marks the first recovered attempt, and each attempt's finally block clears it.
 */
package com.vallalor.minerva.utils;

import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.exceptions.PreStopException;
import com.vallalor.minerva.exceptions.RequestSentToWrongHostException;
import com.vallalor.minerva.grpc.GrpcChannel;
import com.vallalor.minerva.grpc.MinervaSession;
import com.vallalor.minerva.interceptors.RecoverFromServerIsDownInterceptor;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import org.slf4j.MDC;

/**
 * Retries grpc calls on transient failures.
 */
public class Transient
{
    private static final MinervaLogger logger = new MinervaLogger(Transient.class);
    
    /**
     * Default number of retries.
     */
    private static final int RETRY_LIMIT = 3;
    
    /**
     * Retriable means UNAVAILABLE, UNKNOWN or DEADLINE_EXCEEDED on any message. RESOURCE_EXHAUSTED
     * and INTERNAL count only when the message holds the quoted text.
     */
    private static boolean statusIsDeemedRetriable(StatusRuntimeException exception) {
        Status.Code exceptionCode = exception.getStatus().getCode();
        String exceptionMessage = exception.getMessage();
        
        boolean isRetryable = exceptionCode == Status.Code.UNAVAILABLE ||
                exceptionCode == Status.Code.UNKNOWN ||
                (exceptionCode == Status.Code.RESOURCE_EXHAUSTED && exceptionMessage.contains("ENHANCE_YOUR_CALM")) ||
                (exceptionCode == Status.Code.INTERNAL && exceptionMessage.contains("Received Rst Stream")) ||
                (exceptionCode == Status.Code.DEADLINE_EXCEEDED);

        return isRetryable;
    }

    private static boolean serverIsDown(StatusRuntimeException exception) {
        return exception.getStatus().getCode() == Status.Code.UNAVAILABLE;
    }

    /**
     * The delay grows linearly with the zero-based attempt, e.g. attempt 2 sleeps 3000 ms. An
     * interrupt cuts the sleep short and restores the thread's interrupt flag, and the caller
     * still retries.
     */
    private static void sleep(int attempt, MinervaSession session) {
        try {
            // sleep for 1 second on the first retry, 2 seconds on the second retry, etc...
            int sleep = 1000 * (attempt + 1);
            
            logger.info(session, String.format("Transient.retry sleeps for %d ms and retries the grpc call.", sleep));
            Thread.sleep(sleep);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Allows up to four calls, three of them retries, with server-down recovery enabled.
     */
    public static <T> T retry ( MinervaSession session, RunCallback<T> callback )
            throws MinervaRuntimeException
    {
        return retry(session, callback, RETRY_LIMIT, true);
    }
    
    public static <T> T retry ( MinervaSession session, RunCallback<T> callback, int retries, boolean recoverFromServerIsDown )
            throws MinervaRuntimeException {
        // The bound is inclusive, so retries = 3 gives attempts 0 to 3, which is four calls.
        for ( int attempt = 0; attempt <= retries; attempt++ ) {
            try
            {
                return callback.call();
            } catch (StatusRuntimeException e) {
                
                logger.error(session, e.getMessage(), e);
                
                // UNAVAILABLE is already retriable, so it reaches the server-down branch only on
                // the last attempt. Other retriable codes on the last attempt fall through to the
                // wrapping throw.
                if (statusIsDeemedRetriable(e) && attempt != retries) {
                    // retry grpc calls that failed with a retriable status
                    sleep(attempt, session);
                    continue;
                // we try and initialize a new channel and retry the request once if the server is down  
                } else if (serverIsDown(e) && recoverFromServerIsDown) {
                    logger.info(session, "Trying to recover from server is down error code");

                    // Only clean up the session if it is valid.
                    if (MinervaSession.validSessionId(session)) {
                        // With a DNS default channel, only the channel of the host assigned to
                        // this session is dropped.
                        if (GrpcChannel.getInstance().getDefaultChannelIsDnsName()) {
                            String host = GrpcChannel.getInstance().getAssignedHost(session);
                            logger.info(session, String.format("getDefaultChannelIsDnsName is true, removing the assigned host: %s for session", host));
                            GrpcChannel.getInstance().removeChannel(host, false);
                        }
                        
                        GrpcChannel.getInstance().removeSessionId(session);

                        MDC.put(RecoverFromServerIsDownInterceptor.key, "true");
                        logger.info(session, "Session is valid, going to retry with recover-from-server-is-down");
                    } 
                    
                    // Without a DNS default channel, the session's host channel is removed and the
                    // defaults are rebuilt, even when the session id was not valid. A null session
                    // skips only the removal.
                    if (!GrpcChannel.getInstance().getDefaultChannelIsDnsName()) {
                        if (session != null) {
                            String badHostName = session.getAssignedHostName();
    
                            logger.info(String.format("Minerva.GrpcChannel: removing the channel for host: %s which appears to be down",
                                badHostName));
                       
                            GrpcChannel.getInstance().removeChannel(badHostName, true);
                        }
                        logger.info(String.format("getDefaultChannelIsDnsName is false, initializing default channels"));
                        GrpcChannel.getInstance().initializeDefaultChannels();
                    }
                    
                    // Passing false means a second server-down failure is wrapped and thrown
                    // instead of recovering again. The recursive call gets a fresh budget of
                    // retries+1 attempts.
                    return retry(session, callback, retries, false);
                } else {
                    // Covers non-retriable statuses and retriable ones on the final attempt.
                    throw new MinervaRuntimeException(e.getMessage(), new ServerStatusInfo(new TableauErrorCode(1253959324), TableauErrorSource.System, TableauStatusCode.ABORTED), e);
                }
            } catch (RequestSentToWrongHostException e) {
                // We want to automatically retry when this error is received
                if (attempt == retries) {
                    // Wrong-host redirects loop again with no sleep until the budget runs out,
                    // then rethrow unchanged.
                    throw e;
                }
                logger.info(session, "Received a RequestSentToWrongHostException. Redirect the request to a correct host.");
            } catch (PreStopException e) {
                // Retry when the server is shutting down and not using dns
                if (!GrpcChannel.getInstance().getDefaultChannelIsDnsName()) {
                    // With a DNS default channel, or on the last attempt, the shutdown exception
                    // is rethrown as is.
                    if (attempt != retries) {
                        GrpcChannel.getInstance().initializeDefaultChannels();
                        continue;
                    }
                }
                throw e;
            } catch (MinervaRuntimeException e) {
                // Pass through any Minerva exceptions that make their way back up the stack
                throw e;
            } catch (Exception e) {
                // Any other exception, including checked ones from the callback, is wrapped with
                // an unclassified source.
                throw new MinervaRuntimeException(e.getMessage(), new ServerStatusInfo(new TableauErrorCode(639803929), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
            } finally {
              // This runs before each continue as well, so the recovery marker lasts for only one
              // attempt.
              MDC.remove(RecoverFromServerIsDownInterceptor.key);
            }
        }

        // Reached only when retries is negative and the loop never runs, because every final
        // attempt returns or throws.
        return null;
    }
    
    /**
     * Work to run with retries.
     */
    public interface RunCallback<T>
    {
        /**
         * May throw any exception. Retry converts those it does not pass through into
         * MinervaRuntimeException.
         */
        public T call() throws Exception;
    }
}
