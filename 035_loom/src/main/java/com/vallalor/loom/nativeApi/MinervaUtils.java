/*
 * Static helpers that turn Minerva client results and exceptions into the text and presentation
 * models the native API returns. Table lists become table-info arrays with old-style icons, and
 * runtime exceptions become connection error models with mapped codes.
 */
package com.vallalor.loom.nativeApi;

import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.nativeapi.enums.ConnectionErrorCode;
import com.vallalor.loom.nativeapi.enums.TablePillIcon;
import com.vallalor.loom.nativeapi.presmodels.ConnectionErrorPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectionTableInfoPresModel;
import com.vallalor.minerva.exceptions.DataSourceException;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.utils.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MinervaUtils {

    /**
     * Joins the headline and details with newlines, adding one after the headline only if it lacks
     * one; headline "Bad login" with details ["a","b"] gives "Bad login\na\nb", and null or empty
     * details give the headline alone.
     */
    public static String getDatasourceExceptionSummary(DataSourceException e) {
        String headline = e.getHeadline();
        List<String> details = e.getDetails();
        StringBuilder errorSummary = new StringBuilder(e.getHeadline());
        if (details != null && !details.isEmpty()) {
            if (!headline.endsWith("\n")) {
                errorSummary.append("\n");
            }
            errorSummary.append(String.join("\n", details));
        }
        return errorSummary.toString();
    }

    public static ConnectionTableInfoPresModel[] convertTableListToTableInfosArray(List<Table> tables) {
        List<ConnectionTableInfoPresModel> tableInfos = tables.stream().map(table -> {
            ConnectionTableInfoPresModel tableInfo = new ConnectionTableInfoPresModel();
            tableInfo.name = table.getName();
            tableInfo.caption = table.getCaption();
            tableInfo.tooltip = table.getTooltip();
            // The sort key uses the caption, so ordering follows the displayed text rather than
            // the table name.
            tableInfo.sortKey = table.getCaption();
            tableInfo.iconEnum = convertNewPillIconToOldFormat(table.getIcon());
            tableInfo.isEnabled = true;
            return tableInfo;
        }).collect(Collectors.toList());
        return tableInfos.toArray(new ConnectionTableInfoPresModel[0]);
    }

    /**
     * Maps the five known icon values; any other value yields null, and a null argument throws
     * NullPointerException at the switch.
     */
    public static TablePillIcon convertNewPillIconToOldFormat(Table.TablePillIcon pillIcon) {
        switch (pillIcon) {
        case ListItem:
            return TablePillIcon.listItem;
        case Sheet:
            return TablePillIcon.sheet;
        case FoundTable:
            return TablePillIcon.foundTable;
        case NamedRange:
            return TablePillIcon.namedRange;
        case StoredProcedure:
            return TablePillIcon.storedProcedure;
        default:
            return null;
        }
    }

    public static ConnectionErrorPresModel convertMinervaRuntimeExceptionToPresModel(MinervaRuntimeException e) {
        ConnectionErrorPresModel errorPresModel = new ConnectionErrorPresModel();
        // When the cause is a LoomIOException, the headline comes from the cause's message instead
        // of the wrapper's.
        if (e.getCause() != null && e.getCause() instanceof LoomIOException) {
            errorPresModel.headline = e.getCause().getMessage();
        } else {
            errorPresModel.headline = e.getMessage();
        }

        if (e instanceof DataSourceException) {
            DataSourceException dse = (DataSourceException) e;
            // Null details become an empty array, so a DataSourceException never leaves the
            // model's details null.
            List<String> errorDetails = dse.getDetails() == null ? new ArrayList<>() : dse.getDetails();
            errorPresModel.details = errorDetails.toArray(new String[0]);
            errorPresModel.errorCode = connectionErrorCodeAdapter(dse.getConnectionErrorCode());
        } else {
            // Errors that are not DataSourceExceptions get the general code, and their details are
            // not set.
            errorPresModel.errorCode = ConnectionErrorCode.general;
        }

        return errorPresModel;
    }

    /**
     * Only NoDriver and BadPassword have their own codes; every other value collapses to general.
     */
    private static ConnectionErrorCode connectionErrorCodeAdapter(
            com.vallalor.minerva.protobuf.ConnectionErrorCode e) {
        switch (e) {
        case NoDriver:
            return ConnectionErrorCode.noDriver;
        case BadPassword:
            return ConnectionErrorCode.badPassword;
        default:
            return ConnectionErrorCode.general;
        }
    }
}
