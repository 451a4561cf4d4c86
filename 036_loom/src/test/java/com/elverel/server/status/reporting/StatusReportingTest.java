/*
 * Checks how status info is carried by the loom exceptions and by the status enums. One test wraps
 * a user error, another builds a system error without status, and a third maps gRPC codes to
 * TableauStatusCode. Localization is initialized once before all tests because the user
 * exception's message goes through it.
 */
package com.elverel.server.status.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.common.exceptions.LoomRuntimeException;
import com.vallalor.loom.common.exceptions.LoomSystemException;
import com.vallalor.loom.common.exceptions.LoomUserException;

import io.grpc.Status;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StatusReportingTest {

    @BeforeAll
    static void localization() {
        MaestroLocalizationFactory.initialize();
    }

    @Test
    void loomErrorIsReportedWithItsCodeSourceAndHttpStatus() {
        // The inner error gets its own code, a Client source and NOT_FOUND.
        LoomUserException userError = new LoomUserException(
                new ServerStatusInfo(new TableauErrorCode(0x58D2DA4D), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND),
                "loomLangResourceBundle", "flow.tfl");
        // Wrapping keeps the source and status but takes the wrapper's code.
        LoomRuntimeException wrapped = new LoomRuntimeException(new TableauErrorCode(0xE030260B), userError);

        IStatusException reported = wrapped;
        ServerStatusInfo info = reported.getServerStatusInfo();
        // TableauErrorCode's toString pads the code to eight upper-case hex digits after "0x".
        assertEquals("0xE030260B", info.getTableauErrorCode().toString());
        assertEquals(TableauErrorSource.Client, info.getTableauErrorSource());
        assertEquals(TableauStatusCode.NOT_FOUND, info.getTableauStatusCode());
        // NOT_FOUND maps to HTTP 404 through TableauStatusCode.
        assertEquals(404, info.getHttpStatusCode());
        assertSame(userError, wrapped.getWrappedException());
        // The inner exception keeps its own code; only the wrapper reports the new one.
        assertEquals("0x58D2DA4D", userError.getServerStatusInfo().getTableauErrorCode().toString());
        // No bundle is on the class path, so the message is its id and params.
        assertEquals("LoomUserExceptionMsg: flow.tfl", userError.getMessage());
    }

    @Test
    void missingStatusFallsBackToAnUnclassifiedServerError() {
        // A null status makes the exception fall back to an unclassified source and an UNKNOWN
        // status.
        ServerStatusInfo info = new LoomSystemException(null, "loomLangResourceBundle").getServerStatusInfo();
        assertEquals(TableauErrorSource.NeedsClassification, info.getTableauErrorSource());
        assertEquals(TableauStatusCode.UNKNOWN, info.getTableauStatusCode());
        // UNKNOWN is reported as HTTP 500.
        assertEquals(500, info.getHttpStatusCode());
    }

    @Test
    void grpcCodesMapOntoStatusCodesAndHttpStatuses() {
        // Matching names for every io.grpc code shows that each enum constant carries the same
        // numeric value as its gRPC counterpart.
        for (Status.Code code : Status.Code.values()) {
            assertEquals(code.name(), TableauStatusCode.fromCodeValue(code.value()).name());
        }
        // 99 matches no constant in fromCodeValue's linear search, so it returns UNKNOWN.
        assertEquals(TableauStatusCode.UNKNOWN, TableauStatusCode.fromCodeValue(99));
        // Several codes share an HTTP status (400 for three, 409 for two), so one constant of each
        // is checked.
        assertEquals(400, TableauStatusCode.INVALID_ARGUMENT.getHttpStatusCode());
        assertEquals(401, TableauStatusCode.UNAUTHENTICATED.getHttpStatusCode());
        assertEquals(403, TableauStatusCode.PERMISSION_DENIED.getHttpStatusCode());
        assertEquals(409, TableauStatusCode.ABORTED.getHttpStatusCode());
        assertEquals(503, TableauStatusCode.UNAVAILABLE.getHttpStatusCode());
    }
}
