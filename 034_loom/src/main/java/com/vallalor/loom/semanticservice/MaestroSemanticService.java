/*
 * Carries out the semantic-service operations on an ISemanticsService backend. Each call wraps its
 * arguments and this service in an API runner, then invokes the runner with a method reference to
 * the matching backend operation. The accessors and setVizportalAdaptor synchronize on this
 * object. setVizportalAdaptor refetches auth info and rebuilds a remote backend from it. Label,
 * domain-value, count and delete calls first translate a role without a server URL to the
 * backend's built-in id when the backend uses different ids. Publish, update and list calls pass
 * roles through unchanged.
 */
package com.vallalor.loom.semanticservice;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.apiWrappers.CountValueConceptsApiRunner;
import com.vallalor.loom.semanticservice.apiWrappers.DeleteFieldConceptApiRunner;
import com.vallalor.loom.semanticservice.apiWrappers.InsertFieldConceptApiRunner;
import com.vallalor.loom.semanticservice.apiWrappers.ListFieldConceptApiRunner;
import com.vallalor.loom.semanticservice.apiWrappers.ListValueConceptsApiRunner;
import com.vallalor.loom.semanticservice.apiWrappers.MatchValuesApiRunner;
import com.vallalor.loom.semanticservice.apiWrappers.UpdateFieldConceptApiRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.service.ISemanticsService;
import com.vallalor.semantics.service.LocalSemanticsService;
import com.vallalor.semantics.service.broker.AuthenticationException;
import com.vallalor.semantics.service.broker.SemanticsServiceBroker;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcImpl;
import com.vallalor.semantics.service.remote.apirunners.RemoteSemanticService;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MaestroSemanticService implements IMaestroSemanticService {

    /**
     * Backend that every API runner calls. Its concrete type decides whether built-in ids differ,
     * whether the service counts as in memory, and what shutdown does.
     */
    private ISemanticsService semanticsService = null;
    private VizportalAdaptor vizportalAdaptor;
    /**
     * Null when the adaptor is null or authentication failed.
     */
    private VizportalAuthInfo authInfo = null;

    /**
     * Auth info is fetched here and again by setVizportalAdaptor. If authentication fails it
     * stays null.
     */
    public MaestroSemanticService(VizportalAdaptor vizportalAdaptor, ISemanticsService service) {
        this.vizportalAdaptor = vizportalAdaptor;
        authInfo = fetchAuthInfo(vizportalAdaptor);
        semanticsService = service;
    }

    /**
     * Catches VizportalAuthenticationException and returns null, so an authentication error does
     * not stop construction or an adaptor change.
     */
    private static VizportalAuthInfo fetchAuthInfo(VizportalAdaptor vizportalAdaptor) {
        if (vizportalAdaptor != null) {
            try {
                return vizportalAdaptor.getServerAuthInfo();
            }
            catch(VizportalAuthenticationException e) {
                // authInfo stays null when authentication fails
            }
        }
        return null;
    }

    @Override
    public synchronized VizportalAdaptor getVizportalAdaptor() {
        return vizportalAdaptor;
    }

    @Override
    public synchronized VizportalAuthInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * Auth info is fetched from the new adaptor, and a remote backend is rebuilt from it. Other
     * backends are kept as they are.
     */
    public synchronized void setVizportalAdaptor(VizportalAdaptor vizportalAdaptor) {
        this.vizportalAdaptor = vizportalAdaptor;
        // Auth info must be refetched first, because the new RemoteSemanticService is built from
        // it. If the fetch failed, the remote backend is built with null auth info.
        authInfo = fetchAuthInfo(vizportalAdaptor);

        // Only a remote semantic service is recreated
        if (semanticsService != null && semanticsService instanceof RemoteSemanticService) {
            semanticsService =
                    new RemoteSemanticService(authInfo);
        }
    }

    public synchronized boolean isInMemory() {
        return semanticsService instanceof LocalSemanticsService;
    }

    public synchronized boolean isBuiltInIdDifferent() {
        // Local gRPC and remote backends use the ontology ids. Any other backend, or a null one,
        // is treated as using the global ids.
        return (semanticsService instanceof LocalSemanticServiceGrpcImpl)
        || (semanticsService instanceof RemoteSemanticService);
    }

    public synchronized void configureMockRemoteSemanticService(
            Function<VizportalAuthInfo, RemoteSemanticService> mockRemoteSemanticService) {
        // Takes effect only when the backend is a SemanticsServiceBroker; for any other backend it
        // does nothing.
        if (semanticsService != null && semanticsService instanceof SemanticsServiceBroker) {
            ((SemanticsServiceBroker)semanticsService).configMockRemoteSerivce(mockRemoteSemanticService);
        }
    }

    public void shutdown() {
        // Calls shutdown only on the local gRPC service or the broker; for other backends this
        // method does nothing.
        if (semanticsService instanceof LocalSemanticServiceGrpcImpl) {
            ((LocalSemanticServiceGrpcImpl)semanticsService).shutdown();
        } else if (semanticsService instanceof SemanticsServiceBroker) {
            ((SemanticsServiceBroker)semanticsService).shutdown();
        }
    }

    /**
     * Returns the role unchanged when it has a server URL or the backend uses the global ids.
     * Otherwise it looks up the role's name in the ontology-id table, so a role named "City"
     * becomes "ontologies/1/fieldConcepts/place.city". Unknown names keep the original role. On
     * this path the name must be non-null.
     */
    private SemanticRole updateSemanticRoleId(SemanticRole semanticRole) {
        if (semanticRole.getServerUrl() != null) {
            return semanticRole;
        }
        if (!isBuiltInIdDifferent()) {
            return semanticRole;
        }
        SemanticRole buildinRole = MaestroSemanticRoles.getBuildinSemanticRoles(this)
                .get(semanticRole.getName().toLowerCase());
        return (buildinRole == null) ? semanticRole : buildinRole;
    }

    public Map<Object, Boolean> label(SemanticRole semanticRole, List<Object> values, DataType dataType) {
        MatchValuesApiRunner apiRunner = new MatchValuesApiRunner(
                updateSemanticRoleId(semanticRole), values, dataType, this);
        // Only label converts AuthenticationException into the unchecked
        // AuthenticationRuntimeException; the other methods return the runner's result directly.
        try {
            return apiRunner.callApi(semanticsService::matchValues);
        }
        catch (AuthenticationException ex) {
            throw new AuthenticationRuntimeException(ex);
        }
    }

    public SemanticRole publishSemanticRole(
            @Nonnull SemanticRole semanticRole, @Nullable ValueSource valueSource) {
        // Publish and update send the role as given, with no id translation.
        InsertFieldConceptApiRunner apiRunner =
                new InsertFieldConceptApiRunner(semanticRole, valueSource, this);
        return apiRunner.callApi(semanticsService::insertFieldConcept);
    }

    public SemanticRole updateSemanticRole(
            @Nonnull SemanticRole semanticRole, @Nullable ValueSource valueSource) {
        UpdateFieldConceptApiRunner apiRunner =
                new UpdateFieldConceptApiRunner(semanticRole, valueSource, this);
        return apiRunner.callApi(semanticsService::updateFieldConcept);
    }

    public List<MaestroSemanticRoleCategory> getSemanticRoles(
            @Nonnull EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> category,
            boolean needPreview,
            List<String> fieldConceptURIs) {
        ListFieldConceptApiRunner apiRunner =
                new ListFieldConceptApiRunner(category, needPreview, this, fieldConceptURIs);
        return apiRunner.callApi(semanticsService::listFieldConcepts);
    }

    /**
     * Get semantic roles for a category
     */
    public List<SemanticRole> getSemanticRoles(
            MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType type,
            boolean needPreview, List<String> fieldConceptURIs) {
        // Requests only the one type. For All, the roles of every returned category are
        // concatenated. Otherwise the first category with exactly that type is returned, or null
        // when none matches.
        EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> types
                = EnumSet.of(type);
        List<MaestroSemanticRoleCategory> categories = getSemanticRoles(types, needPreview, fieldConceptURIs);
        if (type == MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.All) {
            return categories.stream().map(c -> c.getSemanticRoles())
                    .flatMap(roles -> roles.stream()).collect(Collectors.toList());
        }

        return categories.stream().filter(c -> c.getCategory() == type).findFirst()
                .map(c -> c.getSemanticRoles()).orElse(null);
    }

    public Map<Object, Set<Object>> getDomainValues(@Nonnull SemanticRole semanticRole) {
        // Both domain-value overloads translate the id before building the runner.
        semanticRole = updateSemanticRoleId(semanticRole);
        ListValueConceptsApiRunner apiRunner =
                new ListValueConceptsApiRunner(semanticRole, this);
        return apiRunner.callApi(semanticsService::listValueConcepts);
    }

    public Map<Object, Set<Object>> getDomainValues(
            @Nonnull SemanticRole semanticRole, long maxValues, boolean isSampling) {
        ListValueConceptsApiRunner apiRunner =
                new ListValueConceptsApiRunner(updateSemanticRoleId(semanticRole), maxValues, isSampling, this);
        return apiRunner.callApi(semanticsService::listValueConcepts);
    }

    public Long countDomainValues(@Nonnull SemanticRole semanticRole) {
        // Count and delete also translate the id first, so both address the same built-in role
        // that label targets.
        CountValueConceptsApiRunner apiRunner =
                new CountValueConceptsApiRunner(updateSemanticRoleId(semanticRole), this);
        return apiRunner.callApi(semanticsService::countValueConcepts);
    }

    public Boolean deleteSemanticRole(@Nonnull SemanticRole semanticRole) {
        DeleteFieldConceptApiRunner apiRunner =
            new DeleteFieldConceptApiRunner(updateSemanticRoleId(semanticRole), this);
        return apiRunner.callApi(semanticsService::deleteFieldConcept);
    }
}
