/*
 * Moves a flow document up or down to fit a set of supported document features. The flow format
 * goes through one manager, and each node, node property and connection goes through the manager
 * of its feature group. Upgrade moves the flow format first and then the pieces of the returned
 * document; downgrade and forced downgrade move the pieces first and the flow format last.
 * forEachPiece walks nested containers and input-node actions and writes each result back into the
 * document's maps and arrays, so migration changes the document it is given. For this reason
 * getMinimumSoftwareVersion works on a clone, while getDocumentFeatures only collects features.
 */
package com.vallalor.loom.doc.versioning.operator;

import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.exceptions.InvalidDocumentMigrationException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomContainer;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.doc.versioning.MigratorManagerRegistry;
import com.vallalor.loom.doc.versioning.migrator.ConnectionContent;
import com.vallalor.loom.doc.versioning.migrator.Content;
import com.vallalor.loom.doc.versioning.migrator.DocumentMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.FlowDocContent;
import com.vallalor.loom.doc.versioning.migrator.FlowDocMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.MigratorManager;
import com.vallalor.loom.doc.versioning.migrator.NodeContent;
import com.vallalor.loom.doc.versioning.migrator.NodePropertyContent;
import com.vallalor.loom.doc.versioning.migrator.NumericalVersion;
import com.vallalor.loom.doc.versioning.migrator.Version;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Migrates the flow part of a document: the flow document format itself (FlowDocMigratorManager)
 * and then every versioned piece in it, each by the migrator manager of its feature group: the
 * nodes (inside containers and the actions of input nodes included), the node properties and the
 * connections. A piece is moved to the highest version of its group in the supported feature set.
 * Pieces whose class is not a registered document feature are left as they are.
 */
public class FlowDocOperator extends Operator<LoomDoc> {

    private final DocumentFeatureGroup featureGroup = DocumentFeatureGroup.Flow;
    /**
     * The manager is looked up once for each operator; the cast fails when the operator is created
     * if the registry holds a different kind of manager for the Flow group.
     */
    private final DocumentMigratorManager migratorManager =
            (FlowDocMigratorManager) MigratorManagerRegistry.getMigratorManager(featureGroup);

    /** Upgrade, downgrade, or downgrade that keeps what cannot be moved down. */
    private enum Direction { UP, DOWN, FORCE_DOWN }

    @Override
    public LoomDoc upgrade(LoomDoc doc, Set<DocumentFeature> supportedDocumentFeatures)
            throws InvalidDocumentMigrationException {
        // Missing version fields are filled before any major or minor version is read.
        doc.setDocsToCurrentVersionsIfMissing();
        LoomDoc upgraded = migrateFlowDoc(doc, supportedDocumentFeatures, Direction.UP);
        // The pieces are migrated inside the document that flow-format migration returned, which
        // may be a different object from doc.
        migratePieces(upgraded, supportedDocumentFeatures, Direction.UP);
        return upgraded;
    }

    @Override
    public LoomDoc downgrade(LoomDoc doc, Set<DocumentFeature> supportedDocumentFeatures)
            throws InvalidDocumentMigrationException {
        doc.setDocsToCurrentVersionsIfMissing();
        // The pieces are changed in place on doc first; flow-format migration may then return a
        // new document, and that document is returned.
        migratePieces(doc, supportedDocumentFeatures, Direction.DOWN);
        return migrateFlowDoc(doc, supportedDocumentFeatures, Direction.DOWN);
    }

    /**
     * Like downgrade, but a piece that cannot be moved down is kept in its current version.
     */
    @Override
    public LoomDoc forceDowngrade(LoomDoc doc, MaestroSoftwareVersion targetSoftwareVersion,
                                  Set<DocumentFeature> supportedDocumentFeatures) throws InvalidDocumentMigrationException {
        doc.setDocsToCurrentVersionsIfMissing();
        // Same order as downgrade. In FORCE_DOWN, migrate keeps a piece as it is instead of
        // throwing when the piece cannot move down or its group is unknown.
        migratePieces(doc, supportedDocumentFeatures, Direction.FORCE_DOWN);
        return migrateFlowDoc(doc, supportedDocumentFeatures, Direction.FORCE_DOWN);
    }

    /**
     * The oldest software version that can open every piece of the flow, once each piece is
     * downgraded as far as it can go. Works on a copy, since document migrators change the
     * document they are given.
     */
    @Override
    public MaestroSoftwareVersion getMinimumSoftwareVersion(LoomDoc doc) {
        // A null clone cannot be measured, so it is reported as an illegal state.
        LoomDoc target = LoomLoader.cloneDoc(doc);
        if (target == null) {
            throw new IllegalStateException("The document could not be copied");
        }
        target.setDocsToCurrentVersionsIfMissing();
        // Starts from the first entry of the ordered released versions list. Each piece's lowest
        // downgrade version is then merged in through getMinimumSoftwareVersion.
        MaestroSoftwareVersion[] minimum = {MaestroReleasedVersions.getOrderedMaestroReleasedVersions().get(0)};
        // The visitor returns each content unchanged, so this pass only reads.
        forEachPiece(target, (content, feature) -> {
            MigratorManager manager = managerOf(feature);
            // A piece whose group has no manager does not affect the result.
            if (manager != null) {
                Version version = DocumentFeatureManager.getDocumentFeatureVersion(feature.getId()).getVersion();
                minimum[0] = MaestroSoftwareVersion.getMinimumSoftwareVersion(
                        minimum[0], manager.getLowestDowngradeSoftwareVersion(content, version));
            }
            return content;
        });
        // The flow format steps look at the pieces, so they are judged with every piece as old as
        // it can be.
        try {
            // The pieces are force-downgraded to what that version supports, so the flow-format
            // check below sees them at their lowest. Forced mode does not throw for a piece that
            // cannot move down, so an exception here is wrapped as an illegal state.
            migratePieces(target, DocumentFeatureManager.getAllDocumentFeaturesSupportedInSoftwareVersion(minimum[0]),
                          Direction.FORCE_DOWN);
        } catch (InvalidDocumentMigrationException notRaisedWhenForced) {
            throw new IllegalStateException(notRaisedWhenForced);
        }
        // The flow format's own lowest downgrade version, judged on the downgraded copy, is merged
        // with the minimum found for the pieces.
        return MaestroSoftwareVersion.getMinimumSoftwareVersion(minimum[0], migratorManager.getLowestDowngradeSoftwareVersion(
                new FlowDocContent(target), new NumericalVersion(target.getMajorVersion(), target.getMinorVersion())));
    }

    /**
     * The document features the flow uses: its flow format and the version of every piece in it.
     */
    public Set<DocumentFeature> getDocumentFeatures(LoomDoc doc) {
        // The document is still changed here, because missing version fields get filled.
        doc.setDocsToCurrentVersionsIfMissing();
        // The insertion order puts the flow format first and then the pieces in walk order; a
        // feature shared by several pieces appears once.
        Set<DocumentFeature> features = new LinkedHashSet<>();
        features.add(DocumentFeatureManager.getMaestroDocDocumentFeature(featureGroup, doc.getMajorVersion(),
                                                                         doc.getMinorVersion()));
        forEachPiece(doc, (content, feature) -> {
            features.add(feature);
            return content;
        });
        return features;
    }

    private LoomDoc migrateFlowDoc(LoomDoc doc, Set<DocumentFeature> supportedDocumentFeatures, Direction direction)
            throws InvalidDocumentMigrationException {
        DocumentFeature source = DocumentFeatureManager.getMaestroDocDocumentFeature(
                featureGroup, doc.getMajorVersion(), doc.getMinorVersion());
        Content migrated = migrate(migratorManager, new FlowDocContent(doc), source, supportedDocumentFeatures, direction);
        // A null result means nothing changed, so the given document is kept.
        return migrated == null ? doc : (LoomDoc) migrated.getContent();
    }

    private void migratePieces(LoomDoc doc, Set<DocumentFeature> supportedDocumentFeatures, Direction direction)
            throws InvalidDocumentMigrationException {
        // The visitor lambda cannot throw checked exceptions, so the first failure is stored here.
        // Later pieces are still walked but keep their content, and the failure is thrown after
        // the walk. Pieces migrated before the failure stay migrated.
        InvalidDocumentMigrationException[] failure = {null};
        forEachPiece(doc, (content, feature) -> {
            if (failure[0] != null) {
                return content;
            }
            try {
                Content migrated = migrate(managerOf(feature), content, feature, supportedDocumentFeatures, direction);
                return migrated == null ? content : migrated;
            } catch (InvalidDocumentMigrationException e) {
                failure[0] = e;
                return content;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Moves one piece from the version of the source feature to the highest version of its group in
     * the supported set; null when there is nothing to do.
     */
    private Content migrate(MigratorManager manager, Content content, DocumentFeature source,
                            Set<DocumentFeature> supportedDocumentFeatures, Direction direction)
            throws InvalidDocumentMigrationException {
        // Pieces whose group has no registered manager are left untouched.
        if (manager == null) {
            return null;
        }
        DocumentFeatureGroup group = DocumentFeatureManager.getDocumentFeatureGroup(source.getId());
        DocumentFeature target = findHighestVersionDocumentFeatureByKnownGroup(group, supportedDocumentFeatures);
        // Only a plain downgrade treats a group missing from the supported set as an error;
        // upgrade and forced downgrade leave the piece as it is.
        if (target == null) {
            // The target software does not know the group at all.
            if (direction == Direction.DOWN) {
                throw migrationError(source);
            }
            return null;
        }
        Version from = DocumentFeatureManager.getDocumentFeatureVersion(source.getId()).getVersion();
        Version to = DocumentFeatureManager.getDocumentFeatureVersion(target.getId()).getVersion();
        // Direction comes from positions in the manager's version list. With versions [a, b, c],
        // going from c to a gives toIndex 0 < fromIndex 2, which is a downgrade.
        int fromIndex = manager.getVersions().indexOf(from);
        int toIndex = manager.getVersions().indexOf(to);
        if (direction == Direction.UP) {
            // Upgrades happen only toward a later position; the same or an earlier position leaves
            // the piece.
            return toIndex > fromIndex ? manager.upgrade(content, from, to) : null;
        }
        // A downgrade never moves a piece forward, or in place.
        if (toIndex >= fromIndex) {
            return null;
        }
        // When the content cannot go down to the target, a forced downgrade keeps the piece at its
        // version and a plain downgrade fails with the source feature id.
        if (!manager.canDowngrade(content, to, from)) {
            if (direction == Direction.FORCE_DOWN) {
                return null;
            }
            throw migrationError(source);
        }
        return manager.downgrade(content, to, from);
    }

    private static InvalidDocumentMigrationException migrationError(DocumentFeature feature) {
        return new InvalidDocumentMigrationException(
                new ServerStatusInfo(new TableauErrorCode(1268344711), TableauErrorSource.Content,
                                     TableauStatusCode.FAILED_PRECONDITION),
                feature.getId());
    }

    private static MigratorManager managerOf(DocumentFeature feature) {
        // Resolves the feature id to its group and then to the registered manager; migrate treats
        // a null manager as nothing to do.
        return MigratorManagerRegistry.getMigratorManager(DocumentFeatureManager.getDocumentFeatureGroup(feature.getId()));
    }

    /**
     * Hands every versioned piece of the flow, with its document feature, to the visitor and
     * stores back the content the visitor returns.
     */
    private static void forEachPiece(LoomContainer container, PieceVisitor visitor) {
        for (Map.Entry<String, Node> entry : container.getNodes().entrySet()) {
            // The node in the map is replaced by the visitor's result, and recursion and the
            // checks below then use that new node.
            Node node = (Node) visit(entry.getValue(), visitor,
                                     n -> new NodeContent((Node) n), DocumentFeatureManager::getNodeDocumentFeature);
            entry.setValue(node);
            if (node instanceof Container) {
                forEachPiece(((Container) node).getLoomContainer(), visitor);
            }
            if (node instanceof InputNode) {
                InputNode<?> inputNode = (InputNode<?>) node;
                // Actions are replaced inside the array itself. A null array is skipped, and a
                // result that is not a TransformNode leaves the old action in place.
                TransformNode[] actions = inputNode.getActions();
                for (int i = 0; actions != null && i < actions.length; i++) {
                    Object action = visit(actions[i], visitor,
                                          n -> new NodeContent((Node) n), DocumentFeatureManager::getNodeDocumentFeature);
                    if (action instanceof TransformNode) {
                        actions[i] = (TransformNode) action;
                    }
                }
            }
        }
        // Every entry of each inner property map is replaced by its visited value.
        if (container.getNodeProperties() != null) {
            for (Map<String, NodeProperty> properties : container.getNodeProperties().values()) {
                for (Map.Entry<String, NodeProperty> entry : properties.entrySet()) {
                    entry.setValue((NodeProperty) visit(entry.getValue(), visitor,
                            p -> new NodePropertyContent((NodeProperty) p), DocumentFeatureManager::getNodePropertyDocumentFeature));
                }
            }
        }
        if (container.getConnections() != null) {
            // Each connection is replaced in place by the visitor's result.
            for (Map.Entry<String, DataConnection> entry : container.getConnections().entrySet()) {
                entry.setValue((DataConnection) visit(entry.getValue(), visitor,
                        c -> new ConnectionContent((DataConnection) c), DocumentFeatureManager::getConnectionDocumentFeature));
            }
        }
    }

    private static <T> Object visit(T piece, PieceVisitor visitor, Function<Object, Content> wrap,
                                    Function<T, DocumentFeature> featureOf) {
        // Null pieces stay null and are not visited.
        if (piece == null) {
            return null;
        }
        DocumentFeature feature;
        try {
            // An IllegalArgumentException from the lookup means the piece's class is not a
            // registered feature, so the piece is returned as it is, without calling the visitor.
            feature = featureOf.apply(piece);
        } catch (IllegalArgumentException notRegistered) {
            return piece;
        }
        // The piece is wrapped, handed to the visitor, and the content it returns is unwrapped for
        // storing.
        return visitor.visit(wrap.apply(piece), feature).getContent();
    }

    @FunctionalInterface
    private interface PieceVisitor {
        /**
         * Returns the content to store back, which is the same content when nothing changes.
         */
        Content visit(Content content, DocumentFeature feature);
    }
}
