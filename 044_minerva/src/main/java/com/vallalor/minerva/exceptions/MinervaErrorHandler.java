/*
 * Turns the error info in a server reply into a logged status and a thrown exception.
 * ThrowOnFailure returns quietly when the reply has no error flag; otherwise it maps the reply's
 * error source and status code onto the reporting library's enums, builds a ServerStatusInfo, logs
 * it against the session and picks an exception type. It first matches the error code's string
 * form against four fixed codes, then checks which exception detail the reply carries, and
 * otherwise throws a plain MinervaRuntimeException. One of the codes also registers a new gRPC
 * channel for the host named in the reply before throwing.
 */
package com.vallalor.minerva.exceptions;

import com.vallalor.minerva.grpc.GrpcChannel;
import com.vallalor.minerva.grpc.MinervaSession;
import com.vallalor.minerva.protobuf.ErrorInfo;
import com.vallalor.minerva.protobuf.ErrorSource;
import com.vallalor.minerva.protobuf.StatusCode;
import com.vallalor.minerva.utils.MinervaLogger;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

public class MinervaErrorHandler
{
    final private static MinervaLogger logger = new  MinervaLogger(MinervaErrorHandler.class);

    /**
     * Maps each error source to the reporting source of the same name; any value the switch does
     * not list falls through to NeedsClassification rather than failing.
     */
    private static TableauErrorSource ConvertErrorSource(ErrorSource errorSource)
    {
        switch (errorSource)
        {
            case CLIENT:
                return TableauErrorSource.Client;
            case SYSTEM:
                return TableauErrorSource.System;
            case CONTENT:
                return TableauErrorSource.Content;
            case DATASOURCE:
                return TableauErrorSource.DataSource;
            case CONFIGURATION:
                return TableauErrorSource.Configuration;
            case NEEDSCLASSIFICATION:
                return TableauErrorSource.NeedsClassification;
        }
        return TableauErrorSource.NeedsClassification;
    }

    /**
     * Maps status codes one to one by name, except NOT_IMPLEMENTED, which becomes UNIMPLEMENTED;
     * any value not listed becomes UNKNOWN.
     */
    private static TableauStatusCode CovertStatusCode(StatusCode statusCode)
    {
        switch (statusCode)
        {
            case OK:
                return TableauStatusCode.OK;
            case UNKNOWN:
                return TableauStatusCode.UNKNOWN;
            case ABORTED:
                return TableauStatusCode.ABORTED;
            case CANCELLED:
                return TableauStatusCode.CANCELLED;
            case FAILED_PRECONDITION:
                return TableauStatusCode.FAILED_PRECONDITION;
            case INVALID_ARGUMENT:
                return TableauStatusCode.INVALID_ARGUMENT;
            case NOT_FOUND:
                return TableauStatusCode.NOT_FOUND;
            case OUT_OF_RANGE:
                return TableauStatusCode.OUT_OF_RANGE;
            case PERMISSION_DENIED:
                return TableauStatusCode.PERMISSION_DENIED;
            case RESOURCE_EXHAUSTED:
                return TableauStatusCode.RESOURCE_EXHAUSTED;
            case UNAUTHENTICATED:
                return TableauStatusCode.UNAUTHENTICATED;
            case DATA_LOSS:
                return TableauStatusCode.DATA_LOSS;
            case DEADLINE_EXCEEDED:
                return TableauStatusCode.DEADLINE_EXCEEDED;
            case INTERNAL:
                return TableauStatusCode.INTERNAL;
            case NOT_IMPLEMENTED:
                return TableauStatusCode.UNIMPLEMENTED;
            case UNAVAILABLE:
                return TableauStatusCode.UNAVAILABLE;
            case ALREADY_EXISTS:
                return TableauStatusCode.ALREADY_EXISTS;
        }
        return TableauStatusCode.UNKNOWN;
    }

    /**
     * Returns normally only when the error flag is false; once it is set, every branch below
     * throws, so callers can treat a return as success.
     */
    public static void ThrowOnFailure(MinervaSession session, ErrorInfo errorInfo)
    {
        if (errorInfo.getError()) // Means an error occurred.
        {
            String errorMessage = errorInfo.getErrorMessage();
            // The numeric error code is wrapped in a TableauErrorCode, and its string form is what
            // the code checks below compare against, so those checks depend on that toString
            // format.
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(errorInfo.getTableauErrorCode()), ConvertErrorSource(errorInfo.getErrorSource()), CovertStatusCode(errorInfo.getStatusCode()));
            String stringErrorCode = serverStatusInfo.getTableauErrorCode().toString();

            // Logging comes before any branch, so every error is recorded whichever exception
            // follows; the fixed-code checks also run before the exception-case checks, so a
            // matching code wins even when the reply carries license or data source detail.
            logger.error(session, errorMessage, serverStatusInfo);

            // Check error code and throw special exceptions where required
            if (stringErrorCode.compareTo("0x58D2DA4D") == 0)
            {
                throw new SessionNotFoundException(errorMessage, serverStatusInfo);
            }
            else if (stringErrorCode.compareTo("0xE030260B") == 0)
            {
                throw new TableNotFoundRematerializeException(errorMessage, serverStatusInfo);
            }
            else if (stringErrorCode.compareTo("0x765465D9") == 0)
            {    
                // The assigned host is taken from the reply as is and handed to the channel
                // registry for this session.
                String assignedHost = errorInfo.getAssignedHost();
                // Register a channel for the host the server assigned this session to
                GrpcChannel.getInstance().addNewChannel(session, assignedHost);
                // The channel is registered before the throw, so it already exists by the time the
                // exception reaches the caller.
                throw new RequestSentToWrongHostException(errorMessage, serverStatusInfo);
            }
            else if (stringErrorCode.compareTo("0x80FD0894") == 0)
            {
                throw new PreStopException(errorMessage, serverStatusInfo);
            }
            else if (errorInfo.getExceptionCase() == ErrorInfo.ExceptionCase.LICENSE_EXCEPTION)
            {
                // Reached only when none of the four fixed codes matched; the reply's license
                // detail becomes the licensing error code.
                throw new LicenseException(
                        errorMessage,
                        serverStatusInfo,
                        errorInfo.getLicenseException());
            }
            else if (errorInfo.getExceptionCase() == ErrorInfo.ExceptionCase.DATA_SOURCE_EXCEPTION)
            {
                // Copies each field of the reply's data source detail into the exception, passing
                // the details list along as the reply returns it.
                var dsException = errorInfo.getDataSourceException();
                throw new DataSourceException(
                        dsException.getHeadline(),
                        dsException.getDriverErrorMessage(),
                        dsException.getDetailsList(),
                        dsException.getConnectionErrorCode(),
                        serverStatusInfo);
            }
            else
            {
                // Fallback for any other error, keeping the message and the mapped status info.
                throw new MinervaRuntimeException(errorMessage, serverStatusInfo);
            }
        }
    }
}
