/*
 * Runs flow documents through their whole life on the test resource orders-2018.json: loading an
 * old format, upgrading it to the features of the current release, saving and reading it back,
 * downgrading it to the 2018.1.1 features, and packaging its data files. Most tests load that same
 * resource, then pass the document to MaestroDocumentOperator for migration and to
 * MaestroDocumentHandler for file reads and writes. The helpers current() and oldest() give the
 * target feature sets, and resource() finds files under /flows on the test classpath. Each test
 * writes files only into its temporary directory, so the shared resource is never changed.
 */
package com.vallalor.loom.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.doc.exceptions.CorruptLoomFileException;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.IncompatibleSoftwareVersionException;
import com.vallalor.loom.doc.exceptions.InvalidDocumentMigrationException;
import com.vallalor.loom.doc.exceptions.InvalidLoomDocException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.fileformat.v1.LoadCsv;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.fileformat.v1.RemoveColumns;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.FileUtils;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionPackager;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;
import com.vallalor.loom.doc.versioning.migrator.FlowDocContent;
import com.vallalor.loom.doc.versioning.migrator.FlowDocV2024_2_0Migrator;
import com.vallalor.loom.doc.versioning.operator.MaestroDocumentOperator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class FlowDocumentTest {
    /**
     * JUnit makes a new directory for each test; saved flows, edited copies of the resource and
     * unpacked data all go here.
     */
    @TempDir
    Path dir;

    /**
     * Static and run once, before the first test, so the factory is set up for every test in the
     * class.
     */
    @BeforeAll
    static void localization() {
        MaestroLocalizationFactory.initialize();
    }

    @Test
    void oldFlowIsLoadedUpgradedSavedAndDowngraded() throws Exception {
        // Loaded as is, with no migration, so the input node keeps its v1 class and connection c1
        // resolves its directory through the document's own parameters.
        LoomDoc loaded = LoomLoader.loadDoc(resource("orders-2018.json"), ConnectionConstants.FILE_ATTRIBUTE_NAME);
        assertInstanceOf(com.vallalor.loom.doc.fileformat.v1.LoadCsv.class, loaded.getNodes().get("in1"));
        assertEquals("/data", loaded.getConnections().get("c1").getConnectionAttributes(loaded.getParameters()).get("directory"));

        // Upgrading to every feature of the current release lifts the format to 1.8 and swaps the
        // input for the 2022.4.1 LoadCsv. Its first action is a RemoveColumns of "Source Row
        // Number"; that action is what later lets the flow go back to old software.
        MaestroDocument upgraded = MaestroDocumentOperator.upgrade(new MaestroDocument(loaded), current());
        LoomDoc flow = upgraded.getLoomDoc();
        assertEquals("1.8", flow.getMajorVersion() + "." + flow.getMinorVersion());
        InputNode<?> input = (InputNode<?>) flow.getNodes().get("in1");
        assertInstanceOf(com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv.class, input);
        assertEquals("Source Row Number", ((RemoveColumns) input.getActions()[0]).getColumnNames().get(0).getNativeParameter());

        // Saved as .tfl with no source file and no packagers but with an SVG thumbnail; after
        // reading back, node ids, minor version 8, the action id, the connections and the
        // thumbnail must all match, so the round trip loses none of them.
        File saved = dir.resolve("orders.tfl").toFile();
        MaestroDocumentHandler.save(saved.getPath(), upgraded, null, null, "<svg/>");
        MaestroDocument reread = MaestroDocumentHandler.read(saved);
        LoomDoc rereadFlow = reread.getLoomDoc();
        assertEquals(flow.getNodes().keySet(), rereadFlow.getNodes().keySet());
        assertEquals(8, rereadFlow.getMinorVersion());
        assertEquals(input.getActions()[0].getId(), ((InputNode<?>) rereadFlow.getNodes().get("in1")).getActions()[0].getId());
        assertEquals(flow.getConnections(), rereadFlow.getConnections());
        assertEquals("<svg/>", reread.getSvgThumbnail());

        // Succeeds because the RemoveColumns action is still in place; the downgrade goes back to
        // format 1.0, restores the v1 input class and drops that action, so the input ends with no
        // actions.
        MaestroDocument downgraded = MaestroDocumentOperator.downgrade(reread, oldest());
        LoomDoc oldFlow = downgraded.getLoomDoc();
        assertEquals("1.0", oldFlow.getMajorVersion() + "." + oldFlow.getMinorVersion());
        InputNode<?> oldInput = (InputNode<?>) oldFlow.getNodes().get("in1");
        assertInstanceOf(com.vallalor.loom.doc.fileformat.v1.LoadCsv.class, oldInput);
        assertEquals(0, oldInput.getActions().length);
    }

    @Test
    void flowFormatDowngradeLeavesTheGivenDocumentAsItIs() throws Exception {
        LoomDoc doc = LoomLoader.loadDoc(resource("orders-2018.json"), ConnectionConstants.FILE_ATTRIBUTE_NAME);
        // Set to 9 by hand because the resource itself is format 1.0. The migrator must return
        // minor version 8 and leave the document it was given at 9, with the same node ids.
        doc.setMinorVersion(9);
        LoomDoc downgraded = new FlowDocV2024_2_0Migrator().downgrade(new FlowDocContent(doc)).getContent();
        assertEquals(8, downgraded.getMinorVersion());
        assertEquals(9, doc.getMinorVersion());
        assertEquals(doc.getNodes().keySet(), downgraded.getNodes().keySet());
    }

    @Test
    void savedEmptySeparatorIsReadBackEmpty() throws Exception {
        // An empty separator must survive writing to bytes and loading again, and come back equal
        // to an empty CharParameter rather than some other value.
        LoomDoc loaded = LoomLoader.loadDoc(resource("orders-2018.json"), ConnectionConstants.FILE_ATTRIBUTE_NAME);
        ((LoadCsv) loaded.getNodes().get("in1")).setSeparator(new CharParameter(""));
        LoomDoc reread = LoomLoader.loadDoc(new ByteArrayInputStream(LoomLoader.docToBytes(loaded, true, null)), true,
                                            ConnectionConstants.FILE_ATTRIBUTE_NAME);
        assertEquals(new CharParameter(""), ((LoadCsv) reread.getNodes().get("in1")).getSeparator());
    }

    @Test
    void danglingEdgesInsideAContainerAreDroppedOnLoad() throws Exception {
        // Node r inside container box points to "gone", which exists nowhere in the flow. After
        // loading, r's next nodes are an empty list, so the loader drops edges to missing nodes
        // inside a container instead of failing.
        String json = """
                {"majorVersion": 1, "minorVersion": 0, "initialNodes": [], "nodes": {"box": {
                  "nodeType": ".v1.Container", "id": "box", "name": "Box", "baseType": "container", "nextNodes": [],
                  "loomContainer": {"nodes": {"r": {
                    "nodeType": ".v1.RenameColumn", "id": "r", "name": "Rename", "baseType": "transform",
                    "nextNodes": [{"nextNodeId": "gone"}], "columnName": "id", "rename": "order_id"}}}}}}
                """;
        LoomDoc loaded = LoomLoader.loadDoc(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), false,
                                            ConnectionConstants.FILE_ATTRIBUTE_NAME);
        assertEquals(List.of(), ((Container) loaded.getNodes().get("box")).getLoomContainer().getNodes().get("r").getNextNodes());
    }

    @Test
    void upgradeKeepsInputSamplingAndSerializeFlags() throws Exception {
        File sampled = dir.resolve("sampled.json").toFile();
        // The two flags are inserted right after the input's connectionId text. If the resource's
        // spacing ever changes, replace matches nothing, the copy keeps no flags, and the
        // assertions below fail.
        Files.writeString(sampled.toPath(), Files.readString(resource("orders-2018.json").toPath())
                .replace("\"connectionId\": \"c1\",", "\"connectionId\": \"c1\", \"randomSampling\": true, \"serialize\": true,"));
        LoomDoc loaded = LoomLoader.loadDoc(sampled, ConnectionConstants.FILE_ATTRIBUTE_NAME);

        // After the upgrade, the new input class must still carry random sampling set to TRUE and
        // the serialize flag.
        InputNode<?> input = (InputNode<?>) MaestroDocumentOperator.upgrade(new MaestroDocument(loaded), current())
                .getLoomDoc().getNodes().get("in1");
        assertEquals(Boolean.TRUE, input.getRandomSampling());
        assertTrue(input.isSerialize());
    }

    @Test
    void keptSourceRowNumberBlocksDowngradeUnlessForced() throws Exception {
        // While the RemoveColumns action is present, the minimum software version is 2018.1.1.
        // Clearing the actions keeps the source row number column, which raises it to 2023.1.1.
        LoomDoc loaded = LoomLoader.loadDoc(resource("orders-2018.json"), ConnectionConstants.FILE_ATTRIBUTE_NAME);
        MaestroDocument upgraded = MaestroDocumentOperator.upgrade(new MaestroDocument(loaded), current());
        assertEquals(MaestroReleasedVersions.MAESTRO_2018_1_1.getVersionString(),
                     MaestroDocumentVersioner.getMinimumSoftwareVersion(upgraded));
        ((InputNode<?>) upgraded.getLoomDoc().getNodes().get("in1")).setActions(new TransformNode[0]);
        assertEquals(MaestroReleasedVersions.MAESTRO_2023_1_1.getVersionString(),
                     MaestroDocumentVersioner.getMinimumSoftwareVersion(upgraded));
        // With that column kept, validating against 2018.1.1 and a plain downgrade to the oldest
        // features both throw. forceDowngrade does not throw, yet the input keeps its 2022.4.1
        // class.
        assertThrows(UnsupportedDocumentFeaturesException.class, () -> MaestroDocumentVersioner
                .validateSoftwareVersionCompatibleToMaestroDocument(upgraded, MaestroReleasedVersions.MAESTRO_2018_1_1));

        assertThrows(InvalidDocumentMigrationException.class, () -> MaestroDocumentOperator.downgrade(upgraded, oldest()));
        MaestroDocument forced = MaestroDocumentOperator.forceDowngrade(upgraded, MaestroReleasedVersions.MAESTRO_2018_1_1, oldest());
        assertInstanceOf(com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv.class, forced.getLoomDoc().getNodes().get("in1"));

        // asked for by version string, as the versioning routes do: an unknown version is refused
        assertThrows(UnsupportedDocumentFeaturesException.class, () -> MaestroDocumentVersioner
                .validateSoftwareVersionCompatibleToMaestroDocument(upgraded, MaestroReleasedVersions.MAESTRO_2018_1_1.getVersionString()));
        // A version string with no matching release fails with
        // IncompatibleSoftwareVersionException, not with the features exception above.
        assertThrows(IncompatibleSoftwareVersionException.class,
                () -> MaestroDocumentVersioner.downgradeMaestroDocumentToSoftwareVersion(upgraded, "1999.9.9"));
    }

    @Test
    void packagedFlowCarriesItsDataFiles() throws Exception {
        // A small CSV is written and connection c1's file attribute is pointed at it. Saving as
        // .tflx with a ConnectionPackager must mark both the document and the connection as
        // packaged, and cut the filename down to the bare name orders.csv.
        Path data = Files.writeString(dir.resolve("orders.csv"), "id,amount\n1,9.5\n");
        LoomDoc loaded = LoomLoader.loadDoc(resource("orders-2018.json"), ConnectionConstants.FILE_ATTRIBUTE_NAME);
        SqlConnection connection = (SqlConnection) loaded.getConnections().get("c1");
        connection.upsertConnectionAttribute(ConnectionConstants.FILE_ATTRIBUTE_NAME, data.toString());

        File packaged = dir.resolve("orders.tflx").toFile();
        MaestroDocumentHandler.save(packaged.getPath(), new MaestroDocument(loaded), null,
                                    List.of(new ConnectionPackager()), null);
        MaestroDocument reread = MaestroDocumentHandler.read(packaged);
        assertTrue(reread.getMetadata().getIsPackagedMaestroDocument());
        SqlConnection packedConnection = (SqlConnection) reread.getLoomDoc().getConnections().get("c1");
        assertTrue(packedConnection.getIsPackaged());
        assertEquals("orders.csv", packedConnection.getConnectionAttributes(ParameterScope.EMPTY).get("filename"));

        // Unpacking the zip's Data folder and then updating the document must point the filename
        // at unpacked/Data/c1/orders.csv with the same content as the source. packedConnection was
        // fetched before the update and still sees the new name, so the update changes that
        // connection in place.
        Path unpackDir = dir.resolve("unpacked");
        Map<String, List<String>> unpacked = FileUtils.unpackPackagedFiles(new ZipFile(packaged), "Data",
                unpackDir.toString(), LoggerFactory.getLogger(FlowDocumentTest.class), reread.getLoomDoc());
        new ConnectionPackager().updateLoomDocForUnpackaging(reread.getLoomDoc(), unpackDir.toFile(), unpacked, true);
        String unpackedFile = packedConnection.getConnectionAttributes(ParameterScope.EMPTY).get("filename");
        assertEquals(unpackDir.resolve("Data").resolve("c1").resolve("orders.csv").toString(), unpackedFile);
        assertEquals(Files.readString(data), Files.readString(Path.of(unpackedFile)));
    }

    @Test
    void brokenFlowFilesRaiseDocumentErrors() throws Exception {
        String json = Files.readString(resource("orders-2018.json").toPath());
        File misnamed = dir.resolve("misnamed.json").toFile();
        Files.writeString(misnamed.toPath(), json.replace("\"rename1\": {", "\"other\": {"));
        assertThrows(InvalidLoomDocException.class, () -> LoomLoader.loadDoc(misnamed, ConnectionConstants.FILE_ATTRIBUTE_NAME));

        File truncated = dir.resolve("truncated.json").toFile();
        Files.writeString(truncated.toPath(), json.substring(0, json.length() / 2));
        assertThrows(CorruptLoomFileException.class, () -> LoomLoader.loadDoc(truncated, ConnectionConstants.FILE_ATTRIBUTE_NAME));

        File missing = dir.resolve("missing.tfl").toFile();
        assertThrows(FileNotFoundLoomException.class, () -> LoomLoader.loadDoc(missing, ConnectionConstants.FILE_ATTRIBUTE_NAME));
        assertThrows(FileNotFoundLoomException.class, () -> MaestroDocumentHandler.read(missing));
        assertThrows(CorruptLoomFileException.class, () -> MaestroDocumentHandler.read(truncated));
    }

    /**
     * Every feature the current release supports; this is the target of every upgrade here.
     */
    private static Set<DocumentFeature> current() {
        return DocumentFeatureManager.getAllDocumentFeaturesSupportedInSoftwareVersion(
                MaestroReleasedVersions.getCurrentMaestroReleasedVersion());
    }

    /**
     * Features of the 2018.1.1 release, the downgrade target; in these tests flows migrated to it
     * end as format 1.0.
     */
    private static Set<DocumentFeature> oldest() {
        return DocumentFeatureManager.getAllDocumentFeaturesSupportedInSoftwareVersion(MaestroReleasedVersions.MAESTRO_2018_1_1);
    }

    /**
     * Class.getResource returns null for a name that is not found, so a wrong name fails with a
     * NullPointerException before any assertion runs.
     */
    private static File resource(String name) throws URISyntaxException {
        return new File(FlowDocumentTest.class.getResource("/flows/" + name).toURI());
    }
}
