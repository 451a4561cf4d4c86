/*
 * Converts a project's id and name between the v34 ProjectType and the contract Project.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.ProjectType;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.Project;

public class ProjectModel
{
    public static Project toProject(ProjectType projectType)
    {
        // Only this direction accepts null; toProjectType needs a project.
        if (projectType == null)
        {
            return null;
        }
        return new Project(projectType.getId(), projectType.getName());
    }

    public static ProjectType toProjectType(Project project)
    {
        ProjectType ret = new ProjectType();
        ret.setId(project.id);
        ret.setName(project.name);
        return ret;
    }
}
