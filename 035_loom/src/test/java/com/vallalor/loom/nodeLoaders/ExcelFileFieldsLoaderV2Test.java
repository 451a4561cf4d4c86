/*
 * Runs the excel union loader thread against a fake native API installed in the shared singleton,
 * with one matched file whose size the union's only sheet filter rejects. The fake answers every
 * connection with a single sheet and records which connection ids are removed. This lets the test
 * check that the loader finishes without recording load errors and never removes the union's own
 * connection. The singleton is reset after each test so that the fake cannot leak into other
 * tests.
 */
package com.vallalor.loom.nodeLoaders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterAttribute;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterInclusivity;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.Operator;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.Unit;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputSimpleFilter;
import com.vallalor.loom.nativeApi.INativeApi;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.minerva.utils.OnStartCallback;
import com.vallalor.minerva.utils.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The thread that reads the sheets of the files an excel input union matched.
 */
class ExcelFileFieldsLoaderV2Test {

    /** Answers every connection with one sheet and records the connections removed. */
    private static final class OneSheetApi implements INativeApi {
        /**
         * Connection ids passed to removeConnection, in call order; the test expects this list to
         * stay empty.
         */
        final List<String> removed = new ArrayList<>();

        @Override
        public String initSession(FlowEditSession session, String command, String args) {
            // Returns the session's own id as the new session id and keeps no other state.
            return session.getSessionId();
        }

        @Override
        public AuthenticateResultPresModel authenticate(FlowEditSession session, AuthenticateParamsPresModel params) {
            // Authentication is not reached on this path, so no result is needed.
            return null;
        }

        @Override
        public String getLatestAccessToken(FlowEditSession session, String connectionId, String clientId,
                                           String refreshToken, String server, String site) {
            return null;
        }

        @Override
        public void removeSession(FlowEditSession session) {
        }

        @Override
        public void removeAllConnections(FlowEditSession session) {
        }

        @Override
        public ConnectToServerResultPresModel connectToServer(FlowEditSession flowEditSession, String connectionId,
                                                              Map<String, String> settings) {
            ConnectToServerResultPresModel result = new ConnectToServerResultPresModel();
            // The settings are copied into a new map, so later changes to the caller's map do not
            // reach the returned attributes.
            result.connectionAttributes = new HashMap<>(settings);
            return result;
        }

        @Override
        public List<Table> listTables(FlowEditSession flowEditSession, String connectionId, String warehouse,
                                      String database, String schema, OnStartCallback onStartCallback) {
            // Every listing returns the same single sheet, whatever warehouse, database or schema
            // is asked for.
            return List.of(new Table("Sheet1$", "Sheet1", "", "Sheet", false));
        }

        @Override
        public void removeConnection(FlowEditSession flowEditSession, String connectionId) {
            // The only state the fake keeps; it is what the final assertion reads.
            removed.add(connectionId);
        }
    }

    @AfterEach
    void resetNativeApi() {
        // Puts the singleton back after each test so the fake does not reach other tests.
        NativeApiSingleton.resetInstanceForTesting();
    }

    @Test
    void aFileWithNoMatchingSheetLeavesTheUnionsOwnConnectionOpen() throws Exception {
        OneSheetApi api = new OneSheetApi();
        // The loader's constructor takes no API, so the fake can reach it only through this
        // singleton, and it must be set before start.
        NativeApiSingleton.setInstance(api);
        ConcurrentLinkedQueue<InputUnionInputPresModel> files = new ConcurrentLinkedQueue<>();
        // 100 bytes is below the filter's lower bound of 2 kilobytes, whether a kilobyte counts as
        // 1000 or 1024 bytes.
        files.add(new InputUnionInputPresModel().setFileName("/data/in/sales.xlsx").setSize(100L));
        // The only filter: sizes greater than or equal to 2 kilobytes are included, and anything
        // smaller matches nothing.
        LoadExcelInputUnion union = new LoadExcelInputUnion().setInputSheetFilters(List.of(
                new LoadInputUnionInputSimpleFilter(FilterInclusivity.Inclusive, FilterAttribute.Size,
                        Operator.GreaterEqual, 2L, Unit.Kilobytes)));
        // The union's own connection; the final assertion checks that no connection is removed,
        // this one included.
        union.setConnectionId("union-connection");
        // Wrapped in a HashMap because Map.of alone gives an immutable map.
        Map<String, String> attrs = new HashMap<>(Map.of("class", "excel-direct", "filename", "/data/in/sales.xlsx"));

        ExcelFileFieldsLoaderV2 loader = new ExcelFileFieldsLoaderV2(files, union, attrs, "/data",
                new FlowEditSession("s1", "db", "config"));
        // The loader is a thread: start runs it and join waits for it to end, so both assertions
        // read its final state.
        loader.start();
        loader.join();

        // A file whose sheets match no filter is not reported as a load error.
        assertTrue(loader.getErrorOnLoadFiles().isEmpty());
        assertEquals(List.of(), api.removed);
    }
}
