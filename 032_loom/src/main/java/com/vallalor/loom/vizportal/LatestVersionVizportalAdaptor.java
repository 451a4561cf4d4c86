/*
 * Loads projects for the authenticated user through the REST API 3.10 client and turns them into
 * DestinationProject entries that record each project's child count and whether it can be written
 * to. getDestinationProjects queries with the two selector sets, sorted by name ascending, and
 * wraps each result in ProjectTypeAdapter. convertToDestinationProjects then counts children once
 * over the whole list before mapping each project. The output keeps the order of the query result.
 */
package com.vallalor.loom.vizportal;

import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.loom.vizportal.webClientApi.util.DestinationProject;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Adaptor that queries destination projects through the vizportal REST API 3.10 client.
 */
public class LatestVersionVizportalAdaptor extends VizportalAdaptor {

    public LatestVersionVizportalAdaptor(boolean useLazyAuthManager) {
        super(useLazyAuthManager);
    }

    @Override
    protected List<DestinationProject> getDestinationProjects(VizportalAuthInfo authInfo) throws VizportalQueryException {

        // The query uses the inherited vizportalRestApiClientV310 field; results are wrapped so
        // the later steps rely only on ProjectTypeAdapter accessors.
        List<ProjectTypeAdapter> projectList = this.vizportalRestApiClientV310.queryProjects(authInfo,
                                                                                             Set.of("Writeable", "TopLevelProject"),
                                                                                             Set.of("name:asc"))
                                                                  .stream()
                                                                  .map(project -> new ProjectTypeAdapter(project))
                                                                  .collect(Collectors.toList());

        return convertToDestinationProjects(projectList);
    }

    private List<DestinationProject> convertToDestinationProjects(List<ProjectTypeAdapter> projectList) {

        final Map<String, Integer> childProjectCountMap = constructChildProjectCountMap(projectList);

        final List<DestinationProject> destinationProjects = projectList.stream().map(project -> {
            // The count map is seeded with every listed id, so this get never returns null and the
            // unboxing to int never meets a null.
            final int childProjectCount = childProjectCountMap.get(project.getId());
            // Writeable projects get status valid; the rest are still returned but marked
            // insufficient_permissions.
            final DestinationProject destinationProject = new DestinationProject(project.getId(),
                                                                                 project.getName(),
                                                                                 project.getParentProjectId(),
                                                                                 childProjectCount,
                                                                                 project.isTopLevelProject(),
                                                                                 true,
                                                                                 project.isWriteable() ? DestinationProject.DestinationProjectStatus.valid :
                                                                                                         DestinationProject.DestinationProjectStatus.insufficient_permissions);
            return destinationProject;
        }).collect(Collectors.toList());
        return destinationProjects;
    }

    private Map<String, Integer> constructChildProjectCountMap(List<ProjectTypeAdapter> projectList) {

        // Seeding every id with 0 gives leaf projects a count; duplicate ids make Collectors.toMap
        // throw IllegalStateException.
        final Map<String, Integer> childProjectCountMap = projectList.stream().collect(Collectors.toMap(ProjectTypeAdapter::getId, count -> 0));

        projectList.forEach(project -> {
            if (project.getParentProjectId() != null) {
                // A parent missing from the list is added with 1 through the null branch. Example:
                // A with children B and C, plus D whose parent X is not listed, yields A=2, B=0,
                // C=0, D=0, X=1.
                childProjectCountMap.compute(project.getParentProjectId(), (projectId, childProjectCount) -> {
                    return childProjectCount == null ? 1 : childProjectCount + 1;
                });
            }
        });

        return childProjectCountMap;
    }
}
