/*
 * Compiles a node that assigns a semantic role to one column without changing its values.
 * feCompile converts an older node class to the current one, then normalizes the role: it is
 * looked up by name offline when custom roles are off, and cleared when its id is "none". It then
 * checks the column and the custom role id, returning an error structure with a NULL expression if
 * anything is wrong. Otherwise, for custom roles with the adaptor enabled, it checks sign-in and
 * domain values and may swap in a downloaded role with the same field concept key. After that it
 * overrides the output type with the role and compiles a plain reference to the column. beCompile
 * replaces the column with a materialized calculated field carrying the role, and refine reports
 * the hasChanges flag set by feCompile.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2019_3_1.ChangeSemanticRole;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.exceptions.frontend.DataRoleNotFoundException;
import com.vallalor.loom.exceptions.frontend.DataRoleNotSignInException;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelTransforms;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.semanticservice.MaestroSemanticRoleCategory;
import com.vallalor.loom.semanticservice.MaestroSemanticRoles;
import com.vallalor.loom.semanticservice.MaestroSemanticService;
import com.vallalor.loom.semanticservice.MaestroSemanticServiceFactory;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeSemanticRoleCompiler extends OneInOneOutNodeCompiler<ChangeSemanticRoleCompiler.InternalStructure> {
    /**
     * When false, feCompile resolves roles by name from the offline set instead of keeping the
     * node's own role.
     */
    private static boolean isCustomRoleOn = true;
    private static final Logger logger = LoggerFactory.getLogger(ChangeSemanticRoleCompiler.class);
    /**
     * Matched with find, so the text "ontologies/<digits>/fieldConcepts/" followed by a non-space
     * character may appear anywhere in the id; for example "ontologies/12/fieldConcepts/abc"
     * matches.
     */
    private static Pattern dataRoleIdValidPattern = Pattern.compile("ontologies(\\/)\\d+(\\/)fieldConcepts(\\/)\\S");
    /**
     * Any "../" in the id rejects it, even when the valid pattern also matches.
     */
    private static Pattern dataRoleIdInvalidPattern = Pattern.compile("\\.\\.(\\/)");

    private final ExpressionCompiler fedExprCompiler;
    private final VizportalAdaptor vizportalAdaptor;
    /**
     * Set to true only on the successful path of feCompile; the early error return leaves it
     * unchanged.
     */
    boolean hasChanges = false;


    public ChangeSemanticRoleCompiler(ExpressionCompiler compiler, VizportalAdaptor vizportalAdaptor) {
        super(true);
        this.fedExprCompiler = compiler;
        this.vizportalAdaptor = vizportalAdaptor;
    }

    static class InternalStructure {
        final String columnName;
        final SemanticRole semanticRole;
        final CompiledExpression compiledLogicalExpression;
        final boolean errorField;
        final String nodeId;

        public InternalStructure(String columnName, SemanticRole semanticRole, CompiledExpression compiledLogicalExpression,
                                 boolean errorField, String nodeId) {
            this.columnName = columnName;
            this.semanticRole = semanticRole;
            this.compiledLogicalExpression = compiledLogicalExpression;
            this.errorField = errorField;
            this.nodeId = nodeId;
        }
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo,
                             List<NodePropertyError> errors) throws LoomException {
        return hasChanges;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo) {
        return flowNodeProperties;
    }

    /**
     * Both checks must pass: "ontologies/3/fieldConcepts/k" is accepted, while
     * "ontologies/3/fieldConcepts/../k" passes the first pattern but fails the second.
     */
    private static boolean validateDateRoleId(String dataRoleId) {
        Matcher matcher = dataRoleIdValidPattern.matcher(dataRoleId);
        if (!matcher.find()) {
            return false;
        }

        matcher = dataRoleIdInvalidPattern.matcher(dataRoleId);
        if (matcher.find()) {
            return false;
        }

        return true;
    }

    @Override
    protected InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // An older node whose role is null arrives with role ("none","none"), which the block
        // below turns into null when custom roles are on.
        ChangeSemanticRole changeSemanticRole = convertToLatestNode(node);
        String columnName = changeSemanticRole.getColumnName();
        SemanticRole semanticRole = changeSemanticRole.getSemanticRole();
        // use offline data role if custom data role is turned off.
        if (semanticRole != null) {
            if (!isCustomRoleOn) {
                semanticRole = MaestroSemanticRoles.getMaestroSemanticRoles(vizportalAdaptor).get(semanticRole.getName());
            } else {
                // The comparison ignores case, so an id of "NONE" also clears the role.
                if (semanticRole.getId().equalsIgnoreCase("none")) {
                    semanticRole = null;
                }
            }
        }

        OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
        NodeProperty nodeProperty = new NodeProperty(node.getId(), "/expression");

        // convert arguments into logical expressions
        EnvironmentTypeProvider typeProvider = createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint);

        // Recorded but not returned yet, so the role id is still validated and both problems can
        // be reported together.
        if (!inputTypeEnv.getTypes().containsKey(columnName)) {
            errors.add(new NoFieldException(new TableauErrorCode(1002314002), columnName, "/columnName", node.getId()));
        }

        // Only custom roles, those with a server URL, have their id checked against the patterns.
        if (isCustomRole(semanticRole) && !validateDateRoleId(semanticRole.getId())) {
            errors.add(new DataRoleNotFoundException(new TableauErrorCode(-988068),
                    semanticRole.getName(), "/columnName", semanticRole.getServerUrl(), semanticRole.getSiteName()));
        }

        // Any entry in errors takes this path, including entries already in the list when
        // feCompile was called.
        if (!errors.isEmpty()) {
            // On this path the output type is not overridden and no changed column is recorded;
            // errorField is true so beCompile marks the field as an error.
            CompiledExpression compiledExpression = fedExprCompiler.compileExpression("NULL", nodeProperty, typeProvider, ExpressionType.Scalar, errors);
            return new InternalStructure(columnName, semanticRole, compiledExpression, true, changeSemanticRole.getId());
        }

        // check the owner and domain values of the custom datarole
        if (isCustomRole(semanticRole) && VizportalAdaptor.isEnabled()) {
            // When sign-in is needed, the domain check is skipped; the error is recorded but
            // compilation continues, so errorField ends up true.
            if (needsSignIn()) {
                errors.add(new DataRoleNotSignInException(
                        new TableauErrorCode(-886346456),
                        semanticRole.getName(), "/columnName", semanticRole.getServerUrl(), semanticRole.getSiteName()));
            } else if (dataRoleNotFound(semanticRole)) {
                // check if the semantic role can be downloaded.
                SemanticRole updatedSemanticRole = updateSemanticRole(semanticRole);
                if (updatedSemanticRole == null) {
                    errors.add(new DataRoleNotFoundException(
                            new TableauErrorCode(-345056030),
                            semanticRole.getName(), "/columnName", semanticRole.getServerUrl(), semanticRole.getSiteName()));
                } else {
                    semanticRole = updatedSemanticRole;
                }
            }
        }

        // The column is known to exist here, since a missing column returned early above.
        FieldType newFieldType = outputTypeEnv.getType(columnName);
        newFieldType = newFieldType.toBuilderWithLineage()
                .setSemanticRole(semanticRole)
                .setEndpointIntroduced(endpoint).build();
        outputTypeEnv.overrideType(newFieldType);

        // A bare reference to the column, so values pass through unchanged and only the role
        // metadata differs.
        CompiledExpression compiledExpression = fedExprCompiler.compileExpression(LogicalField.nameToExpression(columnName), nodeProperty, typeProvider, ExpressionType.Scalar, errors);
        hasChanges = true;
        nodeChangeInfo.addChangedColumn(columnName);

        // errorField is true if the sign-in or not-found checks above added errors.
        return new InternalStructure(columnName, semanticRole, compiledExpression, !errors.isEmpty(), changeSemanticRole.getId());
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv, InternalStructure internalResults)
            throws LoomException {
        LogicalField inputField = logicalModelInput.getEntity().getFields().get(internalResults.columnName);
        // A column missing from the logical model leaves it unchanged.
        if (inputField == null) {
            return logicalModelInput;
        }

        // Datatype, id, name and lineage are copied from the input field; the error flag is kept
        // if either the input field or this node flagged it.
        LogicalField logicalField = CalculatedField.builder()
                .setContainsNulls(true)
                .setCalculationType(CalculationType.materialize)
                .setDatatype(inputField.getDatatype())
                .setCompiledExpression(internalResults.compiledLogicalExpression)
                .setExpression(LogicalField.nameToExpression(internalResults.columnName))
                .setFieldId(inputField.getFieldId())
                .setLookupFields(logicalModelInput.getEntity().getFields())
                .setName(inputField.getName())
                .setOriginalNodeId(inputField.getOriginalNodeId())
                .setOriginalOrdinal(inputField.getOriginalOrdinal())
                .setErrorField(inputField.isErrorField() || internalResults.errorField)
                .setSemanticRole(internalResults.semanticRole)
                .build();

        // Added under the input field's name, so the column is replaced with the role-carrying
        // version.
        return LogicalModelTransforms.addColumn(logicalModelInput, logicalField.getName(), logicalField, internalResults.nodeId);
    }

    /**
     * A role without a server URL, such as an offline one, is not treated as custom.
     */
    private boolean isCustomRole(SemanticRole semanticRole) {
        return semanticRole != null && semanticRole.getServerUrl() != null;
    }

    /**
     * Node classes other than the older ChangeSemanticRole class are cast directly to the current
     * class.
     */
    private ChangeSemanticRole convertToLatestNode(Node node) {
        if (node instanceof com.vallalor.loom.doc.fileformat.v2018_2_3.ChangeSemanticRole) {
            com.vallalor.loom.doc.fileformat.v2018_2_3.ChangeSemanticRole
                    current = (com.vallalor.loom.doc.fileformat.v2018_2_3.ChangeSemanticRole) node;
            SemanticRole role = new SemanticRole("none", "none");
            if (current.getSemanticRole() != null) {
                role = new SemanticRole(
                        current.getSemanticRole().getId(),
                        current.getSemanticRole().getName());
            }
            ChangeSemanticRole converted = new ChangeSemanticRole(current.getColumnName(), role);
            // Copies the node's links and metadata, including its id, which feCompile stores as
            // the structure's nodeId.
            converted.setNextNodes(current.getNextNodes());
            converted.setName(current.getName());
            converted.setDescription(current.getDescription());
            converted.setId(current.getId());
            converted.setSerialize(current.isSerialize());
            return converted;
        }

        return (ChangeSemanticRole) node;
    }

    /**
     * Only the adaptor's authentication exception means sign-in is needed; any other exception
     * propagates to the caller.
     */
    private boolean needsSignIn() {
        try {
            // Test if we can get server auth info. Don't care about the value; just want to test if it throws an exception.
            vizportalAdaptor.getServerAuthInfo();
            // If it doesn't throw an exception - sign in is not needed.
            return false;
        } catch (VizportalAuthenticationException e) {
            return true;
        }
    }

    /**
     * Returns true for a null or zero count, and for any exception, which is logged, so a failing
     * service also leads to a download attempt.
     */
    private boolean dataRoleNotFound(SemanticRole semanticRole) {
        try {
            MaestroSemanticService semanticService = MaestroSemanticServiceFactory.getMaestroSemanticService(vizportalAdaptor);
            Long domainCount = semanticService.countDomainValues(semanticRole);

            return domainCount == null || domainCount == 0;
        } catch (Exception exception) {
            logger.error("Error while getting semantic roles", exception);
            return true;
        }
    }

    /**
     * Returns the last path segment, so "ontologies/5/fieldConcepts/abc" gives "abc"; a string
     * without "/" is returned whole, and split drops trailing empty strings, so "a/b/" gives "b".
     */
    private static String getFieldConceptKeyFromUri(String fieldConceptUri) {
        if (fieldConceptUri == null || fieldConceptUri.isEmpty()) {
            return null;
        }

        String[] parts = fieldConceptUri.split("/");

        return parts[parts.length - 1];
    }

    /**
     * Returns null when fetching custom roles throws or no role shares the field concept key; the
     * caller reports this as role not found.
     */
    private SemanticRole updateSemanticRole(SemanticRole semanticRole) {
        MaestroSemanticService semanticService = MaestroSemanticServiceFactory.getMaestroSemanticService(vizportalAdaptor);

        List<SemanticRole> customRoles = null;
        try {
            customRoles = semanticService.getSemanticRoles(MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Custom, false, null);
        } catch (Exception exception) {
            logger.error("Error while getting semantic roles", exception);
        }

        if (customRoles == null) {
            return null;
        }

        // Replace the data role in use with the freshly downloaded custom data role (if found).
        // custom role uri does not match, just check if field concept key matches
        String uri = semanticRole.getId();
        String customRoleFieldConceptKey = getFieldConceptKeyFromUri(uri);

        // Compares only the final segment of each id, so a role whose URI prefix differs but whose
        // key matches still counts.
        List<SemanticRole> newCustomRoles = customRoles
                .stream()
                .filter(f -> getFieldConceptKeyFromUri(f.getId()).equals(customRoleFieldConceptKey))
                .collect(Collectors.toList());

        if (newCustomRoles.isEmpty()) {
            return null;
        } else {
            // When several roles share the key, the first in the returned list is used.
            return newCustomRoles.get(0);
        }
    }
}
