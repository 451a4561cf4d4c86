/*
 * Checks that MismatchedColumnTypes and MissingColumnInDatasource hand their constructor strings,
 * in the order given, to their unresolved error message as its parameters. It also checks that
 * both report themselves as recoverable errors. A single shared status info serves both, since the
 * test never inspects it.
 */
package com.vallalor.loom.exceptions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.junit.jupiter.api.Test;

class DataSourceColumnExceptionTest {

    /**
     * Only needed to build the exceptions. Its error code, source and status code are not asserted
     * on.
     */
    private static final ServerStatusInfo STATUS = new ServerStatusInfo(new TableauErrorCode(1),
            TableauErrorSource.DataSource, TableauStatusCode.INTERNAL);

    @Test
    void messageParamsAreTheGivenValuesAndTheErrorIsRecoverable() {
        MismatchedColumnTypes mismatched = new MismatchedColumnTypes(STATUS, "price", "Real", "Str");
        assertArrayEquals(new Object[] {"price", "Real", "Str"}, mismatched.getUnresolvedErrorMessage().getParams());
        assertTrue(mismatched.isRecoverableError());

        MissingColumnInDatasource missing = new MissingColumnInDatasource(STATUS, "price");
        assertArrayEquals(new Object[] {"price"}, missing.getUnresolvedErrorMessage().getParams());
        assertTrue(missing.isRecoverableError());
    }
}
