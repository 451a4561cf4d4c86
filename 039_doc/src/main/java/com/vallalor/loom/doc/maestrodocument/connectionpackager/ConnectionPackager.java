/*
 * Packs the local files of each file-based connection not yet packaged into zip entries, then
 * rewrites that connection so it names only its file. On unpacking, it points each packaged
 * connection back at the matching extracted file. packageableConnections selects connections both
 * for packaging and for loomDocHasPackageableAttributes, so a connection counts as packageable
 * exactly when packaging would write it. pathAttribute picks the attribute that holds the path in
 * both directions, so packing and unpacking read and write the same attribute. Packaging changes
 * the connections it packs, so the document should be written only after it runs.
 */
package com.vallalor.loom.doc.maestrodocument.connectionpackager;

import com.vallalor.loom.doc.ConnectionConstants;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.maestrodocument.FileUtils;
import com.vallalor.loom.doc.maestrodocument.IPackager;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the local files of file-based connections (text, Excel, PDF, Access, statistical and
 * spatial files, extracts) into the {@value #MAESTRO_PACKAGED_DOCUMENT_DATA_DIR_NAME} folder of a
 * packaged flow file, one folder a connection: {@code Data/<connectionId>/<file name>}. A packed
 * connection keeps only the file name and is marked packaged; unpacking points it at the unpacked
 * file again.
 */
public class ConnectionPackager implements IPackager {
    /**
     * Prefix of every zip entry written by packaging, and the value getDirectory returns.
     */
    public static final String MAESTRO_PACKAGED_DOCUMENT_DATA_DIR_NAME = "Data";

    @Override
    public String getDirectory() {
        return MAESTRO_PACKAGED_DOCUMENT_DATA_DIR_NAME;
    }

    @Override
    public void updateLoomDocForPackaging(LoomDoc loomDoc, ZipOutputStream zipOutput)
            throws MaestroDocumentException, IOException {
        for (SqlConnection connection : packageableConnections(loomDoc)) {
            // Attributes are read with the document's parameters, the same way selection read
            // them, so this path matches the one already checked with isFile.
            Map<String, String> attributes = connection.getConnectionAttributes(loomDoc.getParameters());
            File file = new File(ConnectionUtils.getConnectionFilePath(attributes));
            // The main file goes first, then the support files.
            List<String> files = new ArrayList<>();
            files.add(file.getPath());
            List<String> supportFiles = ConnectionUtils.getConnectionSupportFilePaths(attributes);
            if (supportFiles != null) {
                // A support file with the same name as the main file is dropped, because it would
                // get the same entry name under this connection's folder, and ZipOutputStream
                // rejects duplicate entry names.
                supportFiles.stream().filter(path -> !new File(path).getName().equals(file.getName())).forEach(files::add);
            }
            for (String path : files) {
                File toPackage = new File(path);
                // Any listed file that is not a regular file stops packaging with a not-found
                // exception that carries the file; entries written before it stay in the stream.
                if (!toPackage.isFile()) {
                    throw new FileNotFoundLoomException(new ServerStatusInfo(new TableauErrorCode(-1834462571),
                            TableauErrorSource.Client, TableauStatusCode.NOT_FOUND), toPackage);
                }
                // Only the file name is kept. For connection id c1 and file /home/u/sales.csv, the
                // entry is Data/c1/sales.csv.
                zipOutput.putNextEntry(new ZipEntry(getDirectory() + "/" + connection.getId() + "/" + toPackage.getName()));
                try (InputStream in = new FileInputStream(toPackage)) {
                    FileUtils.writeFileToZipOutputStream(in, zipOutput);
                }
                // Each entry is closed before the next putNextEntry.
                zipOutput.closeEntry();
            }
            // The path attribute now holds only the file name (for example sales.csv), the
            // directory attribute is removed, and the packaged flag keeps the connection out of
            // packageableConnections and selects it for unpacking.
            connection.upsertConnectionAttribute(pathAttribute(connection), file.getName());
            connection.deleteConnectionAttribute(ConnectionConstants.DIRECTORY_ATTRIBUTE_NAME);
            connection.setIsPackaged(true);
        }
    }

    /**
     * Points every packaged connection at its unpacked file.
     *
     * @param idToFilePathsMap the unpacked files by connection id, as {@link FileUtils#unpackPackagedFiles} returns them
     */
    @Override
    public void updateLoomDocForUnpackaging(LoomDoc loomDoc, File targetDirectory, Map<String, List<String>> idToFilePathsMap,
                                            boolean isTflx) {
        // With no document or no extracted files there is nothing to repoint.
        if (loomDoc == null || idToFilePathsMap == null) {
            return;
        }
        for (DataConnection<?> dataConnection : loomDoc.getConnections().values()) {
            // Only SQL connections marked packaged that have extracted files under their id are
            // changed.
            if (!(dataConnection instanceof SqlConnection) || !dataConnection.getIsPackaged()
                    || !idToFilePathsMap.containsKey(dataConnection.getId())) {
                continue;
            }
            SqlConnection connection = (SqlConnection) dataConnection;
            String attribute = pathAttribute(connection);
            // getName reduces the stored value to a bare name, whether packaging left a name or
            // the attribute holds a path.
            String packedName = new File(connection.getConnectionAttributes(loomDoc.getParameters()).getOrDefault(attribute, "")).getName();
            for (String path : idToFilePathsMap.get(connection.getId())) {
                File unpacked = new File(path);
                // Matching by name picks the main file out of the support files extracted with it.
                // An extracted /tmp/x/Data/c1/sales.csv sets the path attribute to that absolute
                // path and the directory to /tmp/x/Data/c1.
                if (unpacked.getName().equals(packedName)) {
                    connection.upsertConnectionAttribute(attribute, unpacked.getAbsolutePath());
                    connection.upsertConnectionAttribute(ConnectionConstants.DIRECTORY_ATTRIBUTE_NAME,
                                                         unpacked.getAbsoluteFile().getParent());
                }
            }
        }
    }

    @Override
    public boolean loomDocHasPackageableAttributes(LoomDoc loomDoc) {
        // True as soon as one connection would be written by packaging.
        return !packageableConnections(loomDoc).isEmpty();
    }

    @Override
    public boolean docHasPackagedAttributes(MaestroDocument maestroDocument) {
        return docHasPackagedAttributes(maestroDocument.getLoomDoc());
    }

    @Override
    public boolean docHasPackagedAttributes(LoomDoc loomDoc) {
        return ConnectionUtils.docHasPackagedConnections(loomDoc);
    }

    /**
     * The connections not yet packaged whose class is file based and whose file exists.
     */
    private static List<SqlConnection> packageableConnections(LoomDoc loomDoc) {
        List<SqlConnection> result = new ArrayList<>();
        for (DataConnection<?> dataConnection : loomDoc.getConnections().values()) {
            // Connections already packaged are skipped, so packaging a document twice does not
            // pack them again.
            if (!(dataConnection instanceof SqlConnection) || dataConnection.getIsPackaged()) {
                continue;
            }
            SqlConnection connection = (SqlConnection) dataConnection;
            if (!ConnectionUtils.isConnectionPackageable(connection.getConnectionClass())) {
                continue;
            }
            String path = ConnectionUtils.getConnectionFilePath(connection.getConnectionAttributes(loomDoc.getParameters()));
            // A missing path or a file that is not there just leaves the connection out, with no
            // error.
            if (path != null && new File(path).isFile()) {
                result.add(connection);
            }
        }
        return result;
    }

    private static String pathAttribute(SqlConnection connection) {
        // Hyper connections keep their file path in the dbname attribute; every other class keeps
        // it in the file attribute.
        return ConnectionConstants.HYPER_CONNECTION_CLASS.equals(connection.getConnectionClass())
                ? ConnectionConstants.DBNAME_ATTRIBUTE_NAME : ConnectionConstants.FILE_ATTRIBUTE_NAME;
    }
}
