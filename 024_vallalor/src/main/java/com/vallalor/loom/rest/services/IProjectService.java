/*
 * Fetches a project by integer id on behalf of an actor.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.domain.content.v1.ProjectOuterClass;
import com.vallalor.microservices.common.v1.Actor;

public interface IProjectService {
    /**
     * Declares plain Exception.
     */
    ProjectOuterClass.Project getProject(Actor actor, int projectId) throws Exception;
}
