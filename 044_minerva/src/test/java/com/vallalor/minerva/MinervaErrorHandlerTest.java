/*
 * Tests how MinervaErrorHandler.ThrowOnFailure turns an ErrorInfo into an exception, and how a
 * wrong-host error steers a retry. The error code picks the exception class first. Only when no
 * code matches does a typed payload (license or data-source) decide, and with neither the base
 * MinervaRuntimeException is thrown. The exception's status info mirrors the error's code, source
 * and status. GrpcChannel is shut down after each test because the wrong-host test leaves a host
 * registered on it.
 */
package com.vallalor.minerva;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.minerva.exceptions.DataSourceException;
import com.vallalor.minerva.exceptions.LicenseException;
import com.vallalor.minerva.exceptions.MinervaErrorHandler;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.exceptions.PreStopException;
import com.vallalor.minerva.exceptions.SessionNotFoundException;
import com.vallalor.minerva.grpc.GrpcChannel;
import com.vallalor.minerva.grpc.MinervaSession;
import com.vallalor.minerva.protobuf.ConnectionErrorCode;
import com.vallalor.minerva.protobuf.ErrorInfo;
import com.vallalor.minerva.protobuf.ErrorSource;
import com.vallalor.minerva.protobuf.LicensingErrorCode;
import com.vallalor.minerva.protobuf.StatusCode;
import com.vallalor.minerva.utils.Transient;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MinervaErrorHandlerTest {
    /**
     * JUnit makes a new test instance per method by default, so each test starts with a fresh
     * session that has no assigned host.
     */
    private final MinervaSession session = new MinervaSession("sess-1");

    @AfterEach
    void closeChannels() {
        GrpcChannel.getInstance().shutdown();
    }

    /**
     * Every error built here has the error flag set, DATASOURCE as source and NOT_IMPLEMENTED as
     * status; each test adds the payload it needs.
     */
    private static ErrorInfo.Builder error(int code) {
        return ErrorInfo.newBuilder().setError(true).setErrorMessage("failed").setTableauErrorCode(code)
                .setErrorSource(ErrorSource.DATASOURCE).setStatusCode(StatusCode.NOT_IMPLEMENTED);
    }

    @Test
    void errorCodeSelectsExceptionAndStatusIsMapped() {
        // Without the error flag set, a message alone does not make ThrowOnFailure throw.
        assertDoesNotThrow(() -> MinervaErrorHandler.ThrowOnFailure(session, ErrorInfo.newBuilder().setErrorMessage("x").build()));

        SessionNotFoundException e = assertThrows(SessionNotFoundException.class,
                () -> MinervaErrorHandler.ThrowOnFailure(session, error(0x58D2DA4D).build()));
        ServerStatusInfo info = e.getServerStatusInfo();
        // The code comes back as text in upper-case hexadecimal with a 0x prefix.
        assertEquals("0x58D2DA4D", info.getTableauErrorCode().toString());
        assertEquals(TableauErrorSource.DataSource, info.getTableauErrorSource());
        // NOT_IMPLEMENTED in the error maps to UNIMPLEMENTED in the reported status.
        assertEquals(TableauStatusCode.UNIMPLEMENTED, info.getTableauStatusCode());

        // A matching code wins over a typed payload.
        assertThrows(PreStopException.class, () -> MinervaErrorHandler.ThrowOnFailure(session,
                error(0x80FD0894).setLicenseException(LicensingErrorCode.unlicensed).build()));
    }

    @Test
    void payloadSelectsExceptionWhenNoCodeMatches() {
        // Code 1 matches no mapped exception, so the license payload decides the class and its
        // licensing code is carried over.
        LicenseException license = assertThrows(LicenseException.class, () -> MinervaErrorHandler.ThrowOnFailure(session,
                error(1).setLicenseException(LicensingErrorCode.activationExpired).build()));
        assertEquals(LicensingErrorCode.activationExpired, license.getLicensingErrorCode());

        DataSourceException ds = assertThrows(DataSourceException.class, () -> MinervaErrorHandler.ThrowOnFailure(session,
                error(1).setDataSourceException(com.vallalor.minerva.protobuf.DataSourceException.newBuilder()
                        .setHeadline("cannot connect").setConnectionErrorCode(ConnectionErrorCode.BadPassword)
                        .addDetails("password rejected")).build()));
        // The data-source headline becomes the exception message, and the connection code and
        // details pass through unchanged.
        assertEquals("cannot connect", ds.getMessage());
        assertEquals(ConnectionErrorCode.BadPassword, ds.getConnectionErrorCode());
        assertEquals(List.of("password rejected"), ds.getDetails());

        MinervaRuntimeException plain = assertThrows(MinervaRuntimeException.class,
                () -> MinervaErrorHandler.ThrowOnFailure(session, error(1).build()));
        // assertThrows also accepts subclasses, so this pins the result to the base class itself.
        assertEquals(MinervaRuntimeException.class, plain.getClass());
    }

    @Test
    void wrongHostRegistersAssignedHostAndRetryUsesIt() {
        int[] calls = {0};
        // The first attempt reports a wrong-host error that carries the host to use. Retry then
        // runs the body again, and this time it returns the host that GrpcChannel now holds for
        // the session.
        String host = Transient.retry(session, () -> {
            if (calls[0]++ == 0) {
                MinervaErrorHandler.ThrowOnFailure(session, error(0x765465D9).setAssignedHost("127.0.0.1:4711").build());
            }
            return GrpcChannel.getInstance().getAssignedHost(session);
        });
        assertEquals("127.0.0.1:4711", host);
        assertEquals("127.0.0.1:4711", session.getAssignedHostName());
        // Exactly two attempts: the wrong-host failure is retried once, and the second attempt
        // succeeds.
        assertEquals(2, calls[0]);
    }
}
